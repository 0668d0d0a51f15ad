/*
 * Base for rows written through the content provider. A subclass supplies its column values and
 * content URI, and this class adds the _id, created and modified columns and wraps them in batch
 * operations. getBatch chooses the subclass's delete operation when isDeleted reports true,
 * otherwise an insert built from getInsertValues. The Cursor constructor reads the same shared
 * columns back into the public fields.
 */
package lt.cyvania.narvesen.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import lt.cyvania.utils.AppCursor;

public abstract class BaseDbModel {
	public static final String PACKAGE = "lt.cyvania.narvesen";
	public static final String AUTHORITY = "lt.cyvania.narvesen.db.DataProvider";

	public interface BaseDbColumns extends BaseColumns {
		public static final String CREATED = "created";
		public static final String MODIFIED = "modified";
	}

	public static final int DATA_SAVED = 1;
	public static final int DATA_ERROR = 2;
	public static final int DATA_INVALID = 3;

	public long _id;
	public String created;
	public String modified;

	
	public BaseDbModel() {
		
	}

	public BaseDbModel(Cursor cur) {
		// AppCursor.getInt is used here, so the id arrives as an int and is widened to the long
		// field.
		this._id = AppCursor.getInt(cur, BaseDbColumns._ID);
		this.created = AppCursor.getString(cur, BaseDbColumns.CREATED);
		this.modified = AppCursor.getString(cur, BaseDbColumns.MODIFIED);
	}

	protected abstract ContentValues getContentValues();

	protected abstract Uri getContentUri();

	/**
	 * Stamps created and modified with the current time on every call, so building an insert again
	 * resets created too; _id is sent only when positive, so 0 leaves the id to the database.
	 */
	public ContentValues getInsertValues() {
		ContentValues values = getContentValues();
		this.created = getNowDate();
		this.modified = getNowDate();
		if (_id > 0) {
			values.put(BaseDbColumns._ID, _id);
		}
		values.put(BaseDbColumns.CREATED, created);
		values.put(BaseDbColumns.MODIFIED, modified);
		return values;
	}

	public ContentProviderOperation getInsertBatch() {
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newInsert(getContentUri());
		builder.withValues(getInsertValues());
		return builder.build();
	}

	public abstract ContentProviderOperation getDeleteBatch();

	public abstract boolean isDeleted();

	public ContentProviderOperation getBatch() {
		return isDeleted() ? getDeleteBatch() : getInsertBatch();
	}

	public String getNowDate() {
		Calendar cal = Calendar.getInstance();
		// A new formatter is built per call; it uses the device's default time zone and a 24-hour
		// clock, giving text such as year-month-day hours:minutes:seconds.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(cal.getTime());
	}
}
