/*
 * Reads typed column values from a Cursor's current row by column name. Whenever a value can't be
 * read, it returns a default given by the caller, or 0, false or null in the two-argument forms.
 * Each getter delegates to its three-argument form, which asks isValid before touching the cursor.
 */
package lt.cyvania.utils;

import android.database.Cursor;

public class AppCursor {

    public static double getDouble(Cursor cursor, String field) {
        return getDouble(cursor, field, 0);
    }

    public static double getDouble(Cursor cursor, String field, double value) {
        double output = value;
        if (isValid(cursor, field)) {
            output = cursor.getDouble(cursor.getColumnIndex(field));
        }
        return output;
    }

    public static float getFloat(Cursor cursor, String field) {
        return getFloat(cursor, field, 0);
    }

    public static float getFloat(Cursor cursor, String field, float value) {
        float output = value;
        if (isValid(cursor, field)) {
            output = cursor.getFloat(cursor.getColumnIndex(field));
        }
        return output;
    }

    public static int getInt(Cursor cursor, String field) {
        return getInt(cursor, field, 0);
    }

    public static int getInt(Cursor cursor, String field, int value) {
        int output = value;
        if (isValid(cursor, field)) {
            output = cursor.getInt(cursor.getColumnIndex(field));
        }
        return output;
    }

    public static long getLong(Cursor cursor, String field) {
        return getLong(cursor, field, 0);
    }

    public static long getLong(Cursor cursor, String field, long value) {
        long output = value;
        if (isValid(cursor, field)) {
            output = cursor.getLong(cursor.getColumnIndex(field));
        }
        return output;
    }

    public static boolean getBoolean(Cursor cursor, String field) {
        return getBoolean(cursor, field, false);
    }

    /**
     * Any stored integer above 0 reads as true; 0 and negatives read as false, and a NULL column
     * gives the default.
     */
    public static boolean getBoolean(Cursor cursor, String field, boolean value) {
        boolean output = value;
        if (isValid(cursor, field)) {
            output = cursor.getInt(cursor.getColumnIndex(field)) > 0 ? true : false;
        }
        return output;
    }

    public static String getString(Cursor cursor, String field) {
        return getString(cursor, field, null);
    }

    public static String getString(Cursor cursor, String field, String value) {
        String output = value;
        if (isValid(cursor, field)) {
            output = cursor.getString(cursor.getColumnIndex(field));
        }
        return output;
    }

    /**
     * False for a null cursor, a cursor with no columns, an unknown column name (index -1) or an
     * SQL NULL in that column. The cursor must already sit on a row, since no position check is
     * made here.
     */
    private static boolean isValid(Cursor cursor, String field) {
        return !(cursor == null || cursor.getColumnCount() == 0 || cursor.getColumnIndex(field) < 0 || cursor.isNull(cursor
                .getColumnIndex(field)));
    }
}
