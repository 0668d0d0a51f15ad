/*
 * Lets the user log in or out, open profile editing, and choose which message channels (SMS,
 * email, push) are enabled. The channel flags live on app. updateUi loads them on every resume,
 * saveUi writes them back on every pause, and setSettingsIfNeeded sends settings to the API only
 * if a box was toggled since the last resume. Login state comes from the hosting BaseActivity,
 * which must also implement OnLoginChangeListener so logout can notify it.
 */
package lt.cyvania.narvesen.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import lt.cyvania.narvesen.R;
import lt.cyvania.narvesen.bundle.BundleHolder;
import lt.cyvania.narvesen.interfaces.OnLoginChangeListener;
import lt.cyvania.narvesen.model.Loyalty;
import lt.cyvania.narvesen.model.UserProfile;
import lt.cyvania.narvesen.ui.activities.BaseActivity;
import lt.cyvania.narvesen.ui.activities.LoginActivity;
import lt.cyvania.narvesen.ui.activities.ProfileActivity;

import org.json.JSONObject;

public class SettingsFragment extends BaseFragment
{
	public static final String TAG = "SettingsFragment";
	private TextView tvLoggedInAs;
	private CheckedTextView tvSms, tvEmail, tvPush;
	private View containerLogin, containerLogout, containerLogged, containerEditProfile;
	/**
	 * Set by any checkbox toggle and cleared on each resume, so it marks changes made during one
	 * visible period.
	 */
	private boolean isSyncNeeded = false;

	@Override
	public String tag()
	{
		return TAG;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_settings, container, false);
		containerLogged = v.findViewById(R.id.container_logged_in_as);

		containerEditProfile = v.findViewById(R.id.container_edit_profile);
		containerLogin = v.findViewById(R.id.container_login);
		containerLogout = v.findViewById(R.id.container_logout);
		tvLoggedInAs = (TextView) v.findViewById(R.id.textVIew_logged_in_as);
		tvSms = (CheckedTextView) v.findViewById(R.id.textView_sms);
		tvEmail = (CheckedTextView) v.findViewById(R.id.textView_email);
		tvPush = (CheckedTextView) v.findViewById(R.id.textView_push);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		tvSms.setOnClickListener(mMessageSelectionListener);
		tvEmail.setOnClickListener(mMessageSelectionListener);
		tvPush.setOnClickListener(mMessageSelectionListener);
		containerLogout.setOnClickListener(logoutListener);
		containerLogin.setOnClickListener(loginListener);
		containerEditProfile.setOnClickListener(editProfileListener);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Cleared before updateUi reloads the boxes from app. Reloading calls setChecked, not the
		// click listener, so it does not mark a change.
		isSyncNeeded = false;
		updateUi();
	}

	@Override
	protected String getScreenName()
	{
		return getString(R.string.screen_settings);
	}

	/**
	 * One listener serves all three channels. The toggle only changes the view; the flags reach
	 * app in saveUi on pause.
	 */
	private View.OnClickListener mMessageSelectionListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			((Checkable) v).toggle();
			isSyncNeeded = true;
		}
	};

	private View.OnClickListener loginListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			// The false flag tells LoginActivity this is the plain login and not the stickers
			// login flow.
			intent.putExtra(LoginActivity.STICKERS_LOGIN, false);
			startActivity(intent);
		}
	};

	private View.OnClickListener logoutListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// Clears the stored profile and the Facebook session before anything reads login
			// state. Then it removes the loyalty rows, notifies the activity and redraws as logged
			// out.
			app.clearUserProfile();
			((BaseActivity) getActivity()).onFbLogout();
			// delete loyalties from database
			new Thread(new Runnable(){

				@Override
				public void run()
				{
					// A null selection makes the provider delete every row under the loyalty URI.
					getActivity().getContentResolver().delete(Loyalty.CONTENT_URI, null, null);
				}
				
			}).run();
			((OnLoginChangeListener) getActivity()).onLoginChange();
			updateUi();
		}
	};

	private View.OnClickListener editProfileListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// The current profile is passed to ProfileActivity as a BundleHolder bundle in the
			// intent extras.
			UserProfile userProfile = app.getUserProfile();
			BundleHolder bundleHolder = new BundleHolder();
			bundleHolder.setUserProfile(userProfile);
			Intent intent = new Intent(getActivity(), ProfileActivity.class);
			intent.putExtras(bundleHolder.getBundle());
			startActivity(intent);
		}
	};

	@Override
	public void onPause()
	{
		super.onPause();
		// The flags are written to app first, then the API call is made only if a box was toggled.
		saveUi();
		setSettingsIfNeeded();
	}

	private void setSettingsIfNeeded()
	{
		if (isSyncNeeded)
		{
			// Both listeners ignore the result, and the flag is not cleared here. It is cleared on
			// the next resume.
			api.setSettings(new Response.Listener<JSONObject>()
			{

				@Override
				public void onResponse(JSONObject response)
				{
				}
			}, new Response.ErrorListener()
			{

				@Override
				public void onErrorResponse(VolleyError error)
				{
				}
			});
		}
	}

	private void saveUi()
	{
		app.setEmailAvailable(tvEmail.isChecked());
		app.setPushAvailable(tvPush.isChecked());
		app.setSmsAvailable(tvSms.isChecked());
	}

	private void updateUi()
	{
		// show/hide logged in container
		if (((BaseActivity) getActivity()).isUserLoggedIn())
		{
			UserProfile userProfile = app.getUserProfile();
			// Editing is shown only for a native profile and hidden for a Facebook one. Any other
			// profile type keeps the previous visibility.
			containerLogged.setVisibility(View.VISIBLE);
			// A Facebook profile hides editing and a native one shows it. Any other value keeps the
			// previous visibility.
			if (userProfile.getProfileType() == UserProfile.FACEBOOK)
			{
				containerEditProfile.setVisibility(View.GONE);
			}
			else if (userProfile.getProfileType() == UserProfile.NATIVE)
			{
				containerEditProfile.setVisibility(View.VISIBLE);
			}
			tvLoggedInAs.setText(userProfile.getUserEmail());
			containerLogout.setVisibility(View.VISIBLE);
			containerLogin.setVisibility(View.GONE);
		}
		else
		{
			containerLogin.setVisibility(View.VISIBLE);
			containerLogout.setVisibility(View.GONE);
			containerLogged.setVisibility(View.GONE);
			containerEditProfile.setVisibility(View.GONE);
		}

		// The boxes always show the values stored on app, so unsaved toggles from before a pause
		// are restored from what saveUi stored.
		tvEmail.setChecked(app.isEmailAvailable());
		tvPush.setChecked(app.isPushAvailable());
		tvSms.setChecked(app.isSmsAvailable());
	}
}
