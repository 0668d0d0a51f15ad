/*
 * Maps the per-kiosk favourite flag table, whose rows are added by a database trigger when kiosks
 * are inserted. The insert and delete paths inherited from BaseDbModel throw
 * UnsupportedOperationException, so getBatch and getInsertBatch must not be called on it. The only
 * write is updateDb, which sends an update of the favourite column to a URI ending in the kiosk
 * id. The kiosk id column references Kiosk's kiosk id with cascading delete and update.
 */
package lt.cyvania.narvesen.model;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class Favourite extends BaseDbModel {
	public static final String TABLE_NAME = "Favourite";
	public static final Uri CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT
			+ "://" + BaseDbModel.AUTHORITY + "/" + Favourite.TABLE_NAME);
	
	
	public interface Columns extends BaseDbColumns {
		public static final String FAVORITE = "favourite";
		public static final String KIOSK_ID = "favourite_kioskId";
	}
	
	protected String kioskId;
	protected int favorite;
	
	public Favourite(String kioskId, int favorite) {
		this.kioskId = kioskId;
		this.favorite = favorite;
	}

	@Override
	protected ContentValues getContentValues() {
		throw new UnsupportedOperationException("This table data is manipulated only by triggers");
	}

	@Override
	protected Uri getContentUri() {
		return CONTENT_URI;
	}

	@Override
	public ContentProviderOperation getDeleteBatch() {
		throw new UnsupportedOperationException("This table data is manipulated only by triggers");
	}

	@Override
	public boolean isDeleted() {
		throw new UnsupportedOperationException("This table data is manipulated only by triggers");
	}
	
	public void updateDb(Context context) {
		final ContentValues values = new ContentValues();
		values.put(Columns.FAVORITE, favorite);
		// Targets one kiosk by appending its id as a path segment, e.g. the table URI plus /K1; no
		// selection or selection arguments are passed.
		final Uri uri = CONTENT_URI.buildUpon().appendPath(kioskId).build();
		context.getContentResolver().update(uri,values, null, null);
	}
	
	public void setFavorite(int favorite) {
		this.favorite = favorite;
	}
	
	public int getFavorite() {
		return favorite;
	}
	//DB part
	public static final void getCreatedScript(SQLiteDatabase db) {
		// favourite defaults to 0, so each kiosk starts as not favourite; the UNIQUE kiosk id lets
		// the trigger's INSERT OR IGNORE skip a kiosk that already has a row, keeping its flag.
		db.execSQL( "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
				+ "(" + BaseDbColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ Columns.FAVORITE + " INTEGER DEFAULT 0 NOT NULL, "
				+ Columns.KIOSK_ID + " TEXT UNIQUE, "
				+ "FOREIGN KEY(" + Columns.KIOSK_ID + ") REFERENCES " + Kiosk.TABLE_NAME +" (" + Kiosk.Columns.KIOSK_ID + ") ON DELETE CASCADE ON UPDATE CASCADE);" );
		// every inserted kiosk gets its own favourite row
	    db.execSQL("CREATE TRIGGER IF NOT EXISTS favorites_" + Kiosk.Columns.KIOSK_ID + " " +
				" AFTER INSERT ON " +Kiosk.TABLE_NAME + " FOR EACH ROW BEGIN " +
				" INSERT OR IGNORE INTO " + TABLE_NAME + "(" +Columns.KIOSK_ID + ") VALUES (new." + Kiosk.Columns.KIOSK_ID + ");" +
				"END;");
	}

	public static final void getIndexScript(SQLiteDatabase db) {
		// Repeats the column's uniqueness as a named index; IF NOT EXISTS makes a second call do
		// nothing.
		db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS favorites_id ON "+TABLE_NAME+"(" + Columns.KIOSK_ID + ")");
	}

}
