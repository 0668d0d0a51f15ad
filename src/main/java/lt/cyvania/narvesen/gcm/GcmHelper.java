package lt.cyvania.narvesen.gcm;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import lt.cyvania.narvesen.App;
import lt.cyvania.utils.AppLog;

/**
 * Obtains a GCM registration id on construction. It reuses the stored id unless none is stored or
 * it was saved under a different app version code.
 */
public class GcmHelper {

	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	private GoogleCloudMessaging gcm;

	private final App app;

	private String gcmRegId;

	private final Context mContext;

	public GcmHelper(final Context context) {
		gcm = GoogleCloudMessaging.getInstance(context);
		app = App.instance();
		mContext = context;

		// GCM registration ID.
		gcmRegId = getRegistrationId();

		// An empty id means nothing was stored or the version code changed. Either case starts a
		// fresh registration.
		if (gcmRegId.isEmpty())
			registerInBackground();

	}

	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration id and app version code in the application's
	 * settings.
	 */
	private void registerInBackground() {
		// gcm.register does network I/O, so it runs off the calling thread. The constructor
		// returns before gcmRegId is filled in.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(mContext);
					}
					gcmRegId = gcm.register(SENDER_ID);

					Log.e("", "Device registered, registration ID=" + gcmRegId);
					AppLog.d("Device registered, registration ID=" + gcmRegId);
					// The id and the version code are stored together, because getRegistrationId
					// compares that version on the next start.
					app.setGcmRegId(gcmRegId);
					app.setGcmRegAppVersion(getAppVersion(mContext));

					registerToBackend(gcmRegId);

				} catch (IOException ex) {
					ex.printStackTrace();
					AppLog.e(ex);
				}
				return null;
			}
		}.execute();
	}

	/**
	 * Sends the registration id to the backend. Not implemented.
	 */
	public void registerToBackend(String gcmRegId) {
		throw new UnsupportedOperationException("Need implement this method");
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Gets the current registration id for application on GCM service.
	 * <p>
	 * If result is empty, the registration has failed.
	 * 
	 * @return registration id, or empty string if the registration is not
	 *         complete.
	 */
	private String getRegistrationId() {
		String registrationId = app.getGcmRegId();
		if (registrationId.isEmpty()) {
			AppLog.d("Registration not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = app.getGcmRegAppVersion();
		// The version code comes from the PackageManager on every check. A stored id survives only
		// while the installed version matches.
		int currentVersion = getAppVersion(mContext);
		if (registeredVersion != currentVersion) {
			AppLog.d("App version changed.");
			return "";
		}
		return registrationId;
	}

	public void unregisterGcmClient() {
		try {
			gcm.unregister();
		} catch (IOException e) {
			e.printStackTrace();
			AppLog.e(e);
		}
	}

}
