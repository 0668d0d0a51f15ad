/*
 * Abstract base for the app's activities. onCreate inflates the subclass layout, looks up the
 * shared action-bar views, passes them to setupActionBar and applies the custom font. It also
 * creates the Facebook UiLifecycleHelper that every later lifecycle callback forwards to, and a
 * GcmHelper when Play Services is available. One analytics screen view is sent per instance, and a
 * single progress dialog is shown only while the activity is resumed.
 */
package lt.cyvania.narvesen.ui.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.Arrays;

import lt.cyvania.narvesen.App;
import lt.cyvania.narvesen.R;
import lt.cyvania.narvesen.api.Api;
import lt.cyvania.narvesen.gcm.GcmHelper;
import lt.cyvania.narvesen.images.MyImageLoader;
import lt.cyvania.narvesen.model.UserProfile;
import lt.cyvania.utils.AppFont;
import lt.cyvania.utils.AppLog;

import org.json.JSONObject;

public abstract class BaseActivity extends FragmentActivity {

	public ImageButton abRight;
	public ImageButton abToRight;
	private ImageButton abLeft;
	private ImageView abLogo;
	private TextView abNumber;

	/**
	 * Left null when the Play Services check fails, so subclasses must check it before use.
	 */
	protected GcmHelper gcmHelper;
	protected MyImageLoader imageLoader;
	protected App app;
	protected Api api;
	
	private ProgressDialog mProgressDialog;
	private boolean isRunning;
	
	// Facebook
	private String[] facebookPermissions = new String[] { "basic_info",
			"email", "user_birthday",
			"user_about_me", "user_location" };
	
	/**
	 * Shared by UiLifecycleHelper and the login requests, so every session change reaches
	 * onSessionStateChange.
	 */
	private Session.StatusCallback sessionCallback = new Session.StatusCallback() {
		public void call(Session session, SessionState state,
				Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};
	
	/**
	 * By default this only logs; subclasses override it to react to login or logout.
	 */
	protected void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		AppLog.d("Session:" + session + " state:" + state + " ex:" + exception);
	}

	/**
	 * A session that is neither opened nor closed is opened for reading with facebookPermissions.
	 * Otherwise openActiveSession creates a session and may show the login UI.
	 */
	public void onFbLogin() {
		Session session = Session.getActiveSession();
		if (!session.isOpened() && !session.isClosed()) {
			session.openForRead(new Session.OpenRequest(this)
					.setCallback(sessionCallback).setPermissions(
							Arrays.asList(facebookPermissions)));
		} else {
			Session.openActiveSession(this, true, sessionCallback);
		}
	}

	/**
	 * Clearing the token means the next login has to authorise again; an already closed session is
	 * left as it is.
	 */
	public void onFbLogout() {
		Session session = Session.getActiveSession();
		if (!session.isClosed()) {
			session.closeAndClearTokenInformation();
		}
	}

	/**
	 * An open Facebook session counts as logged in; otherwise the answer comes from the app's
	 * stored UserProfile.
	 */
	public boolean isUserLoggedIn() {
		boolean isLoggedIn = false;
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			isLoggedIn = true;
		} else {
			UserProfile user = app.getUserProfile();
			isLoggedIn = user.isLoggedIn();
		}
		return isLoggedIn;
	}
	
	/**
	 * Layout resource id; it must contain the action-bar view ids looked up in onCreate.
	 */
	protected abstract int getContentView();

	protected abstract void setupActionBar(ImageButton abLeft, ImageView abLogo, ImageButton abToRight, ImageButton abRight, TextView abNumber);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getContentView());

		app = App.instance();
		api = app.getApi();
		imageLoader = new MyImageLoader(this);

		// find ActionBar views;
		abLeft = (ImageButton) findViewById(R.id.imageButton_ab_left);
		abLogo = (ImageView) findViewById(R.id.imageView_ab_logo);
		abToRight = (ImageButton) findViewById(R.id.imageView_ab_toRight);
		abRight = (ImageButton) findViewById(R.id.imageView_ab_right);
		abNumber = (TextView) findViewById(R.id.textView_ab_number);

		// Subclasses set up icons and listeners here; a view is null if the layout lacks its id.
		setupActionBar(abLeft, abLogo, abToRight, abRight, abNumber);
		
		View rootView = findViewById(android.R.id.content);
		AppFont.setCustomFont(rootView, getAssets());
		
		
		// Facebook session lifecycle
		uiHelper = new UiLifecycleHelper(this, sessionCallback);
		// The helper has to receive onCreate before the pause, resume, stop and activity-result
		// calls forwarded to it.
		uiHelper.onCreate(savedInstanceState);
		
		// Check device for Play Services APK
		if (checkPlayServices()) {

			// When GCM has a registration id, the app settings are sent through the Api; the
			// response and any error are ignored.
			gcmHelper = new GcmHelper(this) {

				@Override
				public void registerToBackend(String gcmRegId) {

					api.setSettings(new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
						}

					});
				}
			};
		} else {
			AppLog.d("No valid Google Play Services APK found." );
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on each start, but isSent limits it to one hit per activity instance.
		sendScreenViewToAnalytics();
	}

	@Override
	protected void onStop() {
		super.onStop();
		uiHelper.onStop();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		uiHelper.onPause();
		// Image loading is paused while the activity is in the background and started again in
		// onResume.
		imageLoader.stopProcessingQueue();
		// isRunning blocks showing the progress dialog between onPause and onResume; hiding it
		// still works, so an answer that arrives meanwhile takes it down.
		isRunning = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		uiHelper.onResume();
		imageLoader.startProcessingQueue();
		isRunning = true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		uiHelper.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Lets the progress dialog show again when a new intent arrives.
		isRunning = true;
	}
	
	/**
	 * Does nothing unless the activity is resumed. One cancelable dialog is reused, and exceptions
	 * from showing it are logged rather than thrown.
	 */
	public void showProgressDialog() {
		if (!isRunning)
			return;
		try {
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setCancelable(true);
			}
			mProgressDialog.setMessage(getString(R.string.loading));
			mProgressDialog.show();
		} catch (Exception ex) {
			AppLog.e(ex);
		}
	}

	/**
	 * Does nothing if the dialog was never created, and exceptions are logged.
	 */
	public void hideProgressDialog() {
		try {
			if (mProgressDialog != null)
				mProgressDialog.cancel();
		} catch (Exception ex) {
			AppLog.e(ex);
		}
	}

	
	// Facebook for API
	private UiLifecycleHelper uiHelper;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwarding the result lets the Facebook helper finish a login started from this
		// activity.
		uiHelper.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	// Google Play Services for GCM 
	/**
	 * Check the device to make sure it has the Google Play Services APK. If it
	 * doesn't, display a dialog that allows users to download the APK from the
	 * Google Play Store or enable it in the device's system settings.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	/**
	 * Returns true only on SUCCESS. A recoverable error shows Google's resolution dialog with
	 * request code 9000; either way false is returned, so no GcmHelper is made this time.
	 */
	private boolean checkPlayServices() {
	int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
	if (resultCode != ConnectionResult.SUCCESS) {
	    if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
	        GooglePlayServicesUtil.getErrorDialog(resultCode, this,
	                PLAY_SERVICES_RESOLUTION_REQUEST).show();
	    } else {
	        AppLog.e( "This device is not supported." );
	    }
	    return false;
	}
	return true;
	}
	
	//GA
	private boolean isSent = false;
	
	/**
	 * If getScreenName returns null, nothing is sent and isSent stays false, so the next onStart
	 * tries again.
	 */
	private void sendScreenViewToAnalytics() {

		if (isSent) {
			Log.v(getClass().getSimpleName(), "event already sent ................................");
		} else {
			String screenName = getScreenName();

			if (screenName != null) {
				Tracker defaultTracker = App.getTracker(App.TrackerName.APP_TRACKER);
				defaultTracker.setScreenName(screenName);
				defaultTracker.send(new HitBuilders.AppViewBuilder().build());
				isSent = true;

				Log.v(getClass().getSimpleName(), "sent ============================== " + screenName);
			} else {
				Log.v(getClass().getSimpleName(), "screen name is null, will not sent event ");
			}
		}

	}
	
	/**
	 * Screen name for analytics; returning null sends no hit.
	 */
	protected abstract String getScreenName();

}
