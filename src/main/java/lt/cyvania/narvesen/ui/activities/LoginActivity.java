/*
 * Signs the user in, either with email and password or through a Facebook session, and stores the
 * profile the server returns on app. Both paths end in succesfulLoginRequest, which reads boolean
 * extras from the launching intent to choose the next screen. The sticker destination first
 * fetches loyalties and packs them into a Bundle with indexed keys before starting
 * StickersActivity. The Facebook path runs through onSessionStateChange: the button shows the
 * progress dialog and calls onFbLogin, and the dialog is hidden when the server answers or the
 * session fails. Registration is started for result, so a successful registration closes this
 * screen as well.
 */
package lt.cyvania.narvesen.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.Session;
import com.facebook.SessionState;

import java.util.regex.Pattern;

import lt.cyvania.narvesen.R;
import lt.cyvania.narvesen.api.ApiError;
import lt.cyvania.narvesen.model.Prize;
import lt.cyvania.narvesen.model.StickersLoyalties;
import lt.cyvania.narvesen.model.StickersLoyalty;
import lt.cyvania.narvesen.model.UserProfile;

public class LoginActivity extends BaseActivity {

	/**
	 * Intent extra keys set by callers on the intent that opens this activity; STICKERS_LOGIN,
	 * STICKERS_DESCRIPTION_LOGIN and STICKERS_LOGIN_OPEN_ID are also written onto the intent sent
	 * to StickersActivity.
	 */
	public static final String STICKERS_LOGIN = "openStickersAfterLogin";
	public static final String LEFT_RIGHT_MENU_LOGIN = "openStickersAfterLeftRightMenuLogin";
	public static final String MUSIC_LOGIN = "openMusicActivityAfterLogin";
	public static final String STICKERS_DESCRIPTION_LOGIN = "openStickersDescriptionAfterLogin";
	public static final String STICKERS_LOGIN_OPEN_ID = "openStickersAfterLoginOpenId";
	/**
	 * Request code that onActivityResult matches to recognise the registration screen's result.
	 */
	private static final int ACTIVITY_FOR_RESULT_REGISTER = 22;

	private Button btnFb;
	private Button btnLogin;

	private EditText editTextEmail;
	private EditText editTextPassword;

	private TextView tvForgotPassword;
	private TextView tvRegister;

	/**
	 * Last Facebook login request sent to the server, assigned each time the session opens.
	 */
	private Request<?> loginFbRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		btnFb = (Button) findViewById(R.id.button_fb);
		btnLogin = (Button) findViewById(R.id.button_login);

		editTextEmail = (EditText) findViewById(R.id.editText_email);
		editTextPassword = (EditText) findViewById(R.id.editText_password);

		tvForgotPassword = (TextView) findViewById(R.id.textView_forgot_password);
		tvRegister = (TextView) findViewById(R.id.textView_register);

		btnFb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is shown before the session flow starts; onSessionStateChange hides
				// it on a server response, a server error or CLOSED_LOGIN_FAILED.
				showProgressDialog();
				onFbLogin();
			}
		});

		tvForgotPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, RemindPassword.class);
				startActivity(intent);
			}
		});

		tvRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, ProfileActivity.class);
				// Started for result so that onActivityResult can finish this screen when
				// registration returns RESULT_OK.
				startActivityForResult(intent, ACTIVITY_FOR_RESULT_REGISTER);
			}
		});

		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	@Override
	protected void onSessionStateChange(Session session, SessionState state, Exception exception) {
		super.onSessionStateChange(session, state, exception);
		// An opened session carries a Facebook access token; that token is sent to the server,
		// which replies with the app's own user profile.
		if (state.isOpened()) {
			UserProfile userFbProfile = new UserProfile(LoginActivity.this);
			userFbProfile.setToken(session.getAccessToken());
			loginFbRequest = api.loginFb(userFbProfile, new Response.Listener<UserProfile>() {
				@Override
				public void onResponse(UserProfile userProfile) {
					hideProgressDialog();
					// The profile type records how the user signed in: FACEBOOK here, NATIVE in
					// login.
					userProfile.setProfileType(UserProfile.FACEBOOK);
					app.setUserProfile(userProfile);
					succesfulLoginRequest();
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					hideProgressDialog();
					ApiError.onError(LoginActivity.this, error);
				}
			});
		} else if (state == SessionState.CLOSED_LOGIN_FAILED) {
			// States other than opened and CLOSED_LOGIN_FAILED fall through both branches, so the
			// progress dialog stays up while the session is still changing.
			exception.printStackTrace();
			Toast.makeText(this, R.string.error_fb_login_failed, Toast.LENGTH_SHORT).show();
			hideProgressDialog();
		}
	}

	/**
	 * Checks run in a fixed order, so music wins over the menu flag, which wins over
	 * STICKERS_LOGIN, which goes back to the sticker card through successStickers after fetching
	 * loyalties. With no flag set it falls through to MainActivity.
	 */
	private void succesfulLoginRequest() {
		Intent intent = getIntent();

		boolean isStickersRequest = intent.getBooleanExtra(STICKERS_LOGIN, false);
		boolean isLeftRightMenuStickersRequest = intent.getBooleanExtra(LEFT_RIGHT_MENU_LOGIN, false);
		boolean isMusicRequest = intent.getBooleanExtra(MUSIC_LOGIN, false);

		// Example: an intent with both MUSIC_LOGIN and STICKERS_LOGIN set to true opens only
		// MusicActivity, and the sticker flags are ignored.
		if (isMusicRequest) {
			successMusic();
		} else if (isLeftRightMenuStickersRequest) {
			successStickersFromLeftRightMenu();
			Log.e("Login", "stickersfromleftrightmenu");
		} else if (isStickersRequest) {
			successStickers();
			Log.e("Login", "stickersrequest");
		} else {
			success();
			Log.e("Login", "stickers");
		}

	}

	/**
	 * Validates the input locally before any network call. Each failed check adds one line under
	 * the error header, so a bad email together with an empty password gives one toast with two
	 * messages and sends no request.
	 */
	private void login() {
		String email = editTextEmail.getText().toString();
		String password = editTextPassword.getText().toString();
		StringBuilder error = new StringBuilder(getString(R.string.error_header));

		int err = 0;
		// Pattern.matches requires the whole string to match Android's email pattern, so an
		// address with leading or trailing spaces fails.
		if (!Pattern.matches(Patterns.EMAIL_ADDRESS.pattern(), email)) {
			error.append("\n").append(getString(R.string.error_bad_email));
			err++;
		}
		// Only emptiness is checked here; a password made of spaces passes and is sent to the
		// server.
		if (TextUtils.isEmpty(password)) {
			error.append("\n").append(getString(R.string.error_bad_password));
			err++;
		}

		if (err > 0) {
			Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
		} else {

			UserProfile userProfile = new UserProfile(LoginActivity.this);
			userProfile.setUserPassword(password);
			userProfile.setUserEmail(email);
			showProgressDialog();

			// On success, the profile the server returns is stored on app, not the one built from
			// the form.
			api.login(userProfile, new Response.Listener<UserProfile>() {
				@Override
				public void onResponse(UserProfile userProfileResponse) {
					hideProgressDialog();
					userProfileResponse.setProfileType(UserProfile.NATIVE);
					app.setUserProfile(userProfileResponse);
					succesfulLoginRequest();
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					hideProgressDialog();
					ApiError.onError(LoginActivity.this, error);
				}
			});

		}
	}

	/**
	 * CLEAR_TOP together with SINGLE_TOP reuses a MainActivity already in the task instead of
	 * stacking a new one, and the extra switches it to the stickers menu.
	 */
	private void successStickersFromLeftRightMenu() {
		Intent intent = new Intent(LoginActivity.this, MainActivity.class);
		intent.putExtra(MainActivity.STICKERS_MENU_ACTIVE, true);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * Forwards the sticker id (-1 when absent) and the description flag to StickersActivity, after
	 * loyalties are fetched. CLEAR_TOP replaces the card the login was started from.
	 */
	private void successStickers() {
		Intent passedIntent = getIntent();
		int id = passedIntent.getIntExtra(STICKERS_LOGIN_OPEN_ID, -1);
		boolean isFromDescription = passedIntent.getBooleanExtra(STICKERS_DESCRIPTION_LOGIN, false);
		// Bundle of loyalties the caller passed in, or null if it passed none; it is used only as
		// the fallback when the fetch in getLoyalties fails.
		Bundle bundle = passedIntent.getBundleExtra(StickersLoyalty.LOYALTY_TAG);
		Intent intent = new Intent(LoginActivity.this, StickersActivity.class);
		intent.putExtra(STICKERS_LOGIN, true);
		intent.putExtra(STICKERS_DESCRIPTION_LOGIN, isFromDescription);
		intent.putExtra(STICKERS_LOGIN_OPEN_ID, id);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		getLoyalties(intent, bundle);
	}

	/**
	 * Fetches the stored user's loyalties and flattens each one into primitive Bundle values keyed
	 * by tag plus index, so the data can travel as an intent extra. LOYALTY_SIZE holds the count
	 * n, and the entries use indexes 0 to n-1.
	 */
	private void getLoyalties(final Intent intent, final Bundle oldBundle) {
		UserProfile userProfile = app.getUserProfile();
		api.getLoyalties(userProfile, new Response.Listener<StickersLoyalties>() {
			@Override
			public void onResponse(StickersLoyalties response) {
				Log.e("StickersLoyalty resp.>>", "success");
				Bundle bundle = new Bundle();
				bundle.putInt(StickersLoyalty.LOYALTY_SIZE, response.getResult().size());
				for (int i = 0; i < response.getResult().size(); i++) {
					StickersLoyalty stickersLoyalty = response.getResult().get(i);
					bundle.putInt(StickersLoyalty.LOYALTY_ID_TAG + i, stickersLoyalty.getLoyaltyId());
					bundle.putString(StickersLoyalty.LOYALTY_NAME_TAG + i, stickersLoyalty.getLoyaltyName());
					bundle.putString(StickersLoyalty.LOYALTY_IMAGE_URL_TAG + i, stickersLoyalty.getImageUrl());
					bundle.putInt(StickersLoyalty.LOYALTY_MAX_POINTS_TAG + i, stickersLoyalty.getMaxPoints());
					bundle.putInt(StickersLoyalty.LOYALTY_USER_POINTS_TAG + i, stickersLoyalty.getUserPoints());
					bundle.putString(StickersLoyalty.LOYALTY_COLLECT_END_DATE_TAG + i, stickersLoyalty.getCollectEndDate());
					bundle.putString(StickersLoyalty.LOYALTY_GET_PRIZE_END_DATE_TAG + i, stickersLoyalty.getGetPrizeEndDate());
					bundle.putString(StickersLoyalty.LOYALTY_QR_GET_POINTS_TAG + i, stickersLoyalty.getQrCodeGetPointsUrl());
					bundle.putString(StickersLoyalty.LOYALTY_DESCRIPTION_TAG + i, stickersLoyalty.getDescription());
					// Each loyalty stores its own prize count. Example: two loyalties, the first
					// with three prizes, give PRIZE_SIZE_TAG + "0" = 3 and prize keys with
					// suffixes "0_0" to "0_2".
					bundle.putInt(Prize.PRIZE_SIZE_TAG + i, stickersLoyalty.getPrizes().size());

					for (int j = 0; j < stickersLoyalty.getPrizes().size(); j++) {
						// String concatenation, not addition: i=1, j=2 gives PRIZE_ID_TAG + "1_2",
						// apart from i=12, j=2.
						bundle.putInt(Prize.PRIZE_ID_TAG + i + "_" + j, stickersLoyalty.getPrizes().get(j).getPrizeId());
						bundle.putString(Prize.PRIZE_IMAGE_URL_TAG + i + "_" + j, stickersLoyalty.getPrizes().get(j).getPrizeImageUrl());
						bundle.putInt(Prize.PRIZE_VALUE_TAG + i + "_" + j, stickersLoyalty.getPrizes().get(j).getPrizeValue());
						bundle.putString(Prize.PRIZE_NAME_TAG + i + "_" + j, stickersLoyalty.getPrizes().get(j).getPrizeName());
					}
				}
				// Stored under LOYALTY_TAG, the same key the caller's bundle was read from; finish
				// then removes the login screen from the back stack.
				intent.putExtra(StickersLoyalty.LOYALTY_TAG, bundle);
				startActivity(intent);
				finish();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("StickersLoyalty resp.>>", "fail");
				// A failed fetch still opens the next screen so the user is not left on the login
				// screen. It opens the card the login was started from, from the kept bundle.
				intent.removeExtra(STICKERS_LOGIN);
				intent.putExtra(StickersLoyalty.LOYALTY_TAG, oldBundle);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * Copies the file URL, file name and post id from the launching intent so MusicActivity
	 * receives what the caller asked for before login; a missing post id is passed on as -1.
	 */
	private void successMusic() {
		Intent intent = new Intent(LoginActivity.this, MusicActivity.class);

		Intent passedIntent = getIntent();
		intent.putExtra(MusicActivity.FILE_URL, passedIntent.getStringExtra(MusicActivity.FILE_URL));
		intent.putExtra(MusicActivity.FILE_NAME, passedIntent.getStringExtra(MusicActivity.FILE_NAME));
		intent.putExtra(MusicActivity.POST_ID, passedIntent.getIntExtra(MusicActivity.POST_ID, -1));
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}

	private void success() {
		Intent intent = new Intent(LoginActivity.this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from registration closes this screen; a cancel or any other result leaves
		// the user on the login form.
		switch (requestCode) {
			case ACTIVITY_FOR_RESULT_REGISTER:
				switch (resultCode) {
					case RESULT_OK:
						finish();
						break;
				}
				break;
		}
	}

	@Override
	protected void setupActionBar(ImageButton abLeft, ImageView abLogo, ImageButton abToRight, ImageButton abRight, TextView abNumber) {
		// The left action-bar button becomes a back arrow that closes the screen without logging
		// in.
		abLeft.setImageResource(R.drawable.ic_back_arrow);
		abLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_login;
	}

	@Override
	protected String getScreenName() {
		return "" + getResources().getString(R.string.screen_login);
	}

}
