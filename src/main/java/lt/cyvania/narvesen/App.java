/*
 * Application subclass that holds state for the whole process: a static self reference, the single
 * Api client, and a SettingsHelper over one preferences file. Each getter and setter below reads
 * or writes one key in that file, and every setter saves at once, so a value persists without a
 * separate commit step. instance(), getApi() and the settings methods all rely on fields set in
 * onCreate, so they cannot be used before it has run. Analytics trackers are created on first
 * request and cached per enum key.
 */
package lt.cyvania.narvesen;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import lt.cyvania.narvesen.api.Api;
import lt.cyvania.narvesen.helpers.SettingsHelper;
import lt.cyvania.narvesen.model.UserProfile;

public class App extends Application {
    private static App instance;

	/**
	 * Enum used to identify the tracker that needs to be used for tracking.
	 */
	public enum TrackerName {
        APP_TRACKER, // Tracker used only in this app.
	}

    public static App instance() {
        return instance;
    }

    /**
     * Cache shared by every caller of getTracker; only that method's class-level lock guards it.
     */
    private static HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();

    private Api api;
    private String PREF_FILE_NAME ="narvesen.xml";
    private String PREF_USER_PROFILE ="user_profile";
    private String PREF_LOYALTY_AVAILABLE="loyalty_available";
    private static final String PREF_SMS = "sms";
    private static final String PREF_EMAIL = "email";
    private static final String PREF_PUSH = "push";
    private static final String GCM_REG_APP_VERSION = "gcm_reg_app_version";

    private static final String GCM_REG_ID = "gcm_reg_id";

    public Api getApi() {
        return api;
    }

    private SettingsHelper settings;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before Api.from, because the Api constructor reads App.instance() and would
        // otherwise get null.
        instance = this;
        api = Api.from(this);
        settings=new SettingsHelper(this, PREF_FILE_NAME);
    }

    public boolean isSmsAvailable() {
        return settings.getBooleanValue(PREF_SMS);
    }

    public boolean isEmailAvailable() {
        return settings.getBooleanValue(PREF_EMAIL);
    }

    public boolean isPushAvailable() {
        // Push defaults to on when the key was never stored, unlike the sms and email reads, which
        // pass no default.
        return settings.getBooleanValue(PREF_PUSH, true);
    }

    public void setPushAvailable(boolean available) {
        settings.setValue(PREF_PUSH, available).save();
    }

    public void setEmailAvailable(boolean available) {
        settings.setValue(PREF_EMAIL, available).save();
    }

    public void setSmsAvailable(boolean available) {
        settings.setValue(PREF_SMS, available).save();
    }
    public UserProfile getUserProfile() {
        String json = settings.getStringValue(PREF_USER_PROFILE);
        UserProfile profile = UserProfile.fromJson(json);
        // Falls back to a fresh profile when UserProfile.fromJson returns null, so callers always
        // get an object.
        return profile == null ? new UserProfile(this) : profile;
    }

    public void setUserProfile(UserProfile userProfile) {
        // Blanks the password on the passed object itself before it is serialized, so the saved
        // JSON never holds it; the caller's profile loses its password too.
        userProfile.setUserPassword("");
        String json = UserProfile.toJson(userProfile);
        settings.setValue(PREF_USER_PROFILE, json).save();
    }

    public void clearUserProfile() {
        // Overwrites the stored JSON with null rather than removing the key.
        settings.setValue(PREF_USER_PROFILE, null).save();
    }
    public void setLoyaltyAvailable(boolean available) {
        settings.setValue(PREF_LOYALTY_AVAILABLE, available).save();
    }

    public boolean isLoyaltyAvailable() {
        return settings.getBooleanValue(PREF_LOYALTY_AVAILABLE,false);
    }

    public String getGcmRegId() {
        return settings.getStringValue(GCM_REG_ID);
    }

    public void setGcmRegId(String regId) {
        settings.setValue(GCM_REG_ID, regId).save();
    }

    public int getGcmRegAppVersion() {
        return settings.getIntValue(GCM_REG_APP_VERSION);
    }

    public void setGcmRegAppVersion(int appVersion) {
        settings.setValue(GCM_REG_APP_VERSION, appVersion).save();
    }

    /**
     * Builds the tracker on first request for a key and caches it, null included, so later calls
     * return the same object; synchronized so two threads cannot both create one.
     */
    synchronized public static Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(instance());
            Tracker tracker = null;
            if (trackerId == TrackerName.APP_TRACKER) {
                tracker = analytics.newTracker(R.xml.analytics_app_tracker);
            }
            mTrackers.put(trackerId, tracker);
        }
        return mTrackers.get(trackerId);
    }
}
