/*
 * Shows a stickers loyalty program's entry screen with a login button and a register button. The
 * loyalty comes from the fragment arguments through BundleHolder and is read in both onCreate and
 * onActivityCreated. Login opens LoginActivity flagged as a stickers login, with the loyalty id
 * and the loyalty itself wrapped in a new bundle. Register opens ProfileActivity with no extras.
 * The loyalty also extends the screen name when present.
 */
package lt.cyvania.narvesen.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import lt.cyvania.narvesen.R;
import lt.cyvania.narvesen.bundle.BundleHolder;
import lt.cyvania.narvesen.model.StickersLoyalty;
import lt.cyvania.narvesen.ui.activities.LoginActivity;
import lt.cyvania.narvesen.ui.activities.ProfileActivity;

public class LoginStickersFragment extends BaseFragment implements View.OnClickListener {
	public static final String TAG = "LoginStickersFragment";
	private Button registerButton;
	private Button loginButton;
	private StickersLoyalty stickersLoyalty;
	/**
	 * Holds the arguments Bundle most recently read by processArgs.
	 */
	private Bundle bundle;

	public static LoginStickersFragment instance() {
		LoginStickersFragment fragment = new LoginStickersFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		processArgs();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_login_stickers, container, false);
		registerButton = (Button) v.findViewById(R.id.button_register_stickers);
		loginButton = (Button) v.findViewById(R.id.button_login_stickers);
		registerButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Repeats the read done in onCreate, so stickersLoyalty is set again from the arguments
		// before any button can be tapped.
		processArgs();
	}

	/**
	 * Unpacks the loyalty from the arguments with BundleHolder; getScreenName copes with a null
	 * result, but the login click does not.
	 */
	private void processArgs() {
		this.bundle = getArguments();
		BundleHolder bundleHolder = new BundleHolder(bundle);
		stickersLoyalty = bundleHolder.getStickerLoyalty();
	}

	@Override
	protected String getScreenName() {
		// With loyalty id 7 named "X" this yields the screen string followed by ": 7 (X)"; with no
		// loyalty only the screen string is returned.
		return "" + getString(R.string.screen_login_stickers) + (stickersLoyalty == null ? "" : (": " + stickersLoyalty.getLoyaltyId() + " (" + stickersLoyalty.getLoyaltyName() + ")"));
	}

	@Override
	public String tag() {
		return TAG;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_login_stickers:
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			intent.putExtra(LoginActivity.STICKERS_LOGIN, true);
			// Dereferences stickersLoyalty, so the arguments must carry a loyalty before login is
			// tapped.
			intent.putExtra(LoginActivity.STICKERS_LOGIN_OPEN_ID, stickersLoyalty.getLoyaltyId());
			BundleHolder bundleHolder = new BundleHolder();
			bundleHolder.setStickerLoyalty(stickersLoyalty);
			// The loyalty travels as a nested bundle under LOYALTY_TAG, the same shape
			// PostsListFragment builds for StickersActivity.
			intent.putExtra(StickersLoyalty.LOYALTY_TAG, bundleHolder.getBundle());
			startActivity(intent);
			break;
		case R.id.button_register_stickers:
			Intent intent1 = new Intent(getActivity(), ProfileActivity.class);
			startActivity(intent1);
			break;
		}
	}
}
