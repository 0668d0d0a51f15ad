/*
 * Drives the login screen through Robolectric. Each case fills the e-mail and password fields,
 * clicks login, and checks the toast shown, the profile the app stores and which activity starts
 * next. The e-mail path covers a malformed form, a wrong password, a success that lands on the
 * main screen, and a success that goes back to the music screen when the opening intent carries
 * the music flag. The Facebook path covers an opened session and a cancelled login.
 */
package lt.cyvania.narvesen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import lt.cyvania.narvesen.model.UserProfile;
import lt.cyvania.narvesen.ui.activities.LoginActivity;
import lt.cyvania.narvesen.ui.activities.MainActivity;
import lt.cyvania.narvesen.ui.activities.MusicActivity;

/** J9: e-mail and Facebook login, and where the app goes next. */
public class LoginTest extends AppTest {

    /**
     * Each call builds a new activity run through its lifecycle to resumed with the given intent,
     * so the test can reopen the screen with different extras instead of reusing the first one.
     */
    private static LoginActivity open(Intent intent) {
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /**
     * Both fields are set before the click so the click handler reads the new values; an empty
     * string here exercises the missing-password branch.
     */
    private static void submit(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.editText_email)).setText(email);
        ((EditText) login.findViewById(R.id.editText_password)).setText(password);
        login.findViewById(R.id.button_login).performClick();
    }

    @Test
    public void checksTheFormThenLogsInAndGoesWhereTheFlagsSay() throws Exception {
        final App app = App.instance();
        LoginActivity login = open(new Intent(app, LoginActivity.class));
        // A truncated address and an empty password give one toast with a heading line followed by
        // both faults, one per line. It is asserted straight after the click, so this form check
        // must finish without waiting.
        submit(login, "jonas@", "");
        assertEquals("Klaida:\nNeteisingas el. pašto adresas\nNeįvestas slaptažodis", ShadowToast.getTextOfLatestToast());

        submit(login, "jonas@kiosk.example", "neteisingas");
        // A well-formed address with a wrong password passes the form check. Its rejection toast
        // is awaited rather than asserted at once, and afterwards no activity may have been
        // started.
        waitUntil(() -> "Neteisingas slaptažodis".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());

        submit(login, "jonas@kiosk.example", "slaptas1");
        Intent main = waitForStartedActivity(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // After a successful login the stored profile is of native type, carries the returned
        // name, holds an empty password and reports itself logged in.
        UserProfile stored = app.getUserProfile();
        assertEquals(UserProfile.NATIVE, stored.getProfileType());
        assertEquals("Jonas", stored.getUserName());
        assertEquals("", stored.getUserPassword());
        assertEquals(true, stored.isLoggedIn());

        // The music flag plus the song's id, file name and URL make a successful login open the
        // music activity instead of the main one. The test checks that the file name and id carry
        // over.
        Intent fromMusic = new Intent(app, LoginActivity.class).putExtra(LoginActivity.MUSIC_LOGIN, true)
                .putExtra("id", 4).putExtra("fileName", "summer.wav").putExtra("fileUrl", "u");
        login = open(fromMusic);
        submit(login, "jonas@kiosk.example", "slaptas1");
        Intent music = waitForStartedActivity(login);
        assertEquals(MusicActivity.class.getName(), music.getComponent().getClassName());
        assertEquals("summer.wav", music.getStringExtra("fileName"));
        assertEquals(4, music.getIntExtra("id", -1));
    }

    @Test
    public void aFacebookSessionIsExchangedForAProfile() throws Exception {
        LoginActivity login = open(new Intent(App.instance(), LoginActivity.class));
        // Opening the active session with a test-user token, without clicking the Facebook button,
        // is enough for the screen to exchange it for a Facebook-type profile, store its e-mail
        // and open the main screen.
        Session.getActiveSession().open(AccessToken.createFromExistingAccessToken("fb-token-jonas", null, null,
                AccessTokenSource.TEST_USER, null), null);
        Intent main = waitForStartedActivity(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(UserProfile.FACEBOOK, App.instance().getUserProfile().getProfileType());
        assertEquals("jonas@kiosk.example", App.instance().getUserProfile().getUserEmail());
    }

    @Test
    public void aFailedFacebookLoginSaysSo() throws Exception {
        LoginActivity login = open(new Intent(App.instance(), LoginActivity.class));
        login.findViewById(R.id.button_fb).performClick();
        // The Facebook button starts the SDK's login activity for a result. Feeding back
        // RESULT_CANCELED with no data must end in the failure toast.
        Intent facebook = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.LoginActivity", facebook.getComponent().getClassName());
        shadowOf(login).receiveResult(facebook, Activity.RESULT_CANCELED, null);
        waitUntil(() -> login.getString(R.string.error_fb_login_failed).equals(ShadowToast.getTextOfLatestToast()));
    }
}
