/*
 * Exposes the app's SQLite tables (Timestamp, PostIcon, Kiosk, Post, Favourite, Loyalty) to other
 * components as a ContentProvider addressed by URIs. Each incoming URI is matched by the static
 * sUriMatcher to an integer code, and query, insert, update, delete and getType switch on that
 * code to choose the table, the row filter or a two-table join. The nested DatabaseHelper builds
 * the schema from SQL held in the model classes and opens the shared database lazily for every
 * call. Writes that change rows notify content observers of the URI, and query registers its
 * cursor for those same notifications, so lists built on a cursor refresh after changes.
 */
package lt.cyvania.narvesen.db;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.ArrayList;

import lt.cyvania.narvesen.model.Favourite;
import lt.cyvania.narvesen.model.Kiosk;
import lt.cyvania.narvesen.model.Loyalty;
import lt.cyvania.narvesen.model.Post;
import lt.cyvania.narvesen.model.PostIcon;
import lt.cyvania.narvesen.model.Timestamp;
import lt.cyvania.utils.AppLog;

public class DataProvider extends ContentProvider {

	private static final String TAG = "DataProvider";
	public static final String DATABASE_NAME = "narvesen.db";
	/**
	 * Raising this number makes DatabaseHelper.onUpgrade run on existing installs, which drops and
	 * recreates every table, so all stored rows are lost.
	 */
	private static final int DATABASE_VERSION = 5;

	private SQLiteOpenHelper mOpenHelper;

	/**
	 * Codes returned by sUriMatcher.match; every switch below branches on them, so the values only
	 * need to differ from each other and from UriMatcher.NO_MATCH, which is -1.
	 */
	private static final int TIMESTAMP_TABLE = 0;
	private static final int TIMESTAMP_TABLE_ID = 1;
	private static final int POST_ICON_TABLE = 2;
	private static final int POST_ICON_TABLE_ID = 3;
	private static final int KIOSK_TABLE = 4;
	private static final int KIOSK_TABLE_ID = 5;
	private static final int KIOSK_TABLE_JOIN = 55;
	private static final int POST_TABLE = 6;
	private static final int POST_TABLE_ID = 7;
	private static final int POST_TABLE_JOIN = 77;
	private static final int FAVOURITE_TABLE = 8;
	private static final int FAVOURITE_TABLE_ID = 88;
	private static final int LOYALTY_TABLE = 9;
	private static final int LOYALTY_TABLE_ID = 99;
	private static final int STICKERS_LOYALTY_TABLE = 10;
	private static final int STICKERS_TABLE_ID = 100;

	private static final UriMatcher sUriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	static {
		sUriMatcher.addURI(DataProvider.class.getName(), "Timestamp",
				TIMESTAMP_TABLE);
		sUriMatcher.addURI(DataProvider.class.getName(), "Timestamp/#",
				TIMESTAMP_TABLE_ID);
		sUriMatcher.addURI(DataProvider.class.getName(), "PostIcon",
				POST_ICON_TABLE);
		sUriMatcher.addURI(DataProvider.class.getName(), "PostIcon/#",
				POST_ICON_TABLE_ID);
		sUriMatcher.addURI(DataProvider.class.getName(), "Kiosk",
				KIOSK_TABLE);
		sUriMatcher.addURI(DataProvider.class.getName(), "Kiosk/#",
				KIOSK_TABLE_ID);
		sUriMatcher.addURI(DataProvider.class.getName(),
				"Kiosk/favourite_join", KIOSK_TABLE_JOIN);
		sUriMatcher.addURI(DataProvider.class.getName(), "Post", POST_TABLE);
		sUriMatcher.addURI(DataProvider.class.getName(), "Post/#",
				POST_TABLE_ID);
		sUriMatcher.addURI(DataProvider.class.getName(),
				"Post/post_icon_join", POST_TABLE_JOIN);
		sUriMatcher.addURI(DataProvider.class.getName(), "Favourite",
				FAVOURITE_TABLE);
		sUriMatcher.addURI(DataProvider.class.getName(), "Favourite/*",
				FAVOURITE_TABLE_ID);
		sUriMatcher.addURI(DataProvider.class.getName(), "Loyalty",
				LOYALTY_TABLE);
		sUriMatcher.addURI(DataProvider.class.getName(), "Loyalty/#",
				LOYALTY_TABLE_ID);

	}

	@Override
	public boolean onCreate() {
		// The database is not opened here; the helper opens it on the first getReadableDatabase or
		// getWritableDatabase call made by a query or write.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// The builder's table and appended where clause come from the URI; the caller's selection
		// is then combined with that clause using AND, so both filters apply.
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();

		switch (sUriMatcher.match(uri)) {
		case TIMESTAMP_TABLE:
			qb.setTables("Timestamp");
			break;
		case TIMESTAMP_TABLE_ID:
			qb.setTables("Timestamp");
			qb.appendWhere(BaseColumns._ID + "="
					+ uri.getPathSegments().get(1));
			break;
		case POST_ICON_TABLE:
			qb.setTables("PostIcon");
			break;
		case POST_ICON_TABLE_ID:
			qb.setTables("PostIcon");
			qb.appendWhere(BaseColumns._ID + "="
					+ uri.getPathSegments().get(1));
			break;
		case KIOSK_TABLE:
			qb.setTables("Kiosk");
			break;
		case KIOSK_TABLE_ID:
			qb.setTables("Kiosk");
			qb.appendWhere(BaseColumns._ID + "="
					+ uri.getPathSegments().get(1));
			break;
		case KIOSK_TABLE_JOIN:
			// Listing two tables with this condition is an inner join, so only kiosks that have a
			// Favourite row with a matching favourite_kioskId are returned, one row per matching
			// pair with columns from both tables.
			String kiosk_join_where = "kioskId = favourite_kioskId";
			qb.setTables("Kiosk,Favourite");
			qb.appendWhere(kiosk_join_where);
			break;
		case POST_TABLE:
			qb.setTables("Post");
			break;
		case POST_TABLE_ID:
			qb.setTables("Post");
			qb.appendWhere(BaseColumns._ID + "="
					+ uri.getPathSegments().get(1));
			break;
		case POST_TABLE_JOIN:
			// Each post is paired with the PostIcon row whose type equals its postType; posts with
			// no matching icon type do not appear.
			String where = "postType = type";
			qb.appendWhere(where);
			qb.setTables("Post,PostIcon");
			break;
		case LOYALTY_TABLE:
			qb.setTables("Loyalty");
			break;
		case LOYALTY_TABLE_ID:
			qb.setTables("Loyalty");
			qb.appendWhere(BaseColumns._ID + "="
					+ uri.getPathSegments().get(1));
			break;
		default:
			throw new UnsupportedOperationException("Invalid uri:" + uri);
		}

		Cursor c = qb
				.query(db, projection, selection, selectionArgs, null, null,
						sortOrder, null);
		if (c != null) {
			// Registering the request URI means this cursor is told when notifyChange fires for
			// that URI, as insert, update and delete do after a change.
			c.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return c;

	}

	public static class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * Kept so the model classes' create scripts can read app resources or settings while
		 * building tables.
		 */
		private Context mContext;

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			mContext = context;
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
			super.onOpen(db);
			// SQLite leaves foreign key enforcement off on each new connection, so it has to be
			// switched on every time the database is opened; read-only handles are skipped.
			if (!db.isReadOnly()) {
				// Enable foreign key constraints
				db.execSQL("PRAGMA foreign_keys=ON;");
			}
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The SQL for each table and index lives in the model classes; tables for Timestamp,
			// PostIcon, Kiosk, Post and Loyalty are created before any indexes, and Favourite's
			// table and index come after Kiosk's.
			Timestamp.getCreatedScript(db, mContext);
			PostIcon.getCreatedScript(db, mContext);
			Kiosk.getCreatedScript(db, mContext);
			Post.getCreatedScript(db, mContext);
			Loyalty.getCreatedScript(db, mContext);
			// indexes
			Timestamp.getIndexScript(db);
			PostIcon.getIndexScript(db);
			Kiosk.getIndexScript(db);
			Post.getIndexScript(db);
			Favourite.getCreatedScript(db);
			Favourite.getIndexScript(db);
			Loyalty.getIndexScript(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			AppLog.d("upgrading from:" + oldVersion + " to:" + newVersion);
			// Every version change, in either direction handled by the helper, discards all data
			// and rebuilds the schema from scratch through onCreate.
			db.execSQL("DROP TABLE IF EXISTS Timestamp");
			db.execSQL("DROP TABLE IF EXISTS PostIcon");
			db.execSQL("DROP TABLE IF EXISTS Post");
			db.execSQL("DROP TABLE IF EXISTS Loyalty");
			db.execSQL("DROP TABLE IF EXISTS Favourite");
			db.execSQL("DROP TABLE IF EXISTS Kiosk");
			onCreate(db);
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = this.mOpenHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
		case TIMESTAMP_TABLE:
			count = db.delete("Timestamp", selection, selectionArgs);
			break;
		case TIMESTAMP_TABLE_ID:
			String timestampId = uri.getPathSegments().get(1);
			// The id is bound as an argument rather than joined into the SQL text; other
			// single-row deletes follow the same pattern.
			count = db.delete("Timestamp", BaseColumns._ID + "=?",
					new String[] { timestampId });
			break;
		case POST_ICON_TABLE:
			count = db.delete("PostIcon", selection, selectionArgs);
			break;
		case POST_ICON_TABLE_ID:
			String posticonId = uri.getPathSegments().get(1);
			count = db.delete("PostIcon", BaseColumns._ID + "=?",
					new String[] { posticonId });
			break;
		case KIOSK_TABLE:
			count = db.delete("Kiosk", selection, selectionArgs);
			break;
		case KIOSK_TABLE_ID:
			String kioskId = uri.getPathSegments().get(1);
			count = db.delete("Kiosk", BaseColumns._ID + "=?",
					new String[] { kioskId });
			break;
		case FAVOURITE_TABLE:
			count = db.delete("Favourite", selection, selectionArgs);
			break;
		case POST_TABLE:
			count = db.delete("Post", selection, selectionArgs);
			break;
		case POST_TABLE_ID:
			String postId = uri.getPathSegments().get(1);
			count = db.delete("Post", BaseColumns._ID + "=?",
					new String[] { postId });
			break;
		case LOYALTY_TABLE:
			count = db.delete("Loyalty", selection, selectionArgs);
			break;
		case LOYALTY_TABLE_ID:
			String loyaltyId = uri.getPathSegments().get(1);
			count = db.delete("Loyalty", BaseColumns._ID + "=?",
					new String[] { loyaltyId });
			break;

		default:
			throw new IllegalArgumentException("Unknown URI - delete" + uri);
		}
		// Observers are only told when at least one row was removed, so a delete that matches
		// nothing triggers no refresh.
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;

	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int type = sUriMatcher.match(uri);
		long result;
		SQLiteDatabase db = this.mOpenHelper.getWritableDatabase();
		switch (type) {
		case POST_ICON_TABLE:
			// replace runs INSERT OR REPLACE, so a row that collides with an existing unique key
			// overwrites it instead of failing. It returns the new row id, or -1 on error, and any
			// result not above zero leaves the switch and ends in the SQLException below.
			result = db.replace("PostIcon", null, values);

			if (result > 0) {
				// The returned URI appends the row id to the model's content URI, for example id
				// 42 gives that URI followed by /42, which query and update accept.
				Uri returnUri = ContentUris.withAppendedId(PostIcon.CONTENT_URI, result);
				getContext().getContentResolver().notifyChange(uri, null);
				return returnUri;
			}
			break;
		case KIOSK_TABLE:
			result = db.replace("Kiosk", null, values);

			if (result > 0) {
				Uri returnUri = ContentUris.withAppendedId(Kiosk.CONTENT_URI, result);
				getContext().getContentResolver().notifyChange(uri, null);
				return returnUri;
			}
			break;
		case POST_TABLE:
			result = db.replace("Post", null, values);

			if (result > 0) {
				Uri returnUri = ContentUris.withAppendedId(Post.CONTENT_URI, result);
				getContext().getContentResolver().notifyChange(uri, null);
				return returnUri;
			}
			break;
		case TIMESTAMP_TABLE:
			result = db.replace("Timestamp", null, values);

			if (result > 0) {
				Uri returnUri = ContentUris.withAppendedId(Timestamp.CONTENT_URI, result);
				getContext().getContentResolver().notifyChange(uri, null);
				return returnUri;
			}
			break;
		case LOYALTY_TABLE:
			result = db.replace("Loyalty", null, values);

			if (result > 0) {
				Uri returnUri = ContentUris.withAppendedId(Loyalty.CONTENT_URI, result);
				getContext().getContentResolver().notifyChange(uri, null);
				return returnUri;
			}
			break;
		// Only these five tables accept inserts; Favourite and the join URIs reach this branch and
		// throw.
		default:
			throw new IllegalArgumentException("Unknown URI  - insert " + uri);
		}

		throw new SQLException("Failed to insert row into " + uri);

	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = this.mOpenHelper.getWritableDatabase();
		int count;
		// Only single-row URIs are accepted, so a bulk update with a selection on a table URI
		// throws; the selection and selectionArgs parameters are never read.
		switch (sUriMatcher.match(uri)) {
		case TIMESTAMP_TABLE_ID:
			String timestampId = uri.getPathSegments().get(1);
			count = db.update("Timestamp", values, BaseColumns._ID
					+ "=" + timestampId, null);
			break;
		case POST_ICON_TABLE_ID:
			String posticonId = uri.getPathSegments().get(1);
			count = db.update("PostIcon", values, BaseColumns._ID
					+ "=" + posticonId, null);
			break;

		case KIOSK_TABLE_ID:
			String kioskId = uri.getPathSegments().get(1);
			count = db.update("Kiosk", values, BaseColumns._ID + "="
					+ kioskId, null);
			break;
		case POST_TABLE_ID:
			String postId = uri.getPathSegments().get(1);
			count = db.update("Post", values, BaseColumns._ID + "="
					+ postId, null);
			break;
		case FAVOURITE_TABLE_ID:
			String favouriteId = uri.getPathSegments().get(1);
			// Unlike the other cases, the path segment here is a kiosk id matched against
			// favourite_kioskId, not the row's _id; for example Favourite/12 changes the favourite
			// rows for kiosk 12.
			count = db.update("Favourite", values,
					"favourite_kioskId=?", new String[] { favouriteId });
			// The flag is read through the kiosk join, so the join's cursors are told as well.
			if (count > 0) {
				getContext().getContentResolver().notifyChange(Kiosk.CONTENT_URI_JOIN, null);
			}
			break;

		default:
			throw new IllegalArgumentException("Unknown URI  - update " + uri);
		}
		// As in delete, observers are notified only when a row changed.
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	/** Run the ContentProviderOperations in a transaction */
	@Override
	public ContentProviderResult[] applyBatch(
			ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		ContentProviderResult[] results = null;
		// Every operation uses the same writable database as this transaction, so their writes
		// commit together when setTransactionSuccessful runs.
		SQLiteDatabase db = this.mOpenHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			final int numOperations = operations.size();
			results = new ContentProviderResult[numOperations];
			for (int i = 0; i < numOperations; i++) {
				// The results array filled so far is passed in so an operation can use
				// back-references to ids produced by earlier operations in the same batch.
				results[i] = operations.get(i).apply(this, results, i);
				// When another thread waits for the database, this commits the work so far, lets
				// that thread run, and opens a new transaction, so a later failure only rolls back
				// operations after the last yield.
				db.yieldIfContendedSafely();
			}
			db.setTransactionSuccessful();
		} finally {
			// If any apply call throws, setTransactionSuccessful is skipped and ending the
			// transaction rolls back the uncommitted writes before the exception reaches the
			// caller.
			db.endTransaction();
		}

		return results;
	}

	@Override
	public String getType(Uri uri) {
		String result;
		// Table URIs report a "dir" type for a set of rows and numeric id URIs an "item" type for
		// one row; the join and Favourite URIs have no type here and throw.
		switch (sUriMatcher.match(uri)) {
		case TIMESTAMP_TABLE:
			result = "vnd.android.cursor.dir/vnd.lt.cyvania.narvesen.Timestamp";
			break;
		case TIMESTAMP_TABLE_ID:
			result = "vnd.android.cursor.item/vnd.lt.cyvania.narvesen.Timestamp";
			break;
		case POST_ICON_TABLE:
			result = "vnd.android.cursor.dir/vnd.lt.cyvania.narvesen.PostIcon";
			break;
		case POST_ICON_TABLE_ID:
			result = "vnd.android.cursor.item/vnd.lt.cyvania.narvesen.PostIcon";
			break;
		case KIOSK_TABLE:
			result = "vnd.android.cursor.dir/vnd.lt.cyvania.narvesen.Kiosk";
			break;
		case KIOSK_TABLE_ID:
			result = "vnd.android.cursor.item/vnd.lt.cyvania.narvesen.Kiosk";
			break;
		case POST_TABLE:
			result = "vnd.android.cursor.dir/vnd.lt.cyvania.narvesen.Post";
			break;
		case POST_TABLE_ID:
			result = "vnd.android.cursor.item/vnd.lt.cyvania.narvesen.Post";
			break;
		case LOYALTY_TABLE:
			result = "vnd.android.cursor.dir/vnd.lt.cyvania.narvesen.Loyalty";
			break;
		case LOYALTY_TABLE_ID:
			result = "vnd.android.cursor.item/vnd.lt.cyvania.narvesen.Loyalty";
			break;

		default:
			throw new IllegalArgumentException("Unknown URI - getType" + uri);
		}
		return result;

	}
}
