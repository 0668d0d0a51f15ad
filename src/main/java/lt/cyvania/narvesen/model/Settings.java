/*
 * Collects the device id and the current communication channel flags when constructed, and
 * serializes them to JSON for sending.
 */
package lt.cyvania.narvesen.model;

import android.content.Context;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import lt.cyvania.narvesen.helpers.UidHelper;

public class Settings {

	@Expose
	private String deviceId;
	@Expose
	private int os = 1;
	@Expose
	private UserCommunicationChannel userCommunicationChannel;

	public Settings(Context context) {
		this.deviceId = UidHelper.getAndroidId(context);
		this.userCommunicationChannel = new UserCommunicationChannel();
    }

	public static String toJson(Settings settings) {
		Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
				.excludeFieldsWithoutExposeAnnotation()
				.create();
		Type type = new TypeToken<Settings>(){}.getType();

		String json = gson.toJson(settings, type);
		return json;
	}


}
