/*
 * Wraps one named private SharedPreferences file. Getters open it lazily through init and return
 * 0, 0L, "", false or 0f for missing keys. Each setValue opens a shared editor lazily through edit
 * and returns this for chaining, and nothing is written until save applies that editor.
 */
package lt.cyvania.narvesen.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import lt.cyvania.utils.AppLog;

public class SettingsHelper {
	protected String mPreferenceKey;

	protected SharedPreferences mSettings = null;
	protected SharedPreferences.Editor mEditor = null;
	protected Context mContext = null;

	public SettingsHelper(final Context context, final String preferenceKey) {
		mContext = context;
		mPreferenceKey = preferenceKey;
	}

	/**
	 * If opening fails, the exception is only logged and mSettings stays null.
	 */
	protected void init() {
		try {
			if (mSettings == null) {
				mSettings = mContext.getSharedPreferences(mPreferenceKey, Context.MODE_PRIVATE);
			}
		} catch (Exception e) {
			AppLog.e(e);
		}
	}

	/**
	 * The editor is created once and reused, so values set across several calls accumulate until
	 * save.
	 */
	protected void edit() {
		init();
		try {
			if (mEditor == null) {
				mEditor = mSettings.edit();
			}
		} catch (Exception e) {
			AppLog.e(e);
		}
	}

	/**
	 * Without a prior setValue, mEditor is null and the resulting exception is only logged. The
	 * editor is kept after apply, so later setValue calls keep adding to it.
	 */
	public void save() {
		try {
			mEditor.apply();
		} catch (Exception e) {
			AppLog.e(e);
		}
	}

	public SettingsHelper setValue(String key, String value) {
		edit();
		mEditor.putString(key, value);
		return this;
	}

	public SettingsHelper setValue(String key, boolean value) {
		edit();
		mEditor.putBoolean(key, value);
		return this;
	}

	public SettingsHelper setValue(String key, long value) {
		edit();
		mEditor.putLong(key, value);
		return this;
	}

	public SettingsHelper setValue(String key, float value) {
		edit();
		mEditor.putFloat(key, value);
		return this;
	}

	public SettingsHelper setValue(String key, int value) {
		edit();
		mEditor.putInt(key, value);
		return this;
	}

	public int getIntValue(String key) {
		init();
		return mSettings.getInt(key, 0);
	}

	public long getLongValue(String key) {
		init();
		return mSettings.getLong(key, 0l);
	}

	public String getStringValue(String key) {
		init();
		return mSettings.getString(key, "");
	}

	public boolean getBooleanValue(String key) {
		init();
		return mSettings.getBoolean(key, false);
	}
	
	public boolean getBooleanValue(String key, boolean defaultVal) {
		init();
		return mSettings.getBoolean(key, defaultVal);
	}

	public float getFloatValue(String key) {
		init();
		// The 0l argument widens to a 0f default.
		return mSettings.getFloat(key, 0l);
	}

}
