/*
 * Drives the password reminder screen and the policy screen with Robolectric and checks what the
 * user sees. One reminder screen is taken through three inputs in order: a malformed address, an
 * address no user has, and a known one. For the known one, the first request is dropped by leaving
 * the screen and a second request is allowed to finish.
 */
package lt.cyvania.narvesen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import lt.cyvania.narvesen.ui.activities.PolicyActivity;
import lt.cyvania.narvesen.ui.activities.RemindPassword;

/** J11: the password reminder; J12: the policy. */
public class RemindPasswordTest extends AppTest {

    @Test
    public void remindsAKnownEmailAndSaysWhatIsWrongOtherwise() throws Exception {
        ActivityController<RemindPassword> screen = Robolectric.buildActivity(RemindPassword.class).setup();
        final RemindPassword remind = screen.get();
        EditText email = (EditText) remind.findViewById(R.id.editText_email);
        email.setText("jonas@");
        remind.findViewById(R.id.button_remind).performClick();
        // The toast is read right after the click, with no wait, so the malformed address must be
        // refused before any request is sent.
        assertEquals(remind.getString(R.string.error_bad_email), ShadowToast.getTextOfLatestToast());

        email.setText("nobody@kiosk.example");
        remind.findViewById(R.id.button_remind).performClick();
        // This is the backend's answer for an address that no user has. It arrives asynchronously,
        // so the test waits for it.
        waitUntil(() -> "Vartotojas su tokiu el. paštu nerastas".equals(ShadowToast.getTextOfLatestToast()));
        // An error leaves the screen open so the address can be corrected.
        assertFalse(remind.isFinishing());

        email.setText("jonas@kiosk.example");
        remind.findViewById(R.id.button_remind).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        screen.pause().resume(); // left and back while it is out: cancelled, with its dialog
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The first request was dropped on pause, so a second click is needed; this time the
        // screen closes when the reply arrives.
        remind.findViewById(R.id.button_remind).performClick();
        waitUntil(remind::isFinishing);
        assertEquals("Slaptažodžio priminimas išsiųstas į jonas@kiosk.example", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsThePolicyAsStyledTextAndCloses() {
        PolicyActivity policy = Robolectric.buildActivity(PolicyActivity.class).setup().get();
        CharSequence text = ((TextView) policy.findViewById(R.id.textView_policy)).getText();
        assertTrue(text.toString().startsWith("Privatumo politika"));
        assertFalse(text.toString().contains("<b>"));
        // No literal <b> survives, and at least one StyleSpan exists, so the markup was turned
        // into formatting.
        assertTrue(((Spanned) text).getSpans(0, text.length(), StyleSpan.class).length > 0);
        policy.findViewById(R.id.btn_close).performClick();
        assertTrue(policy.isFinishing());
    }
}
