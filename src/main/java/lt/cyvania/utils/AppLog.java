/*
 * Static logging entry points for exceptions, messages, numbers, cursor rows, parcels, name/value
 * pairs and ContentValues. Every public method passes its text to the private error or debug
 * method. Both of those have empty bodies, so the text is built but not written anywhere.
 */
package lt.cyvania.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;

import org.apache.http.message.BasicNameValuePair;

public class AppLog {

    public static final boolean ALLOW_LOG = false;

    /**
     * Passes only getMessage(), which can be null, whereas the two-argument form passes
     * toString(), which includes the exception class.
     */
    public static void e(Exception ex) {
        error(ex.getMessage());
    }

    // Logging is disabled in this build
    private static void error(String message) {
    }

    /**
     * With withStack true, each stack frame becomes its own error call after the exception line.
     */
    public static void e(Exception ex, boolean withStack) {
        error(ex.toString());

        if (withStack) {
            StackTraceElement[] trace = ex.getStackTrace();

            for (StackTraceElement element : trace) {
                error(element.toString());
            }
        }
    }

    public static void e(String message) {
        error(message);
    }

    public static void d(Exception ex) {
        debug(ex.getMessage());
    }

    // Logging is disabled in this build
    private static void debug(String message) {
    }

    public static void d(Exception ex, boolean withStack) {
        debug(ex.toString());

        if (withStack) {
            StackTraceElement[] trace = ex.getStackTrace();

            for (StackTraceElement element : trace) {
                debug(element.toString());
            }
        }
    }

    public static void d(String message) {
        debug(message);
    }

    public static void d(double value) {
        debug(String.valueOf(value));
    }

	public static void d(long value) {
		debug(String.valueOf(value));
	}

	/**
	 * A null cursor, one with no rows or one with no columns is skipped. A cursor still before its
	 * first row is reported as an error, because reading columns there would fail. Otherwise each
	 * column is shown as [name:value], with SQL NULL read as null.
	 */
	public static void d(Cursor c) {
		if (c == null || c.getCount() <= 0 || c.getColumnCount() <= 0) {
			return;
		}
		if (c.getPosition() == -1) {
			e("Error cursor in -1 pos");
			return;
		}
		StringBuilder s = new StringBuilder();
		for (String name : c.getColumnNames()) {
			s.append("[" + name + ":" + AppCursor.getString(c, name) + "]");
		}
		debug(s.toString());
	}

    /**
     * Reads a string list from the parcel's current position, which moves its read position; only
     * the names are written, each with an empty value.
     */
    public static void d(Parcel data) {
        StringBuilder s = new StringBuilder();
        for (String name : data.createStringArrayList()) {
            s.append("[" + name + ":" + "]");
        }
        debug(s.toString());
    }

    public static void d(BasicNameValuePair param) {
        debug(param.getName() + ":" + param.getValue());
    }

	public static void d(ContentValues values) {
		debug(values.toString());
	}

}
