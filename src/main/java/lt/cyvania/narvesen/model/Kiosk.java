/*
 * Represents a kiosk both as Gson-parsed server data and as a row of the Kiosk table. Server
 * objects become insert or delete operations through BaseDbModel.getBatch. Work hours and services
 * are stored as JSON text, and the location columns are filled by DistanceHelper. The Cursor
 * constructor reads a joined row that also carries the favourite flag and the virtual_dist alias
 * built by getDistanceDbProjection. These two values drive the favourite methods, the marker
 * choice and the distance text.
 */
package lt.cyvania.narvesen.model;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

import lt.cyvania.narvesen.R;
import lt.cyvania.narvesen.helpers.DistanceHelper;
import lt.cyvania.utils.AppCursor;

public class Kiosk extends BaseDbModel {
	public static final String TABLE_NAME = "Kiosk";
	public static final Uri CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT
			+ "://" + BaseDbModel.AUTHORITY + "/" + Kiosk.TABLE_NAME);
	public static final Uri CONTENT_URI_JOIN = Uri.parse(
			ContentResolver.SCHEME_CONTENT
					+ "://"
					+ BaseDbModel.AUTHORITY
					+ "/" + Kiosk.TABLE_NAME
					+ "/" + Favourite.Columns.FAVORITE + "_join");

	/**
	 * MIME types for list and single-row results, e.g.
	 * vnd.android.cursor.dir/vnd.lt.cyvania.narvesen.Kiosk.
	 */
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/" +
			"vnd." + BaseDbModel.PACKAGE + "." + Kiosk.TABLE_NAME;
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/" +
			"vnd." + BaseDbModel.PACKAGE + "." + Kiosk.TABLE_NAME;

	//
	// Db Part
	//
	public interface Columns extends BaseDbColumns {
		public static final String KIOSK_ID = "kioskId";
		public static final String KIOSK_CITY = "kioskCity";
		public static final String KIOSK_ADDRESS = "kioskAddress";
		public static final String KIOSK_TYPE = "kioskType";
		public static final String KIOSK_IMAGE = "kioskImage";
		public static final String KIOSK_SEASONAL = "kioskSeasonal";
		public static final String KIOSK_CLOSED = "kioskClosed";
		public static final String KIOSK_WORK_HOUR = "kioskWorkHour";
		public static final String KIOSK_SERVICES = "kioskServices";
		public static final String KIOSK_LAT = "lat";
		public static final String KIOSK_LNG = "lng";
		/**
		 * The cosine and sine columns are written only through DistanceHelper.addLocationValues in
		 * getContentValues.
		 */
		public static final String KIOSK_COSLAT = "lat_cos";
		public static final String KIOSK_COSLNG = "lng_cos";
		public static final String KIOSK_SINLAT = "lat_sin";
		public static final String KIOSK_SINLNG = "lng_sin";

		/**
		 * Not a Kiosk table column: the favourite column of Favourite, present only in rows of a
		 * joined query.
		 */
		public static final String KIOSK_JOIN_FAVOURITE = Favourite.Columns.FAVORITE;

		/**
		 * Alias produced by getDistanceDbProjection; it is computed per query and never stored.
		 */
		public static final String KIOSK_VIRTUAL_DISTANCE = "virtual_dist";

	}
	public static final void getCreatedScript(SQLiteDatabase db, Context context) {
		// BaseDbModel writes created and modified as formatted date text; SQLite keeps such
		// non-numeric text as text even in INTEGER-affinity columns.
		String create_table = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
				+ "(" + BaseDbColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ BaseDbColumns.CREATED + " INTEGER,"
				+ BaseDbColumns.MODIFIED + " INTEGER, "
				+ Columns.KIOSK_ID + " TEXT NOT NULL , "
				+ Columns.KIOSK_CITY + " TEXT , "
				+ Columns.KIOSK_ADDRESS + " TEXT , "

				+ Columns.KIOSK_TYPE + " INTEGER , "
				+ Columns.KIOSK_IMAGE + " TEXT , "
				+ Columns.KIOSK_SEASONAL + " TEXT , "
				+ Columns.KIOSK_CLOSED + " TEXT , "
				+ Columns.KIOSK_WORK_HOUR + " TEXT , "
				+ Columns.KIOSK_SERVICES + " TEXT , "

				+ Columns.KIOSK_LAT + " REAL , "
				+ Columns.KIOSK_LNG + " REAL , "
				+ Columns.KIOSK_COSLAT + " REAL , "
				+ Columns.KIOSK_COSLNG + " REAL , "
				+ Columns.KIOSK_SINLAT + " REAL , "
				+ Columns.KIOSK_SINLNG + " REAL "
				+ ");";
		db.execSQL( create_table );
	}

	public static final void getIndexScript(SQLiteDatabase db) {
		// Enforces one row per kiosk id.
		db.execSQL("CREATE UNIQUE INDEX kiosk_id ON " + TABLE_NAME + "(" + Columns.KIOSK_ID + ")");
	}
	//
	// Content values
	//
	@Override
	public ContentValues getContentValues() {
		// Work hours and services are serialised to JSON strings here and parsed back by the
		// Cursor constructor; the coordinates are passed to DistanceHelper as the boxed values
		// held.
		ContentValues values = new ContentValues();
		values.put(Columns.KIOSK_ID, kioskId);
		values.put(Columns.KIOSK_CITY, kioskCity);
		values.put(Columns.KIOSK_ADDRESS, kioskAddress);
		values.put(Columns.KIOSK_TYPE, kioskType);
		values.put(Columns.KIOSK_IMAGE, kioskImage);
		values.put(Columns.KIOSK_SEASONAL, kioskSeasonal);
		values.put(Columns.KIOSK_CLOSED, kioskClosed);
		values.put(Columns.KIOSK_WORK_HOUR, KioskWorkHour.toJson(kioskWorkHours));
		values.put(Columns.KIOSK_SERVICES, KioskServices.toJson(kioskServices));
		DistanceHelper.addLocationValues(values, kioskLat, kioskLng);
		return values;
	}

	@Override
	protected Uri getContentUri() {
		return CONTENT_URI;
	}

	@Override
	public ContentProviderOperation getDeleteBatch() {
		ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(getContentUri());
		// Deletes by the server kiosk id rather than _id, so it works for objects parsed from JSON
		// that never had a row id.
		builder.withSelection(Columns.KIOSK_ID + " = ?", new String[] { String.valueOf(this.kioskId) });
		return builder.build();
	}

	@Override
	public boolean isDeleted() {
		// Absent from a cursor and from server data without the flag, which counts as not deleted.
		return isDeleted != null && isDeleted;
	}

	@Expose
	private String kioskId;

	@Expose
	private String kioskCity;
	@Expose
	private String kioskAddress;
	@Expose
	private Double kioskLat;
	@Expose
	private Double kioskLng;
	@Expose
	private int kioskType;
	@Expose
	private String kioskImage;
	@Expose
	private Boolean kioskSeasonal;
	@Expose
	private Boolean kioskClosed;
	@Expose
	private KioskServices kioskServices;
	/**
	 * Server flag; only a true value makes getBatch produce a delete instead of an insert.
	 */
	@Expose
	private Boolean isDeleted;

	@Expose
	private List<KioskWorkHour> kioskWorkHours = new ArrayList<KioskWorkHour>();

	private Favourite kioskFavourite;

	/**
	 * Builds a kiosk from a row of the join query; besides the Kiosk table columns it reads the
	 * favourite flag and the virtual_dist alias.
	 */
	public Kiosk(Cursor cur) {
		super(cur);
		this.kioskId = AppCursor.getString(cur, Columns.KIOSK_ID);
		this.kioskCity = AppCursor.getString(cur, Columns.KIOSK_CITY);
		this.kioskAddress = AppCursor.getString(cur, Columns.KIOSK_ADDRESS);

		this.kioskLat = AppCursor.getDouble(cur, Columns.KIOSK_LAT);
		this.kioskLng = AppCursor.getDouble(cur, Columns.KIOSK_LNG);

		this.kioskType = AppCursor.getInt(cur, Columns.KIOSK_TYPE);
		this.kioskImage = AppCursor.getString(cur, Columns.KIOSK_IMAGE);
		this.kioskSeasonal = AppCursor.getBoolean(cur, Columns.KIOSK_SEASONAL);
		this.kioskClosed = AppCursor.getBoolean(cur, Columns.KIOSK_CLOSED);

		// Parsed back from the JSON text that getContentValues stored.
		this.kioskWorkHours = KioskWorkHour.fromJson(AppCursor.getString(cur, Columns.KIOSK_WORK_HOUR));
		this.kioskServices = KioskServices.fromJson(AppCursor.getString(cur, Columns.KIOSK_SERVICES));

		// Wrapping the joined flag in a Favourite lets setFavourite and updateFavouriteDb write it
		// back by kiosk id.
		this.kioskFavourite = new Favourite(this.kioskId, AppCursor.getInt(cur, Columns.KIOSK_JOIN_FAVOURITE));

		virtualDistance = AppCursor.getDouble(cur, Columns.KIOSK_VIRTUAL_DISTANCE);

	}



	public String getKioskId() {
		return kioskId;
	}

	public long getId() {
		return this._id;
	}

	public Double getKioskLat() {
		return kioskLat;
	}

	public Double getKioskLng() {
		return kioskLng;
	}

	public String getKioskAddress() {
		return kioskAddress;
	}

	public String getKioskCity() {
		return kioskCity;
	}

	public int getKioskType() {
		return kioskType;
	}

	public String getKioskImage() {
		return kioskImage;
	}

	public Boolean getKioskSeasonal() {
		return kioskSeasonal;
	}

	public Boolean getKioskClosed() {
		return kioskClosed;
	}

	public LatLng getLatLng() {
		// Both coordinates must be non-null, since unboxing a null Double throws
		// NullPointerException.
		LatLng latLng = new LatLng(kioskLat, kioskLng);
		return latLng;
	}

	public boolean isFavourite() {
		// Any positive stored value counts as favourite; setFavourite itself only writes 1 or 0.
		return kioskFavourite.getFavorite() > 0;
	}

	public void setFavourite(boolean favourite) {
		// Changes the in-memory flag only; updateFavouriteDb must follow to store it.
		kioskFavourite.setFavorite(favourite?1:0);
	}

	public void updateFavouriteDb(Context context) {
		kioskFavourite.updateDb(context);
	}

	public List<KioskWorkHour> getKioskWorkHours() {
		return kioskWorkHours;
	}



	// virtual_dist value read from the db
	private double virtualDistance;
	public String getDistance() {
		// virtualDistance is the value computed in SQL for this row; it is converted to meters and
		// then formatted by DistanceHelper.
		double meters =  DistanceHelper.convertToMeters(virtualDistance);
		return DistanceHelper.getDistance(meters);
	}

	public int getKioskLogoRes() {
		// Type 0 gets ic_spauda; every other type, including 1, keeps the default logo.
		int i = R.drawable.ic_narvesen;
		switch (kioskType) {
			case 0:
				i = R.drawable.ic_spauda;
				break;
		}
		return i;
	}
	public int getMarkerRes() {
		// Favourites get the filled pins; types other than 0 and 1 fall through to ic_pin_default
		// either way, e.g. a favourite of type 2.
		if (isFavourite()) {
			switch (kioskType) {
				case 0:
					return R.drawable.ic_pin_spauda_filled;
				case 1:
					return R.drawable.ic_pin_narvesen_filled;
			}
		} else {
			switch (kioskType) {
				case 0:
					return R.drawable.ic_pin_spauda;
				case 1:
					return R.drawable.ic_pin_narvesen;
			}
		}
		return R.drawable.ic_pin_default;

	}
	public KioskServices getKioskServices() {
		return kioskServices;
	}

	public static String getDistanceDbSort(double lat, double lon) {
		// Orders by the same expression that the projection aliases as virtual_dist, largest value
		// first.
		return DistanceHelper.getQuery(lat, lon, TABLE_NAME) + " DESC";
	}

	public static String getDistanceDbProjection(double lat, double lon) {
		// The alias lets the Cursor constructor read the computed value as virtual_dist.
		return DistanceHelper.getQuery(lat, lon, TABLE_NAME) + " AS " + Columns.KIOSK_VIRTUAL_DISTANCE;
	}

	public String getShareString(Context context) {
		// Address and city on separate lines, followed by the share_link string; a null address or
		// city prints as "null".
		return kioskAddress + "\n"+kioskCity + "\n"+
				context.getString(R.string.share_link);
	}


	@Override
	public String toString() {
		return "Kiosk{" +
				"kioskId='" + kioskId + '\'' +
				", kioskCity='" + kioskCity + '\'' +
				", kioskAddress='" + kioskAddress + '\'' +
				", kioskLat=" + kioskLat +
				", kioskLng=" + kioskLng +
				", kioskWorkHours=" + kioskWorkHours +
				", kioskType=" + kioskType +
				", kioskImage='" + kioskImage + '\'' +
				", kioskSeasonal=" + kioskSeasonal +
				", kioskClosed=" + kioskClosed +
				", kioskServices=" + kioskServices +
				", isDeleted=" + isDeleted +
				'}';
	}


	/**
	 * Compares nine stored attributes and ignores _id, dates, work hours, services, the deletion
	 * flag and the favourite, so a parsed kiosk equals its stored row when those nine match.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Kiosk kiosk = (Kiosk) o;

		if (kioskType != kiosk.kioskType) return false;
		if (kioskAddress != null ? !kioskAddress.equals(kiosk.kioskAddress) : kiosk.kioskAddress != null)
			return false;
		if (kioskCity != null ? !kioskCity.equals(kiosk.kioskCity) : kiosk.kioskCity != null)
			return false;
		if (kioskClosed != null ? !kioskClosed.equals(kiosk.kioskClosed) : kiosk.kioskClosed != null)
			return false;
		if (kioskId != null ? !kioskId.equals(kiosk.kioskId) : kiosk.kioskId != null) return false;
		if (kioskImage != null ? !kioskImage.equals(kiosk.kioskImage) : kiosk.kioskImage != null)
			return false;
		if (kioskLat != null ? !kioskLat.equals(kiosk.kioskLat) : kiosk.kioskLat != null)
			return false;
		if (kioskLng != null ? !kioskLng.equals(kiosk.kioskLng) : kiosk.kioskLng != null)
			return false;
		if (kioskSeasonal != null ? !kioskSeasonal.equals(kiosk.kioskSeasonal) : kiosk.kioskSeasonal != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Hashes the same nine fields that equals compares, which keeps the two consistent.
		int result = kioskId != null ? kioskId.hashCode() : 0;
		result = 31 * result + (kioskCity != null ? kioskCity.hashCode() : 0);
		result = 31 * result + (kioskAddress != null ? kioskAddress.hashCode() : 0);
		result = 31 * result + (kioskLat != null ? kioskLat.hashCode() : 0);
		result = 31 * result + (kioskLng != null ? kioskLng.hashCode() : 0);
		result = 31 * result + kioskType;
		result = 31 * result + (kioskImage != null ? kioskImage.hashCode() : 0);
		result = 31 * result + (kioskSeasonal != null ? kioskSeasonal.hashCode() : 0);
		result = 31 * result + (kioskClosed != null ? kioskClosed.hashCode() : 0);
		return result;
	}
}
