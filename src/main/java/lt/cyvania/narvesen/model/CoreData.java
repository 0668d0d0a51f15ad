/*
 * Holds one core-data response parsed by Gson and writes it to the content provider as a single
 * batch. fromJson fills the exposed fields from snake_case JSON keys. insertBatch first queues the
 * table clears, then one insert or delete operation per post icon, post, kiosk and loyalty entry.
 * Last, it records the update timestamp under the core-data web-service key, all applied together.
 */
package lt.cyvania.narvesen.model;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

import lt.cyvania.narvesen.App;
import lt.cyvania.narvesen.api.Api;
import lt.cyvania.utils.AppLog;

import org.json.JSONObject;

public class CoreData {

	@Expose
	private List<PostIcon> postIcons = new ArrayList<PostIcon>();
	@Expose
	private List<Post> posts = new ArrayList<Post>();
	@Expose
	private List<Kiosk> kiosks = new ArrayList<Kiosk>();
	@Expose
	private long updateTimestamp;
	@Expose
	private int fullRefresh;
	@Expose
	private List<Loyalty> loyalty;
	@Expose
	private boolean loyaltyAvailable;
	
	@SuppressWarnings("unused") private Object error;


	public static CoreData fromJson(final JSONObject json) {
		Gson gson = new GsonBuilder()
				.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
				.excludeFieldsWithoutExposeAnnotation().create();
		CoreData coreData = gson.fromJson(json.toString(), CoreData.class);
		return coreData;
	}
	
	/**
	 * Stores the loyalty availability flag in the application.
	 */
	public void updateLoyaltyAvailable() {
		App.instance().setLoyaltyAvailable(loyaltyAvailable);
	}

	public void insertBatch(Context context) {

		ArrayList<ContentProviderOperation> batch = 
				new ArrayList<ContentProviderOperation>();
		try {
			// A positive fullRefresh empties icons, posts and kiosks before the new rows, so the
			// response replaces the stored set; with 0 the rows are applied on top. Loyalty rows
			// are cleared on every call.
			if (fullRefresh > 0) {
				batch.add(ContentProviderOperation.newDelete(PostIcon.CONTENT_URI)
						.build());
				batch.add(ContentProviderOperation.newDelete(Post.CONTENT_URI)
						.build());
				batch.add(ContentProviderOperation.newDelete(Kiosk.CONTENT_URI)
						.build());
			}
			batch.add(ContentProviderOperation.newDelete(Loyalty.CONTENT_URI)
					.build());
			for (PostIcon postIcon : postIcons) {
				batch.add(postIcon.getBatch());
				AppLog.d("inserting:" + postIcon);
			}
			for (Post post : posts) {
				batch.add(post.getBatch());
			}
			for (Kiosk kiosk : kiosks) {
				batch.add(kiosk.getBatch());
			}
			// loyalty has no default list, so a response without that key leaves it null.
			if ( loyalty != null ) {
				for (Loyalty loyalt : loyalty) {
					batch.add(loyalt.getBatch());
				}
			}
			
			batch.add(new Timestamp(updateTimestamp, Api.WS_GET_CORE_DATA)
					.getInsertBatch());

			// Everything goes in one applyBatch call; any exception is printed and logged here and
			// not passed on, so callers get no failure result.
			context.getContentResolver().applyBatch(
					BaseDbModel.AUTHORITY, batch);
		} catch (Exception e) {
			e.printStackTrace();
			AppLog.e(e);
		}
	}

	public void setUpdateTimestamp(long updateTimestamp) {
		this.updateTimestamp = updateTimestamp;
	}
	
	public void setFullRefresh(int fullRefresh) {
		this.fullRefresh = fullRefresh;
	}

	@Override
	public String toString() {
		return "CoreData{" +
				"updateTimestamp=" + updateTimestamp +
				", fullRefresh=" + fullRefresh +
				", loyalty=" + loyalty +
				", loyaltyAvailable=" + loyaltyAvailable +
				'}';
	}
}
