/*
 * Represents one row of the Post table and converts it between a Cursor, ContentValues and delete
 * operations. Two nested structures, the list of other images and the custom field, are stored as
 * JSON strings and parsed by PostOtherImages and PostCustomField. The type icon is read from an
 * icon column that the Post table itself does not create, so it is filled only when the cursor
 * supplies that column, and it is never written back. The isDeleted flag is neither read from nor
 * written to the table, so it stays null for posts built from a cursor.
 */
package lt.cyvania.narvesen.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

import lt.cyvania.narvesen.R;
import lt.cyvania.utils.AppCursor;

/**
 * Post db model
 * 
 */
public class Post extends BaseDbModel {
	/**
	 * Named values for the postType field.
	 */
	public static final int TYPE_NEWS = 0;
	public static final int TYPE_LOYALTY = 1;

	public static final String TABLE_NAME = "Post";
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.lt.cyvania.narvesen." + TABLE_NAME;
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.lt.cyvania.narvesen." + TABLE_NAME;
	public static final Uri CONTENT_URI = Uri.parse("content://lt.cyvania.narvesen.db.DataProvider/" + TABLE_NAME);
	/**
	 * Second URI for the same authority with a post_icon_join path; the constructor finds an icon
	 * value only in cursors that include a column named like PostIcon's icon column.
	 */
	public static final Uri CONTENT_URI_JOIN = Uri.parse("content://lt.cyvania.narvesen.db.DataProvider/" + TABLE_NAME + "/post_icon_join");

	@Expose
	private int postId;
	@Expose
	private int postType;
	@Expose
	private int postWeight;
	@Expose
	private String postTitle;
	@Expose
	private String postContent;
	@Expose
	private String postFeaturedImage;
	/**
	 * Starts as an empty list, but the Cursor constructor replaces it with the parsed JSON, which
	 * can be null, so the image getters check for both null and empty.
	 */
	@Expose
	private List<PostOtherImages> postOtherImages = new ArrayList<PostOtherImages>();
	@Expose
	private PostCustomField postCustomField;
	@Expose
	private String postStartDate;
	@Expose
	private String postEndDate;
	@Expose
	private int loyaltyId;
	@Expose
	private String postMusic;
	@Expose
	private String postMusicFile;
	private String postTypeIcon;
	/**
	 * Boxed so that a missing value stays null; the table has no column for it.
	 */
	@Expose
	private Boolean isDeleted;

	/**
	 * Reads the current row. postTypeIcon is the only field taken from a column outside the Post
	 * table, and isDeleted is not read at all, which leaves it null.
	 */
	public Post(Cursor c) {
		super(c);
		this.postId = AppCursor.getInt(c, Columns.POST_ID);
		this.postType = AppCursor.getInt(c, Columns.POST_TYPE);
		this.postWeight = AppCursor.getInt(c, Columns.POST_WEIGHT);
		this.postTitle = AppCursor.getString(c, Columns.POST_TITLE);
		this.postContent = AppCursor.getString(c, Columns.POST_CONTENT);
		this.postFeaturedImage = AppCursor.getString(c, Columns.POST_FEATURED_IMAGE);
		this.postOtherImages = PostOtherImages.fromJson(AppCursor.getString(c, Columns.POST_OTHER_IMAGES));
		this.postCustomField = PostCustomField.fromJson(AppCursor.getString(c, Columns.POST_CUSTOM_FIELD));
		this.postStartDate = AppCursor.getString(c, Columns.POST_START_DATE);
		this.postEndDate = AppCursor.getString(c, Columns.POST_END_DATE);
		this.loyaltyId = AppCursor.getInt(c, Columns.POST_LOYALTY_ID);
		this.postMusic = AppCursor.getString(c, Columns.POST_MUSIC);
		this.postMusicFile = AppCursor.getString(c, Columns.POST_MUSIC_FILE_NAME);
		this.postTypeIcon = AppCursor.getString(c, Columns.POST_TYPE_ICON_VIRTUAL);
	}

	/**
	 * Joins title, content and the share_link string resource with newlines; a null title or
	 * content appears as the text null, because StringBuilder appends null that way.
	 */
	public String getShareString(Context context) {
		StringBuilder builder = new StringBuilder();
		builder.append(postTitle).append("\n").append(postContent).append("\n").append(context.getString(R.string.share_link));
		return builder.toString();
	}

	/**
	 * postId is declared INTEGER while loyaltyId is declared TEXT, and neither the icon nor
	 * isDeleted has a column.
	 */
	public static final void getCreatedScript(SQLiteDatabase db, Context context) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + Post.TABLE_NAME + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,created INTEGER,modified INTEGER, " + Columns.POST_ID + " INTEGER , " + Columns.POST_TYPE + " INTEGER , " + Columns.POST_WEIGHT + " INTEGER , " + Columns.POST_TITLE + " TEXT , " + Columns.POST_CONTENT + " TEXT , " + Columns.POST_FEATURED_IMAGE + " TEXT , " + Columns.POST_OTHER_IMAGES + " TEXT , " + Columns.POST_CUSTOM_FIELD + " TEXT , " + Columns.POST_START_DATE + " TEXT , " + Columns.POST_LOYALTY_ID + " TEXT , " + Columns.POST_MUSIC + " TEXT , " + Columns.POST_MUSIC_FILE_NAME + " TEXT , " + Columns.POST_END_DATE + " TEXT  );");
	}

	/**
	 * Has no IF NOT EXISTS, so it must run once per database after getCreatedScript; a second run
	 * fails because post_id already exists. The unique index allows one row per postId.
	 */
	public static final void getIndexScript(SQLiteDatabase db) {
		db.execSQL("CREATE UNIQUE INDEX post_id ON " + Post.TABLE_NAME + "(" + Columns.POST_ID + ")");
	}

	/**
	 * Writes every table column and serializes the two nested structures to JSON; postTypeIcon and
	 * isDeleted are left out because the table has no columns for them.
	 */
	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put(Columns.POST_ID, this.postId);
		values.put(Columns.POST_TYPE, this.postType);
		values.put(Columns.POST_WEIGHT, this.postWeight);
		values.put(Columns.POST_TITLE, this.postTitle);
		values.put(Columns.POST_CONTENT, this.postContent);
		values.put(Columns.POST_FEATURED_IMAGE, this.postFeaturedImage);
		values.put(Columns.POST_START_DATE, this.postStartDate);
		values.put(Columns.POST_END_DATE, this.postEndDate);
		values.put(Columns.POST_LOYALTY_ID, this.loyaltyId);
		values.put(Columns.POST_MUSIC, this.postMusic);
		values.put(Columns.POST_MUSIC_FILE_NAME, this.postMusicFile);
		values.put(Columns.POST_OTHER_IMAGES, PostOtherImages.toJson(this.postOtherImages));
		values.put(Columns.POST_CUSTOM_FIELD, PostCustomField.toJson(this.postCustomField));
		return values;
	}

	@Override
	protected Uri getContentUri() {
		return CONTENT_URI;
	}

	@Override
	public ContentProviderOperation getDeleteBatch() {
		ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(getContentUri());
		// For example, postId 7 gives postId = '7'. SQLite converts the quoted text to a number
		// when it compares it with the INTEGER column, so the row still matches.
		builder.withSelection(Columns.POST_ID + " = '" + postId +"'", null);
		return builder.build();
	}

	@Override
	public boolean isDeleted() {
		// Absent from a cursor and from server data without the flag, which counts as not deleted.
		return this.isDeleted != null && this.isDeleted;
	}

	@Override
	public String toString() {
		return "Post{" +
				"postId=" + postId +
				", postType=" + postType +
				", postWeight=" + postWeight +
				", postTitle='" + postTitle + '\'' +
				", postFeaturedImage='" + postFeaturedImage + '\'' +
				", postOtherImages=" + postOtherImages +
				", postCustomField=" + postCustomField +
				", isDeleted=" + isDeleted +
				'}';
	}
	public String getPostTitle() {
		return postTitle;
	}

	public String getPostContent() {
		return postContent;
	}

	public String getPostFeaturedImage() {
		return postFeaturedImage;
	}

	/**
	 * Falls back to the featured image when there are no other images, whatever pos is. With a
	 * non-empty list, pos must be below getPostOtherImageCount or List.get throws.
	 */
	public String getPostOtherImage(int pos) {
		return (postOtherImages != null && postOtherImages.size() > 0) ? postOtherImages.get(pos).getImageUrl() : postFeaturedImage;
	}

	/**
	 * Never returns 0: a null or empty list counts as 1 so the featured image fills the single
	 * slot. For example, 3 images give 3 and no images give 1.
	 */
	public int getPostOtherImageCount() {
		return (postOtherImages != null && postOtherImages.size() > 0) ? postOtherImages.size() : 1;
	}

	/**
	 * Returns null both when the field is absent and when its content is empty, so callers test
	 * only one condition.
	 */
	public String getPostCustomField() {
		return (postCustomField != null && !TextUtils.isEmpty(postCustomField.getContent())) ? postCustomField.getContent() : null;
	}

	public int getPostId() {
		return postId;
	}

	public String getPostTypeIcon() {
		return postTypeIcon;
	}

	public int getPostType() {
		return postType;
	}

	public int getLoyaltyId() {
		return loyaltyId;
	}

	public String getPostMusic() {
		return postMusic;
	}

	public String getPostMusicFile() {
		return postMusicFile;
	}

	public String getPostEndDate() {
		return postEndDate;
	}

	/**
	 * POST_TYPE_ICON_VIRTUAL names PostIcon's icon column, which the Post table does not create.
	 */
	public interface Columns extends BaseDbModel.BaseDbColumns
	{
		String POST_ID = "postId";
		String POST_TYPE = "postType";
		String POST_WEIGHT = "postWeight";
		String POST_TITLE = "postTitle";
		String POST_CONTENT = "postContent";
		String POST_FEATURED_IMAGE = "postFeaturedImage";
		String POST_OTHER_IMAGES = "postOtherImages";
		String POST_CUSTOM_FIELD = "postCustomField";
		String POST_START_DATE = "postStartDate";
		String POST_END_DATE = "postEndDate";
		String POST_LOYALTY_ID = "loyaltyId";
		String POST_MUSIC = "postMusic";
		String POST_MUSIC_FILE_NAME = "postMusicFileName";
		String POST_TYPE_ICON_VIRTUAL = "icon";
	}
}
