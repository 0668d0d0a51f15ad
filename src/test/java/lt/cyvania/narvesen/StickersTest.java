/*
 * Checks the sticker cards end to end: the card list in the main screen's StickersFragment, the
 * hint started after a delay, and the prize button with its dialog. It also covers the card
 * screen's pages and the login detour that brings a logged-out user back to the card. Helpers open
 * the list by clicking the menu entry and waiting for the fragment's view, and find a card page by
 * fragment type once the main looper has run. Screens that the code under test starts are rebuilt
 * from the recorded intents, because Robolectric does not launch them itself.
 */
package lt.cyvania.narvesen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;

import lt.cyvania.narvesen.api.ApiError;
import lt.cyvania.narvesen.bundle.BundleHolder;
import lt.cyvania.narvesen.images.ImageCacheHelper;
import lt.cyvania.narvesen.model.StickersLoyalty;
import lt.cyvania.narvesen.model.UserProfile;
import lt.cyvania.narvesen.ui.StickersDialog;
import lt.cyvania.narvesen.ui.activities.HintActivity;
import lt.cyvania.narvesen.ui.activities.LoginActivity;
import lt.cyvania.narvesen.ui.activities.MainActivity;
import lt.cyvania.narvesen.ui.activities.StickersActivity;
import lt.cyvania.narvesen.ui.fragments.LoginStickersFragment;
import lt.cyvania.narvesen.ui.fragments.ReadQrStickersFragment;
import lt.cyvania.narvesen.ui.fragments.StickersDescriptionFragment;

/** J16: the sticker cards; J17: a card's pages; J18: choosing a prize. */
public class StickersTest extends AppTest {

    /**
     * Waits until the fragment is both found by tag and has a view, because the tag lookup can
     * succeed before its view is inflated. Returns the card list inside that view.
     */
    private static ListView openCards(final MainActivity main) throws Exception {
        main.findViewById(R.id.textView_stickers).performClick();
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("StickersFragment") != null
                && main.getSupportFragmentManager().findFragmentByTag("StickersFragment").getView() != null);
        return (ListView) main.getSupportFragmentManager().findFragmentByTag("StickersFragment").getView()
                .findViewById(R.id.sticker_loyalties_list);
    }

    private static View page(StickersActivity card, Class<? extends Fragment> type) {
        // Runs pending main-looper work first, so fragment transactions queued during setup are
        // committed and their views exist.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : card.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        // When no fragment of that type exists, the test fails and the error names the missing
        // page's class.
        throw new AssertionError(type.getName());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void listsValidCardsHintsOnceAndOffersAPrizeOrTheShortfall() throws Exception {
        logIn("seed-token-jonas", UserProfile.NATIVE);
        MainActivity main = startApp();
        openCards(main);
        main.findViewById(R.id.textView_news_discount).performClick(); // left before the hint opens
        // The main looper's clock is moved past the hint's delay, but nothing starts because the
        // fragment was already left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertNull(shadowOf(main).getNextStartedActivity()); // it waits for the next visit
        ListView cards = openCards(main);
        assertEquals(2, cards.getAdapter().getCount()); // one card has ended, one is deleted
        // The same wait, on a visit that stays open, does start the hint.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        Intent hint = shadowOf(main).getNextStartedActivity();
        assertEquals(HintActivity.class.getName(), hint.getComponent().getClassName());
        HintActivity hintScreen = Robolectric.buildActivity(HintActivity.class, hint).setup().get();
        // Tapping the hint text closes the hint.
        hintScreen.findViewById(R.id.textView_hint).performClick();
        assertTrue(hintScreen.isFinishing());

        View summer = cards.getAdapter().getView(0, null, cards);
        assertEquals("Vasaros lipdukai", text(summer, R.id.stickers_title));
        // Shows the collected count over the count the card needs.
        assertEquals("12/20", text(summer, R.id.stickers_count_number));
        summer.findViewById(R.id.withdraw_sticker_prize_button).performClick();
        // For this card, the prize button opens the prize dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof StickersDialog);

        View coffee = cards.getAdapter().getView(1, null, cards);
        coffee.findViewById(R.id.withdraw_sticker_prize_button).performClick();
        // For the coffee card, the same button only toasts how many stickers are still missing.
        assertEquals("Iki prizo trūksta 5 lipdukų", ShadowToast.getTextOfLatestToast());

        summer.performClick();
        Intent card = shadowOf(main).getNextStartedActivity();
        assertEquals(StickersActivity.class.getName(), card.getComponent().getClassName());
        // The card screen receives the card in a bundle. Loyalty id 1 is the summer card, and it
        // is the id the prize codes below carry.
        assertEquals(1, new BundleHolder(card.getBundleExtra(StickersLoyalty.LOYALTY_TAG)).getStickerLoyalty().getLoyaltyId());

        openCards(main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertNull(shadowOf(main).getNextStartedActivity()); // the hint shows once
    }

    /** The first card's login page, then Jonas's e-mail and password typed into the login screen. */
    private static LoginActivity loginFromTheFirstCard() throws Exception {
        // No logIn call comes first, so the first card opens on its login page rather than its
        // collect code.
        MainActivity main = startApp();
        ListView cards = openCards(main);
        cards.getAdapter().getView(0, null, cards).performClick();
        // Built from the intent the main screen recorded, because Robolectric does not launch it.
        StickersActivity loggedOut = Robolectric.buildActivity(StickersActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        // The login button on the card's page starts LoginActivity, which is built from its
        // recorded intent in the same way.
        page(loggedOut, LoginStickersFragment.class).findViewById(R.id.button_login_stickers).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(loggedOut).getNextStartedActivity())
                .setup().get();
        ((EditText) login.findViewById(R.id.editText_email)).setText("jonas@kiosk.example");
        ((EditText) login.findViewById(R.id.editText_password)).setText("slaptas1");
        // Returned with the fields filled in but not submitted, so each caller decides whether the
        // backend stays up during the login.
        return login;
    }

    @Test
    public void aCardShowsALoginThatComesBackToItsCollectCodeAndShares() throws Exception {
        LoginActivity login = loginFromTheFirstCard();
        login.findViewById(R.id.button_login).performClick();

        // After a successful login, the login screen starts the card again; this is the intent
        // checked here.
        Intent back = waitForStartedActivity(login);
        assertEquals(StickersActivity.class.getName(), back.getComponent().getClassName());
        final StickersActivity card = Robolectric.buildActivity(StickersActivity.class, back).setup().get();
        View scan = page(card, ReadQrStickersFragment.class);
        // A get-qr-code request without a sticker count returns the card's collect code, here
        // COLLECT1, and the description shows the get-stickers text.
        assertEquals("COLLECT1", text(scan, R.id.textView_qr_code));
        assertEquals(card.getString(R.string.get_stickers), text(scan, R.id.textView_description_read_qr_stickers));
        View about = page(card, StickersDescriptionFragment.class);
        assertEquals("12/20", text(about, R.id.stickers_count_number__description));
        // The expected dates are counted from today, the way the backend resolves dates written as
        // today+N.
        assertEquals("Lipdukus rinkti iki " + LocalDate.now().plusDays(20), text(about, R.id.collect_stickers_end_date_textview));
        assertEquals("Prizą atsiimti iki " + LocalDate.now().plusDays(30), text(about, R.id.get_prize_end_date_textview));
        assertEquals("Už kiekvieną pirkinį gaukite lipduką.", text(about, R.id.loyalty_details_textview));

        final String image = backend.getUrl() + "files/card_summer.png";
        // Sharing is triggered only after the card image is in the cache, under the key for this
        // URL with zero width and height.
        waitUntil(() -> ImageCacheHelper.instance(card)
                .getBitmap(ImageCacheHelper.getCacheKey(image, 0, 0)) != null);
        card.findViewById(R.id.imageView_ab_right).performClick();
        // The started intent is a chooser, and the actual share intent is carried in its
        // EXTRA_INTENT.
        Intent share = shadowOf(card).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Vasaros lipdukai", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void whenTheCardsCannotBeFetchedAfterTheLoginTheKeptCardOpens() throws Exception {
        final LoginActivity login = loginFromTheFirstCard();
        login.findViewById(R.id.button_login).performClick();
        // The login answer arrives and waits on the main looper; then the connection drops.
        final boolean[] answered = new boolean[1];
        // Polls for up to 500 × 20 ms, about 10 s. The filter always returns false, so cancelAll
        // cancels nothing; it only walks the queued requests to see whether the login's response
        // has been delivered.
        for (int i = 0; i < 500 && !answered[0]; i++) {
            Thread.sleep(20);
            App.instance().getApi().cancelAll(request -> {
                answered[0] |= request.hasHadResponseDelivered();
                return false;
            });
        }
        // The login answer is already in, so stopping the backend only fails the card fetch that
        // follows. The card kept from before the login must still open.
        Intent back = withBackendStopped(() -> waitForStartedActivity(login));

        assertEquals(StickersActivity.class.getName(), back.getComponent().getClassName());
        StickersActivity card = Robolectric.buildActivity(StickersActivity.class, back).setup().get();
        assertEquals("COLLECT1", text(page(card, ReadQrStickersFragment.class), R.id.textView_qr_code));
    }

    @Test
    public void thePrizeDialogStepsThroughPrizesAndOpensTheWithdrawalCode() throws Exception {
        final UserProfile jonas = logIn("seed-token-jonas", UserProfile.NATIVE);
        // commit writes the preference synchronously, so it is stored before startApp runs.
        App.instance().getSharedPreferences("lt.cyvania.narvesen", 0).edit().putBoolean("isFirstTime", false).commit();
        MainActivity main = startApp();
        ListView cards = openCards(main);
        cards.getAdapter().getView(0, null, cards).findViewById(R.id.withdraw_sticker_prize_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView number = (TextView) dialog.findViewById(R.id.stickers_count_custom_dialog);
        // The dialog starts at 5 stickers.
        assertEquals("5", number.getText().toString());
        dialog.findViewById(R.id.plus_custom_dialog).performClick();
        dialog.findViewById(R.id.plus_custom_dialog).performClick();
        // Two plus taps reach 20, and at 20 the plus button is gone, so the count cannot go
        // higher.
        assertEquals("20", number.getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.plus_custom_dialog).getVisibility());
        dialog.findViewById(R.id.custom_dialog_right_button).performClick();
        // 20 is more than the 12 collected, so the withdrawal is refused.
        assertEquals("Neturite tiek lipdukų", ShadowToast.getTextOfLatestToast());

        ListView prizes = (ListView) dialog.findViewById(R.id.prizes_custom_dialog_listview);
        prizes.getAdapter().getView(0, null, prizes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing the first prize resets the count to 5 once the looper has run. One plus tap
        // then gives 10, which is within the 12.
        assertEquals("5", number.getText().toString());
        dialog.findViewById(R.id.plus_custom_dialog).performClick();
        assertEquals("10", number.getText().toString());
        dialog.findViewById(R.id.custom_dialog_right_button).performClick();

        Intent withdraw = shadowOf(main).getNextStartedActivity();
        // The withdrawal card receives the chosen count in GET_QR_CODE; -1 would mean the extra is
        // missing.
        assertEquals(10, withdraw.getIntExtra(StickersActivity.GET_QR_CODE, -1));
        // The backend's request handler is synchronized on this same object. Holding its lock
        // means the code request from this card is answered only after the card is destroyed.
        synchronized (backend) { // the stand-in answers once this card is left
            ActivityController<StickersActivity> left = Robolectric.buildActivity(StickersActivity.class, withdraw).setup();
            page(left.get(), ReadQrStickersFragment.class);
            left.pause().stop().destroy();
        }
        // Lets the request left behind by the destroyed card finish before the card is built
        // again.
        waitForApiCalls();

        ActivityController<StickersActivity> screen = Robolectric.buildActivity(StickersActivity.class, withdraw).setup();
        StickersActivity card = screen.get();
        final View scan = page(card, ReadQrStickersFragment.class);
        // The code is PRIZE-, then the loyalty id, the count, and the backend's running withdrawal
        // number, e.g. PRIZE-1-10-n. Because n grows with every request, only the prefix is
        // compared.
        waitUntil(() -> text(scan, R.id.textView_qr_code).startsWith("PRIZE-1-10-"));
        // The description is the withdraw text followed by the chosen count.
        assertEquals(card.getString(R.string.qr_code_withdraw_prize) + " 10 lipdukų",
                text(scan, R.id.textView_description_read_qr_stickers));
        // a card opened to collect, then this one rebuilt (turned): it still withdraws 10
        Robolectric.buildActivity(StickersActivity.class, new Intent(App.instance(), StickersActivity.class)
                .putExtra(StickersLoyalty.LOYALTY_TAG, withdraw.getBundleExtra(StickersLoyalty.LOYALTY_TAG))).setup();
        // recreate rebuilds this screen as a rotation would. It must still withdraw 10, even
        // though a collecting card for the same loyalty was set up in between.
        final View rebuilt = page(screen.recreate().get(), ReadQrStickersFragment.class);
        waitUntil(() -> text(rebuilt, R.id.textView_qr_code).startsWith("PRIZE-1-10-"));

        final StickersLoyalty summer = new BundleHolder(withdraw.getBundleExtra(StickersLoyalty.LOYALTY_TAG)).getStickerLoyalty();
        final VolleyError[] refused = new VolleyError[1];
        // Asking the backend directly for 13 stickers, one more than the 12 collected, returns the
        // refusal as an ApiError carrying the backend's message.
        App.instance().getApi().getQrCode(jonas, summer, 13, response -> { }, e -> refused[0] = e);
        waitUntil(() -> refused[0] != null);
        assertEquals("Neturite tiek lipdukų", ((ApiError) refused[0]).message);
    }
}
