/*
 * Drives the help and settings screens through the main menu against the test backend. The help
 * test checks the intents that the call and mail buttons start. The settings test starts the app
 * logged out, then logged in, and changes two channel switches. It checks both the stored flags
 * and what the backend received for the device, then logs out.
 */
package lt.cyvania.narvesen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;

import lt.cyvania.narvesen.model.Loyalty;
import lt.cyvania.narvesen.model.UserProfile;
import lt.cyvania.narvesen.ui.activities.MainActivity;

/** J13: help; J14: settings. */
public class HelpAndSettingsTest extends AppTest {

    @Test
    public void helpShowsTheImageAndOffersACallAndAMail() throws Exception {
        MainActivity main = startApp();
        main.findViewById(R.id.textView_help_about).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment about = main.getSupportFragmentManager().findFragmentByTag("HelpAboutFragment");
        // The help tab is the one selected when help/about opens.
        assertTrue(((CheckedTextView) about.getView().findViewById(R.id.textView_help)).isChecked());
        View help = about.getChildFragmentManager().findFragmentByTag("helpFragment").getView();
        assertNotNull(((ImageView) help.findViewById(R.id.imageView)).getDrawable());

        help.findViewById(R.id.button_call).performClick();
        // The button starts a chooser, so the dial intent itself is read from its EXTRA_INTENT.
        Intent dial = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + main.getString(R.string.general_phone_number), dial.getDataString());

        help.findViewById(R.id.button_mail).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] { main.getString(R.string.help_email) }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(main.getString(R.string.email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(main.getString(R.string.help_email_body), mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void settingsShowTheLoginStateSendChangedChoicesAndLogOut() throws Exception {
        final App app = App.instance();
        // Fixes the id the app reads as the device id, so the uploaded settings can be looked up
        // under "device-2".
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-2");
        MainActivity loggedOut = startApp();
        View settings = openSettings(loggedOut);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.container_login).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.container_logout).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.container_edit_profile).getVisibility());

        // The profile is stored before the second start, so that start runs as a logged-in native
        // user.
        logIn("seed-token-jonas", UserProfile.NATIVE);
        MainActivity main = startApp();
        // A logged-in start leaves three loyalty rows in the provider; logging out must clear
        // them.
        assertEquals(3, count(Loyalty.CONTENT_URI));
        settings = openSettings(main);
        assertEquals("jonas@kiosk.example", ((TextView) settings.findViewById(R.id.textVIew_logged_in_as)).getText().toString());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.container_edit_profile).getVisibility());

        // Each click flips one channel: afterwards SMS is on and push off, as the checks below
        // expect.
        settings.findViewById(R.id.textView_sms).performClick();
        settings.findViewById(R.id.textView_push).performClick();
        main.findViewById(R.id.textView_news_discount).performClick(); // leaves settings: onPause
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.isSmsAvailable());
        assertEquals(false, app.isPushAvailable());
        // The upload is not done when idle returns, so this waits until the backend holds the
        // device's settings with SMS on.
        waitUntil(() -> backend.getDeviceSettings("device-2") != null
                && backend.getDeviceSettings("device-2").getAsJsonObject("user_communication_channel").get("sms").getAsBoolean());
        JsonObject channels = backend.getDeviceSettings("device-2").getAsJsonObject("user_communication_channel");
        assertEquals(false, channels.get("push").getAsBoolean());
        assertEquals(false, channels.get("email").getAsBoolean());

        settings = openSettings(main);
        // Logging out clears the profile and the loyalty rows and brings back both the settings
        // login and the drawer's login button.
        settings.findViewById(R.id.container_logout).performClick();
        assertEquals(false, app.getUserProfile().isLoggedIn());
        assertEquals(0, count(Loyalty.CONTENT_URI));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.container_login).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_drawer_left_login).getVisibility());
    }
}
