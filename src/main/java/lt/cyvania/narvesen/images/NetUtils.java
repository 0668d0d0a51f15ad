/*
 * Builds a package/versionName identifier for use as a user agent, with version "0" when the
 * package lookup fails.
 */
package lt.cyvania.narvesen.images;

import android.content.Context;
import android.content.pm.PackageManager;

public class NetUtils {

	/**
	 * The app's package and version, e.g. "lt.cyvania.narvesen/1.0".
	 */
	public static String getUserAgent(Context context) {
		String version = "0";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// keeps "0"
		}
		return context.getPackageName() + "/" + version;
	}
}
