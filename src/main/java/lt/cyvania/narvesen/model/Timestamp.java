/*
 * Records one update time per web-service key in a SQLite table reached through a content provider
 * URI. Instances come from a cursor row or from values, and getContentValues writes back only the
 * Timestamp and ws columns. Run the table script before the index script. The unique index on ws
 * allows at most one row per key.
 */
package lt.cyvania.narvesen.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class Timestamp extends BaseDbModel {
    public static final Uri CONTENT_URI = Uri.parse("content://lt.cyvania.narvesen.db.DataProvider/Timestamp");
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.lt.cyvania.narvesen.Timestamp";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.lt.cyvania.narvesen.Timestamp";
    public static final String TABLE_NAME = "Timestamp";

    public long timestamp;
    public String ws;

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(Columns.TIMESTAMP, timestamp);
        values.put(Columns.WS, ws);
        return values;
    }

    public Timestamp(Cursor c) {
        super(c);
        // Columns are looked up by name, so the cursor's projection must include Timestamp and ws.
        timestamp = c.getLong(c.getColumnIndex(Columns.TIMESTAMP));
        ws = c.getString(c.getColumnIndex(Columns.WS));
    }

    /**
     * The Long is unboxed on assignment, so passing null throws NullPointerException.
     */
    public Timestamp(Long updateTimestamp, String ws) {
        this.timestamp = updateTimestamp;
        this.ws = ws;
    }

    public static final void getCreatedScript(SQLiteDatabase db, Context context) {
        // Adds _id, created and modified ahead of the two data columns; IF NOT EXISTS makes
        // repeated calls leave an existing table alone.
        db.execSQL("CREATE TABLE IF NOT EXISTS " +
                Timestamp.TABLE_NAME +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "created INTEGER," +
                "modified INTEGER, " +
                Timestamp.Columns.TIMESTAMP + " TEXT , " +
                Timestamp.Columns.WS + " TEXT );");

    }

    public static final void getIndexScript(SQLiteDatabase db) {
        db.execSQL("CREATE UNIQUE INDEX timestamp_ws" +
                " ON " + TABLE_NAME+"("+Columns.WS+")");
    }

    public interface Columns extends BaseDbColumns {
        public static final String TIMESTAMP = "Timestamp";
        public static final String WS = "ws";
    }

    @Override
    protected Uri getContentUri() {
        return CONTENT_URI;
    }

    /**
     * Both this method and isDeleted throw, so generic model code must skip delete batches and
     * deletion checks for Timestamp.
     */
    @Override
    public ContentProviderOperation getDeleteBatch() {
        throw new UnsupportedOperationException("Not used with TIMESTAMP");
    }

    @Override
    public boolean isDeleted() {
        throw new UnsupportedOperationException("Not used with TIMESTAMP");
    }
}
