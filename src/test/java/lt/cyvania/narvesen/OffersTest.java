/*
 * Covers the offers drawer on the right and the two-page offer details screen. The drawer shows a
 * login prompt when logged out, an e-mail notice for an unverified user, and otherwise the current
 * offers with their count in the action bar. Opening an offer builds the details activity from the
 * intent the list started. The first page shows title, expiry and text, and the right toggle moves
 * the pager to the QR page. Tracker counts show that each page reports one screen view, and only
 * once it is shown.
 */
package lt.cyvania.narvesen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;

import lt.cyvania.narvesen.model.UserProfile;
import lt.cyvania.narvesen.ui.activities.LoyaltyDetails;
import lt.cyvania.narvesen.ui.activities.MainActivity;
import lt.cyvania.narvesen.ui.fragments.QrDescriptionFragment;
import lt.cyvania.narvesen.ui.fragments.ReadQrFragment;

/** J15: my offers in the right drawer, and an offer's description and QR pages. */
public class OffersTest extends AppTest {

    /**
     * The offers list uses the standard list id, so it is looked up inside the right drawer to
     * avoid matching any other list on the screen.
     */
    private static ListView offers(MainActivity main) {
        return (ListView) main.findViewById(R.id.drawer_right).findViewById(android.R.id.list);
    }

    /**
     * Pager pages are fragments. This returns the view of the first attached fragment of the given
     * class and fails with the class name if none is attached.
     */
    private static View page(LoyaltyDetails details, Class<? extends Fragment> type) {
        for (Fragment fragment : details.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(type.getName());
    }

    /** How many screen views were sent for screens whose name starts so. */
    private static long screenViews(String name) {
        // The count matches by prefix, so a screen name sent with a suffix still counts.
        return App.getTracker(App.TrackerName.APP_TRACKER).getScreenViews().stream().filter(view -> view.startsWith(name)).count();
    }

    @Test
    public void theDrawerShowsLoginThenTodaysOffersOrTheEmailNotice() throws Exception {
        MainActivity loggedOut = startApp();
        assertEquals(View.VISIBLE, loggedOut.findViewById(R.id.container_drawer_right_login).getVisibility());

        // Each logIn is followed by a fresh startApp, so the drawer is built for that user.
        logIn("seed-token-ona", UserProfile.NATIVE); // e-mail not verified
        MainActivity ona = startApp();
        assertEquals(View.VISIBLE, ona.findViewById(R.id.textView_email_not_verified).getVisibility());
        assertEquals(View.GONE, offers(ona).getVisibility());

        logIn("seed-token-jonas", UserProfile.NATIVE);
        final MainActivity main = startApp();
        // Two offers are listed, and the action-bar badge must read the same count.
        waitUntil(() -> offers(main).getAdapter().getCount() == 2); // the third has ended
        assertEquals(View.VISIBLE, offers(main).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.textView_email_not_verified).getVisibility());
        assertEquals("2", ((TextView) main.findViewById(R.id.textView_ab_number)).getText().toString());

        // Clicking the first item with no view starts the details activity; the test then builds
        // that activity itself from the started intent.
        offers(main).performItemClick(null, 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        LoyaltyDetails details = Robolectric.buildActivity(LoyaltyDetails.class, open).setup().get();
        // Idling the main looper lets the pager attach its fragments and send the first screen
        // view.
        shadowOf(Looper.getMainLooper()).idle();
        // Right after opening, only the description page has been reported; the QR page has sent
        // nothing yet.
        assertEquals(1, screenViews(main.getString(R.string.screen_qr_description)));
        assertEquals(0, screenViews(main.getString(R.string.screen_read_qr)));
        View description = page(details, QrDescriptionFragment.class);
        assertEquals("Kava už 1 €", ((TextView) description.findViewById(R.id.textView_title)).getText().toString());
        // The expected expiry is today plus five days, written in LocalDate's ISO form after the
        // prefix text.
        assertEquals("Galioja iki " + LocalDate.now().plusDays(5),
                ((TextView) description.findViewById(R.id.textView_expiration)).getText().toString());
        assertEquals("Bet kokia kava už 1 € su šiuo kodu.",
                ((TextView) description.findViewById(R.id.loyalty_details_textview)).getText().toString());

        // The right toggle selects page 1 and becomes checked. The switch adds one QR view and no
        // second description view.
        details.findViewById(R.id.right_button_loyalty_details).performClick();
        assertEquals(1, ((ViewPager) details.findViewById(R.id.viewPager)).getCurrentItem());
        assertTrue(((CheckedTextView) details.findViewById(R.id.right_button_loyalty_details)).isChecked());
        final View qr = page(details, ReadQrFragment.class);
        assertEquals(1, screenViews(main.getString(R.string.screen_read_qr)));
        assertEquals(1, screenViews(main.getString(R.string.screen_qr_description)));
        assertEquals("OFFER101", ((TextView) qr.findViewById(R.id.textView_qr_code)).getText().toString());
        assertEquals("Parodykite kodą kasoje", ((TextView) qr.findViewById(R.id.textView_qr_description)).getText().toString());
        // The QR image starts as the placeholder drawable, and the wait ends when another drawable
        // replaces it.
        waitUntil(() -> shadowOf(((ImageView) qr.findViewById(R.id.imageView_qr)).getDrawable()).getCreatedFromResId()
                != R.drawable.img_placeholder);
    }
}
