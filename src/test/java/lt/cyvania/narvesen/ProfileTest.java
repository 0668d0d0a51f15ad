/*
 * Tests the profile screen both as registration and as profile editing. Registration checks the
 * form locally, then registers a unique new e-mail, stores a logged-in native profile and opens
 * the main screen; registering the same e-mail again is refused by the backend. The date picker,
 * city suggestions and policy link are exercised on the form. Editing opens from settings with the
 * stored profile filled in and saves a changed name without losing the token. A direct call to the
 * update API then shows that a malformed e-mail is rejected with its message.
 */
package lt.cyvania.narvesen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.VolleyError;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import lt.cyvania.narvesen.api.ApiError;
import lt.cyvania.narvesen.model.UserProfile;
import lt.cyvania.narvesen.ui.activities.MainActivity;
import lt.cyvania.narvesen.ui.activities.PolicyActivity;
import lt.cyvania.narvesen.ui.activities.ProfileActivity;

/** J10: registration and profile editing. */
public class ProfileTest extends AppTest {

    /**
     * Sets text through TextView, so the same helper serves edit fields and plain text views
     * alike.
     */
    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /**
     * Reads the text of any TextView subclass as a String.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void registersANewUserAndRefusesATakenEmail() throws Exception {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // With no stored profile the screen is in registration mode, and the old-password field is
        // hidden.
        assertEquals(View.GONE, profile.findViewById(R.id.editText_password_old).getVisibility());
        type(profile, R.id.editText_email, "naujas");
        profile.findViewById(R.id.button_register).performClick();
        assertEquals("Klaida:\nNeteisingas el. pašto adresas\nNeįvestas slaptažodis", ShadowToast.getTextOfLatestToast());

        // nanoTime makes the address unique on each run, so the backend has not seen it and
        // registration can succeed.
        String email = "naujas" + System.nanoTime() + "@kiosk.example";
        type(profile, R.id.editText_email, email);
        type(profile, R.id.editText_password_new, "slaptas");
        type(profile, R.id.editText_name, "Naujas");
        profile.findViewById(R.id.button_register).performClick();
        Intent main = waitForStartedActivity(profile);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Registration also sets RESULT_OK for whatever started the screen.
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        UserProfile stored = App.instance().getUserProfile();
        assertEquals(email, stored.getUserEmail());
        assertEquals(UserProfile.NATIVE, stored.getProfileType());
        assertTrue(stored.isLoggedIn());

        // The controller is kept so the screen can be paused and resumed while a request is out.
        ActivityController<ProfileActivity> againScreen = Robolectric.buildActivity(ProfileActivity.class).setup();
        final ProfileActivity again = againScreen.get();
        type(again, R.id.editText_email, email);
        type(again, R.id.editText_password_new, "kitas");
        again.findViewById(R.id.button_register).performClick();
        againScreen.pause().resume(); // left and back while it is out: cancelled, with its dialog
        // After the pause and resume the progress dialog must be closed. The second click sends a
        // fresh request, and its refusal toast is awaited.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        again.findViewById(R.id.button_register).performClick();
        waitUntil(() -> "Šis el. paštas jau užregistruotas".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theFormPicksADateSuggestsCitiesAndLinksThePolicy() throws Exception {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.textView_date_of_birth).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so 0 is January and the field reads 1990-01-05.
        // When the picker is reopened it must start from the chosen year.
        picker.updateDate(1990, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1990-01-05", text(profile, R.id.textView_date_of_birth));
        profile.findViewById(R.id.textView_date_of_birth).performClick();
        assertEquals(1990, ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getYear());

        final ListAdapter cities = ((AutoCompleteTextView) profile.findViewById(R.id.autocompleteTextView_city)).getAdapter();
        ((Filterable) cities).getFilter().filter("Kl");
        waitUntil(() -> cities.getCount() == 1);
        assertEquals("Klaipėda", cities.getItem(0).toString());

        profile.findViewById(R.id.textView_policy).performClick();
        assertEquals(PolicyActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsEditOpensTheStoredProfileAndSavesIt() throws Exception {
        // A native profile with a token is stored before startApp, so settings offer the edit
        // entry for an existing account.
        UserProfile jonas = new UserProfile(App.instance(), "Jonas", "jonas@kiosk.example", "+37060000001", "", "", "Vilnius", 1,
                "1990-01-05");
        jonas.setToken("seed-token-jonas");
        jonas.setProfileType(UserProfile.NATIVE);
        App.instance().setUserProfile(jonas);
        MainActivity main = startApp();
        // The edit entry starts the profile screen by intent from the main screen, and the test
        // builds that activity from the intent.
        openSettings(main).findViewById(R.id.container_edit_profile).performClick();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();

        assertEquals("jonas@kiosk.example", text(profile, R.id.editText_email));
        assertEquals("Vilnius", text(profile, R.id.autocompleteTextView_city));
        assertEquals("1990-01-05", text(profile, R.id.textView_date_of_birth));
        assertTrue(((RadioButton) profile.findViewById(R.id.radioButton_male)).isChecked());
        // In edit mode the old-password field is shown and the button shows the update label.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.editText_password_old).getVisibility());
        assertEquals(profile.getString(R.string.btn_update), text(profile, R.id.button_register));

        ((EditText) profile.findViewById(R.id.editText_name)).setText("Jonas Jonaitis");
        profile.findViewById(R.id.button_register).performClick();
        // Saving ends by starting another activity and toasting success. The stored name changes
        // and the token is kept.
        waitForStartedActivity(profile);
        assertEquals(profile.getString(R.string.login_update_profile_success), ShadowToast.getTextOfLatestToast());
        assertEquals("Jonas Jonaitis", App.instance().getUserProfile().getUserName());
        assertEquals("seed-token-jonas", App.instance().getUserProfile().getToken());

        // The changed e-mail has no @. The update is sent straight through the API with an empty
        // success handler, and the error listener receives an ApiError carrying the server's
        // message.
        jonas.setUserEmail("jonas.kiosk.example");
        final VolleyError[] refused = new VolleyError[1];
        App.instance().getApi().updateUser(jonas, response -> { }, e -> refused[0] = e);
        waitUntil(() -> refused[0] != null);
        assertEquals("Neteisingas el. paštas", ((ApiError) refused[0]).message);
    }
}
