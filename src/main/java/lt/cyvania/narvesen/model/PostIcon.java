/*
 * Maps one row of the PostIcon table, which pairs an integer type with an icon string, between a
 * Cursor, ContentValues and delete operations. The unique index on type keeps one icon per type,
 * and deletes select by type, so type acts as the key. Post reads a column named icon into its
 * type icon.
 */
package lt.cyvania.narvesen.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.google.gson.annotations.Expose;

import lt.cyvania.utils.AppCursor;

/**
 * Post icon db model
 *
 */
public class PostIcon extends BaseDbModel {
	public static final String TABLE_NAME = "PostIcon";
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.lt.cyvania.narvesen." + TABLE_NAME;
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.lt.cyvania.narvesen." + TABLE_NAME;
	public static final Uri CONTENT_URI = Uri.parse("content://lt.cyvania.narvesen.db.DataProvider/" + TABLE_NAME);

	@Expose
	private int type;
	@Expose
	private String icon;
	public PostIcon(Cursor c) {
		super(c);
		this.type = AppCursor.getInt(c, Columns.TYPE);
		this.icon = AppCursor.getString(c, Columns.ICON);

	}
	public static final void getCreatedScript(SQLiteDatabase db, Context context) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + PostIcon.TABLE_NAME + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,created INTEGER,modified INTEGER, " + Columns.TYPE + " INTEGER , " + Columns.ICON + " TEXT );");
	}
	/**
	 * Has no IF NOT EXISTS, so it must run once per database after getCreatedScript; after that, a
	 * second row with the same type violates the unique index.
	 */
	public static final void getIndexScript(SQLiteDatabase db) {
		db.execSQL("CREATE UNIQUE INDEX postIcon_type ON " + PostIcon.TABLE_NAME + "(" + Columns.TYPE + ")");
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put(Columns.TYPE, this.type);
		values.put(Columns.ICON, this.icon);
		return values;
	}

	@Override
	protected Uri getContentUri() {
		return CONTENT_URI;
	}

	@Override
	public ContentProviderOperation getDeleteBatch() {
		ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(getContentUri());
		// For example, type 2 gives type = '2'; SQLite compares the quoted text numerically
		// against the INTEGER column.
		builder.withSelection(Columns.TYPE + " = '" + type +"'", null);
		return builder.build();
	}

	/**
	 * Icons have no deletion flag, so this always returns false.
	 */
	@Override
	public boolean isDeleted() {
		return false;
	}

	@Override
	public String toString() {
		return "PostIcon{" +
				"type=" + type +
				", icon='" + icon + '\'' +
				'}';
	}

	public interface Columns extends BaseDbModel.BaseDbColumns
	{
		String TYPE = "type";
		String ICON = "icon";
	}
}
