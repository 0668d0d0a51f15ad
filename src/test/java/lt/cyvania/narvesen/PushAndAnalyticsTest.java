/*
 * Checks that opening a screen registers the device for push, keeps the registration id and app
 * version, sends the id to the backend as the push token under the device's Android id, and
 * records exactly one screen view. Also checks that an error answer from the API reaches the error
 * listener as an ApiError with the server's message.
 */
package lt.cyvania.narvesen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.android.volley.VolleyError;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import lt.cyvania.narvesen.api.ApiError;
import lt.cyvania.narvesen.ui.activities.PolicyActivity;

/** J19: push registration and screen views; and the error answer every request shares. */
public class PushAndAnalyticsTest extends AppTest {

    @Test
    public void aScreenRegistersForPushSendsTheIdAndAScreenView() throws Exception {
        final App app = App.instance();
        // A fixed ANDROID_ID lets the test look up this device's settings on the backend by that
        // key.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // Only the policy screen is opened, so the tracker must hold exactly its one screen view.
        Robolectric.buildActivity(PolicyActivity.class).setup();
        waitUntil(() -> backend.getDeviceSettings("device-1") != null);

        JsonObject channels = backend.getDeviceSettings("device-1").getAsJsonObject("user_communication_channel");
        // The registration id starts with the gcm- prefix and is the value sent as the push token;
        // the stored app version is 1.
        assertTrue(app.getGcmRegId().startsWith("gcm-"));
        assertEquals(app.getGcmRegId(), channels.get("push_token").getAsString());
        assertEquals(1, app.getGcmRegAppVersion());
        assertEquals(Arrays.asList(app.getString(R.string.screen_policy)),
                App.getTracker(App.TrackerName.APP_TRACKER).getScreenViews());
    }

    @Test
    public void anErrorAnswerReachesTheErrorListenerWithItsMessage() throws Exception {
        final VolleyError[] error = new VolleyError[1];
        // A reset for an unknown address is refused. The listener captures the error so the wait
        // can end and its message can be checked.
        App.instance().getApi().passwordReset("nobody@kiosk.example", response -> { }, e -> error[0] = e);
        waitUntil(() -> error[0] != null);
        assertEquals("Vartotojas su tokiu el. paštu nerastas", ((ApiError) error[0]).message);
    }
}
