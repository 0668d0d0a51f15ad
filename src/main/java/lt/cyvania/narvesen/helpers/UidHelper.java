package lt.cyvania.narvesen.helpers;

import android.content.Context;
import android.provider.Settings;

/**
 * The device's Android id, used as the device id in profiles and settings.
 */
public class UidHelper {

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
