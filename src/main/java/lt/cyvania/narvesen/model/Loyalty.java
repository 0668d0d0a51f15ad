/*
 * Holds one loyalty offer as a row of the Loyalty table and moves it between a Cursor,
 * ContentValues and content-provider delete operations. The Cursor constructor reads each column
 * through AppCursor, and getContentValues writes the same set back. A field added to one must also
 * be added to the other, to Columns and to the CREATE TABLE script. The list of extra image URLs
 * has no SQL type of its own, so it travels as a JSON array string in one TEXT column. Deletes
 * target the row by loyaltyId, and the unique index on that column keeps one row per id.
 */
package lt.cyvania.narvesen.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import lt.cyvania.utils.AppCursor;

/**
 *
 * Loyalty db model 
 * 
 */
public class Loyalty extends BaseDbModel implements Serializable {
	/**
	 * Table name, which is also the last path segment of CONTENT_URI and the suffix of both MIME
	 * types below.
	 */
	public static final String TABLE_NAME = "Loyalty";
	/**
	 * Directory and single-item MIME types in Android's vnd.android.cursor.dir and
	 * vnd.android.cursor.item form.
	 */
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.lt.cyvania.narvesen." + TABLE_NAME;
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.lt.cyvania.narvesen." + TABLE_NAME;
	/**
	 * Provider URI for the whole table; getContentUri returns it and getDeleteBatch addresses rows
	 * through it.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://lt.cyvania.narvesen.db.DataProvider/" + TABLE_NAME);

	/**
	 * Field names do not always match column names (endDate is stored under loyaltyEndDate), so
	 * the mapping lives only in the constructor and getContentValues.
	 */
	@Expose
	private String endDate;
	@Expose
	private boolean featured;
	@Expose
	private String loyaltyFeaturedImage;
	@Expose
	private int loyaltyId;
	@Expose
	private String loyaltyDetails;
	@Expose
	private String loyaltyQrImage;
	@Expose
	private String loyaltyQrCode;
	@Expose
	private String loyaltyQrInfo;
	@Expose
	private boolean loyaltyUsed;
	@Expose
	private String loyaltyStartDate;
	@Expose
	private String loyaltyName;
	/**
	 * Kept in memory as a list but stored as a JSON string; it is null after construction when the
	 * stored column is null or empty, because Gson returns null for such input.
	 */
	@Expose
	private ArrayList<String> loyaltyOtherImages;

	/**
	 * Fills every field from the cursor's current row after BaseDbModel has read its shared
	 * columns, and parses the image column from JSON, e.g. ["a.jpg","b.jpg"] gives a two-element
	 * list.
	 */
	public Loyalty(Cursor c) {
		super(c);

		this.endDate = AppCursor.getString(c, Columns.LOYALTY_END_DATE);
		this.featured = AppCursor.getBoolean(c, Columns.LOYALTY_FEATURED);
		this.loyaltyFeaturedImage = AppCursor.getString(c, Columns.LOYALTY_FEATURED_IMAGE);
		this.loyaltyId = AppCursor.getInt(c, Columns.LOYALTY_ID);
		this.loyaltyDetails = AppCursor.getString(c, Columns.LOYALTY_DETAILS);
		this.loyaltyQrImage = AppCursor.getString(c, Columns.LOYALTY_QR_IMAGE);
		this.loyaltyQrCode = AppCursor.getString(c, Columns.LOYALTY_QR_CODE);
		this.loyaltyQrInfo = AppCursor.getString(c, Columns.LOYALTY_QR_INFO);
		this.loyaltyUsed = AppCursor.getBoolean(c, Columns.LOYALTY_USED);
		this.loyaltyStartDate = AppCursor.getString(c, Columns.LOYALTY_START_DATE);
		this.loyaltyName = AppCursor.getString(c, Columns.LOYALTY_NAME);
		this.loyaltyOtherImages = loyaltyOtherImagesFromJson(AppCursor.getString(c, Columns.LOYALTY_OTHER_IMAGES));

	}

	// Setters and getters

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public boolean getFeatured() {
		return featured;
	}

	public void setFeatured(boolean featured) {
		this.featured = featured;
	}

	public String getLoyaltyFeaturedImage() {
		return loyaltyFeaturedImage;
	}

	public void setLoyaltyFeaturedImage(String loyaltyFeaturedImage) {
		this.loyaltyFeaturedImage = loyaltyFeaturedImage;
	}

	public int getLoyaltyId() {
		return loyaltyId;
	}

	public void setLoyaltyId(int loyaltyId) {
		this.loyaltyId = loyaltyId;
	}

	public String getLoyaltyDetails() {
		return loyaltyDetails;
	}

	public void setLoyaltyDetails(String loyaltyDetails) {
		this.loyaltyDetails = loyaltyDetails;
	}

	public String getLoyaltyQrImage() {
		return loyaltyQrImage;
	}

	public void setLoyaltyQrImage(String loyaltyQrImage) {
		this.loyaltyQrImage = loyaltyQrImage;
	}

	public String getLoyaltyQrInfo() {
		return loyaltyQrInfo;
	}

	public void setLoyaltyQrInfo(String loyaltyQrInfo) {
		this.loyaltyQrInfo = loyaltyQrInfo;
	}

	public boolean getLoyaltyUsed() {
		return loyaltyUsed;
	}

	public void setLoyaltyUsed(boolean loyaltyUsed) {
		this.loyaltyUsed = loyaltyUsed;
	}

	public String getLoyaltyStartDate() {
		return loyaltyStartDate;
	}

	public void setLoyaltyStartDate(String loyaltyStartDate) {
		this.loyaltyStartDate = loyaltyStartDate;
	}

	public String getLoyaltyName() {
		return loyaltyName;
	}

	public void setLoyaltyName(String loyaltyName) {
		this.loyaltyName = loyaltyName;
	}

	public ArrayList<String> getLoyaltyOtherImages() {
		return loyaltyOtherImages;
	}

	public void setLoyaltyOtherImages(ArrayList<String> loyaltyOtherImages) {
		this.loyaltyOtherImages = loyaltyOtherImages;
	}

	public String getLoyaltyQrCode() {
		return this.loyaltyQrCode;
	}

	public void setLoyaltyQrCode(String loyaltyQrCode) {
		this.loyaltyQrCode = loyaltyQrCode;
	}

	@Override
	public String toString() {
		return "Loyalty{" +
				"endDate='" + endDate + '\'' +
				", featured=" + featured +
				", loyaltyFeaturedImage='" + loyaltyFeaturedImage + '\'' +
				", loyaltyId='" + loyaltyId + '\'' +
				", loyaltyDetails='" + loyaltyDetails + '\'' +
				", loyaltyQrImage='" + loyaltyQrImage + '\'' +
				", loyaltyQrInfo='" + loyaltyQrInfo + '\'' +
				", loyaltyUsed=" + loyaltyUsed +
				", loyaltyStartDate='" + loyaltyStartDate + '\'' +
				", loyaltyName='" + loyaltyName + '\'' +
				", loyaltyOtherImages=" + loyaltyOtherImages +
				", loyaltyQrCode='" + loyaltyQrCode + '\'' +
				'}';
	}

	/**
	 * Mirrors the constructor column for column. The two flags are put as Boolean values although
	 * the table declares those columns TEXT, and reading them back depends on
	 * AppCursor.getBoolean.
	 */
	@Override
	protected ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put(Columns.LOYALTY_END_DATE, endDate);
		values.put(Columns.LOYALTY_FEATURED, featured);
		values.put(Columns.LOYALTY_FEATURED_IMAGE, loyaltyFeaturedImage);
		values.put(Columns.LOYALTY_ID, loyaltyId);
		values.put(Columns.LOYALTY_DETAILS, loyaltyDetails);
		values.put(Columns.LOYALTY_QR_IMAGE, loyaltyQrImage);
		values.put(Columns.LOYALTY_QR_INFO, loyaltyQrInfo);
		values.put(Columns.LOYALTY_QR_CODE, loyaltyQrCode);
		values.put(Columns.LOYALTY_USED, loyaltyUsed);
		values.put(Columns.LOYALTY_START_DATE, loyaltyStartDate);
		values.put(Columns.LOYALTY_NAME, loyaltyName);
		// Stored as a JSON array string, the inverse of loyaltyOtherImagesFromJson in the
		// constructor.
		values.put(Columns.LOYALTY_OTHER_IMAGES, loyaltyOtherImagesToJson(loyaltyOtherImages));
		return values;
	}

	private String loyaltyOtherImagesToJson(ArrayList<String> loyaltyOtherImages) {
		Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).excludeFieldsWithoutExposeAnnotation().create();
		// TypeToken captures the generic element type that erasure would otherwise lose.
		Type listType = new TypeToken<List<String>>() {}.getType();
		String json = gson.toJson(loyaltyOtherImages, listType);
		return json;
	}

	/**
	 * Inverse of loyaltyOtherImagesToJson. Null or empty input yields null rather than an empty
	 * list, so callers of getLoyaltyOtherImages must handle null, and malformed JSON makes Gson
	 * throw JsonSyntaxException.
	 */
	private ArrayList<String> loyaltyOtherImagesFromJson(String json) {
		Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).excludeFieldsWithoutExposeAnnotation().create();
		Type listType = new TypeToken<ArrayList<String>>() {}.getType();
		ArrayList<String> otherImages = gson.fromJson(json, listType);
		return otherImages;
	}

	@Override
	protected Uri getContentUri() {
		return CONTENT_URI;
	}

	/**
	 * Builds a delete for the row whose loyaltyID matches this id, e.g. loyaltyId 42 gives the
	 * selection loyaltyID = '42'; the quoted literal matches the TEXT declaration of that column.
	 */
	@Override
	public ContentProviderOperation getDeleteBatch() {
		ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(getContentUri());
		builder.withSelection(Columns.LOYALTY_ID + " = '" + loyaltyId +"'", null);
		return builder.build();
	}

	/**
	 * Loyalty carries no deletion flag, so this always reports false.
	 */
	@Override
	public boolean isDeleted() {
		return false;
	}

	/**
	 * Creates the table with _id, created and modified ahead of the model columns. Every model
	 * column is declared TEXT, including the id and both boolean flags, and IF NOT EXISTS makes
	 * repeated calls harmless.
	 */
	public static final void getCreatedScript(SQLiteDatabase db, Context context) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + Loyalty.TABLE_NAME + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,created INTEGER,modified INTEGER, " + Loyalty.Columns.LOYALTY_ID + " TEXT NOT NULL , " + Columns.LOYALTY_DETAILS + " TEXT , " + Columns.LOYALTY_END_DATE + " TEXT , " + Columns.LOYALTY_START_DATE + " TEXT , " + Columns.LOYALTY_FEATURED_IMAGE + " TEXT , " + Columns.LOYALTY_FEATURED + " TEXT , " + Columns.LOYALTY_QR_CODE + " TEXT , " + Columns.LOYALTY_QR_IMAGE + " TEXT , " + Columns.LOYALTY_QR_INFO + " TEXT , " + Columns.LOYALTY_USED + " TEXT , " + Columns.LOYALTY_NAME + " TEXT , " + Columns.LOYALTY_OTHER_IMAGES + " TEXT );");
	}

	/**
	 * The unique index keeps at most one row per loyaltyID, so inserting a second row with the
	 * same id violates the constraint. It must run after getCreatedScript, and IF NOT EXISTS lets
	 * it run again.
	 */
	public static final void getIndexScript(SQLiteDatabase db) {
		db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS loyalty_id ON " + Loyalty.TABLE_NAME + "(" + Loyalty.Columns.LOYALTY_ID + ")");
	}

	/**
	 * Column names shared by the constructor, getContentValues, both SQL scripts and the delete
	 * selection; changing a value renames the column everywhere these constants are used.
	 */
	public interface Columns extends BaseDbModel.BaseDbColumns
	{
		String LOYALTY_END_DATE = "loyaltyEndDate";
		String LOYALTY_FEATURED = "loyaltyFeatured";
		String LOYALTY_FEATURED_IMAGE = "loyaltyFeaturedImage";
		String LOYALTY_ID = "loyaltyID";
		String LOYALTY_DETAILS = "loyaltyDetails";
		String LOYALTY_QR_IMAGE = "loyaltyQrImage";
		String LOYALTY_QR_CODE = "loyaltyQrCode";
		String LOYALTY_QR_INFO = "loyaltyQrInfo";
		String LOYALTY_USED = "loyaltyUsed";
		String LOYALTY_START_DATE = "loyaltyStartDate";
		String LOYALTY_NAME = "loyaltyName";
		String LOYALTY_OTHER_IMAGES = "loyaltyOtherImages";
	}
}
