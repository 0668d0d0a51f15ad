/*
 * One form serves both registration and profile editing, and the mode depends on whether the
 * intent extras carry an existing profile. onResume calls updateUi, which sets the hints and
 * button text and, in edit mode, fills the fields from that profile. A click on the button
 * validates the email and password, builds a UserProfile from the fields and sends it with
 * api.createUser or api.updateUser. A successful response stores the profile in app and returns to
 * MainActivity with RESULT_OK. The pending request is kept in a field so onPause can cancel it.
 */
package lt.cyvania.narvesen.ui.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.regex.Pattern;

import lt.cyvania.narvesen.R;
import lt.cyvania.narvesen.api.ApiError;
import lt.cyvania.narvesen.bundle.BundleHolder;
import lt.cyvania.narvesen.factory.DialogFactory;
import lt.cyvania.narvesen.model.UserProfile;

public class ProfileActivity extends BaseActivity {

    private AutoCompleteTextView autocompleteTvCity;
    private Button btnRegister;
    /**
     * The last request sent, kept so that onPause can cancel it.
     */
    private Request<?> request;
    private RadioButton radioBtnFemale;
    private RadioButton radioBtnMale;
    private TextView tvPolicy;
    private TextView tvDateOfBirth;
    /**
     * Null means register mode; it is set only from the intent extras in onCreate.
     */
    private UserProfile mOldUserProfile;
    private EditText editTextPasswordOld;
    private EditText editTextName;
    private EditText editTextEmail;
    private EditText editTextPasswordNew;
    private EditText editTextPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            BundleHolder bundleHolder = new BundleHolder(bundle);
            mOldUserProfile = bundleHolder.getUserProfile();
        }
        editTextEmail = (EditText) findViewById(R.id.editText_email);
        editTextPasswordNew = (EditText) findViewById(R.id.editText_password_new);
        editTextPasswordOld = (EditText) findViewById(R.id.editText_password_old);
        editTextName = (EditText) findViewById(R.id.editText_name);
        radioBtnMale = (RadioButton) findViewById(R.id.radioButton_male);
        radioBtnFemale = (RadioButton) findViewById(R.id.radioButton_female);
        autocompleteTvCity = (AutoCompleteTextView) findViewById(R.id.autocompleteTextView_city);
        editTextPhone = (EditText) findViewById(R.id.editText_phone_nr);
        btnRegister = (Button) findViewById(R.id.button_register);
        tvPolicy = (TextView) findViewById(R.id.textView_policy);
        tvDateOfBirth = (TextView) findViewById(R.id.textView_date_of_birth);

        // Not focusable, so a tap opens the date dialog instead of the keyboard.
        tvDateOfBirth.setFocusable(false);
        tvDateOfBirth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The current text is passed to the dialog as its starting date.
                DialogFactory.getDatePickerDialog(ProfileActivity.this, tvDateOfBirth.getText().toString(), new DatePickerDialog.OnDateSetListener() {
                    
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The picker's month is 0-based, hence the +1. For example, year 1990,
                        // month 0 and day 5 become "1990-01-05".
                        tvDateOfBirth.setText(year + "-" + String.format("%02d", monthOfYear + 1) + "-" + String.format("%02d", dayOfMonth));
                    }
                }).show();
            }
        });

        ArrayAdapter<CharSequence> autocompleteAdapter = ArrayAdapter.createFromResource(this, R.array.cities, android.R.layout.simple_dropdown_item_1line);
        autocompleteTvCity.setAdapter(autocompleteAdapter);
        // Suggestions from the cities array appear after the first typed character.
        autocompleteTvCity.setThreshold(1);
        autocompleteTvCity.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
              // A next action moves focus to the phone field. Returning false leaves the event
              // unconsumed, so default handling still runs.
              if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_FLAG_NAVIGATE_NEXT)
                editTextPhone.requestFocus();
                return false;
            }
        });
        
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same button registers when no existing profile was passed and updates
                // otherwise.
                if (mOldUserProfile == null) {
                    register();
                } else {
                    updateProfile();
                }
            }
        });

        tvPolicy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileActivity.this, PolicyActivity.class);
                startActivity(intent);
            }
        });
    }

    private void updateProfile() {
        if (!isValid()) return;
        showProgressDialog();
        // The profile is built from the field values only after validation has passed.
        final UserProfile userProfile = getUserProfile();
        request = api.updateUser(userProfile, new Response.Listener<String>() {

            @Override
            public void onResponse(String result) {
                hideProgressDialog();
                Toast.makeText(ProfileActivity.this, getString(R.string.login_update_profile_success), Toast.LENGTH_SHORT).show();
                // Both the update and register paths mark the stored profile as native before
                // saving it in app.
                userProfile.setProfileType(UserProfile.NATIVE);
                app.setUserProfile(userProfile);
                success();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On error, ApiError reports the failure and the dialog is hidden; the form stays
                // open with its input.
                ApiError.onError(ProfileActivity.this, error);
                hideProgressDialog();
            }
        });

    }

    /**
     * Collects every error into one toast. The email must match Patterns.EMAIL_ADDRESS as a whole
     * string, and the new password must be non-empty when registering; an edit may keep the old one.
     */
    private boolean isValid() {
        boolean valid = false;
        String email = editTextEmail.getText().toString();
        String password = editTextPasswordNew.getText().toString();
        StringBuilder error = new StringBuilder(getString(R.string.error_header));
        int err = 0;

        if (!Pattern.matches(Patterns.EMAIL_ADDRESS.pattern(), email)) {
            error.append("\n" + getString(R.string.error_bad_email));
            err++;
        }
        if (mOldUserProfile == null && TextUtils.isEmpty(password)) {
            error.append("\n" + getString(R.string.error_bad_password));
            err++;

        }
        // For example, a bad email with an empty password while registering gives the header plus
        // two error lines in one toast, and the method returns false.
        if (err > 0) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        } else {
            valid = true;
        }

        return valid;
    }

    /**
     * Reads every field as typed. Sex is 0 when neither radio button is checked, 1 for male and 2
     * for female, the same codes that updateUi reads back.
     */
    private UserProfile getUserProfile() {
        final String email = editTextEmail.getText().toString();
        final String password = editTextPasswordNew.getText().toString();
        final String passwordOld = editTextPasswordOld.getText().toString();
        final String name = editTextName.getText().toString();
        final String city = autocompleteTvCity.getText().toString();
        final String phoneNr = editTextPhone.getText().toString();
        final String dateOfBirth = tvDateOfBirth.getText().toString();
        int sex = 0;
        if (radioBtnMale.isChecked()) {
            sex = 1;
        } else if (radioBtnFemale.isChecked()) {
            sex = 2;
        }

        UserProfile userProfile = new UserProfile(this, name, email, phoneNr, password, passwordOld, city, sex, dateOfBirth);
        // In edit mode, the token of the existing profile is copied onto the new one; when
        // registering, the token comes from the server's response instead.
        if (mOldUserProfile != null)
            userProfile.setToken(mOldUserProfile.getToken());
        return userProfile;

    }

    private void register() {

        if (isValid()) {
            showProgressDialog();

            final UserProfile userProfile = getUserProfile();

            request = api.createUser(userProfile, new Response.Listener<UserProfile>() {
                @Override
                public void onResponse(UserProfile userProfileResult) {
                    hideProgressDialog();
                    Toast.makeText(ProfileActivity.this, getString(R.string.login_create_user_success), Toast.LENGTH_SHORT).show();
                    // Only the token is taken from the server's result; the other values stay as
                    // typed on the form.
                    userProfile.setToken(userProfileResult.getToken());
                    userProfile.setProfileType(UserProfile.NATIVE);
                    app.setUserProfile(userProfile);
                    success();
                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    ApiError.onError(ProfileActivity.this, error);
                    hideProgressDialog();
                }
            });
        }
    }

    private void success() {
        Intent intent = new Intent(ProfileActivity.this, MainActivity.class);
        // If MainActivity is already in the task, the activities above it are finished and that
        // instance receives the intent instead of a new one being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // A caller that started this screen for a result receives RESULT_OK before the screen
        // closes.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so in edit mode the fields are refilled from the stored profile
        // each time the screen returns.
        updateUi();
    }

    private void updateUi() {
        if (mOldUserProfile == null) {
            editTextPasswordOld.setVisibility(View.GONE);
            editTextPasswordNew.setHint(R.string.register_hint_password);
            btnRegister.setText(R.string.btn_register);
        } else {
            editTextPasswordOld.setVisibility(View.VISIBLE);
            editTextPasswordNew.setHint(R.string.register_hint_password_new);
            btnRegister.setText(R.string.btn_update);
            editTextEmail.setText(mOldUserProfile.getUserEmail());
            editTextName.setText(mOldUserProfile.getUserName());
            autocompleteTvCity.setText(mOldUserProfile.getUserCity());
            editTextPhone.setText(mOldUserProfile.getUserMobilePhone());
            tvDateOfBirth.setText(mOldUserProfile.getUserBirthDate());
            // Any other sex value leaves both radio buttons unchanged.
            switch (mOldUserProfile.getUserSex()) {
                case 1:
                    radioBtnMale.setChecked(true);
                    break;
                case 2:
                    radioBtnFemale.setChecked(true);
                    break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A cancelled Volley request delivers neither response nor error, so no callback touches
        // this screen after it pauses, and its dialog is taken down here.
        if(request!=null)
            request.cancel();
        hideProgressDialog();
    }

    @Override
    protected void setupActionBar(ImageButton abLeft, ImageView abLogo, ImageButton abToRight, ImageButton abRight,
            TextView abNumber) {
        abLeft.setImageResource(R.drawable.ic_back_arrow);
        abLeft.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Leaving through the back arrow reports RESULT_CANCELED to the caller.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_profile;
    }

    @Override
    protected String getScreenName() {
        return "" + getResources().getString(R.string.screen_profile);
    }

}
