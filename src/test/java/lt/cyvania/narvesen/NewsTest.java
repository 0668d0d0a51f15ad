/*
 * Checks the news list on the main screen: which posts appear, in what order, how a row shows its
 * custom field, and which screen a click on each row type opens. A loyalty row opens the stickers
 * screen only after a wait. If the user switches to another section before then, nothing may be
 * started.
 */
package lt.cyvania.narvesen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import lt.cyvania.narvesen.bundle.BundleHolder;
import lt.cyvania.narvesen.model.StickersLoyalty;
import lt.cyvania.narvesen.ui.activities.MainActivity;
import lt.cyvania.narvesen.ui.activities.MusicActivity;
import lt.cyvania.narvesen.ui.activities.PostActivity;
import lt.cyvania.narvesen.ui.activities.StickersActivity;

/** J2: the news list and where its rows lead. */
public class NewsTest extends AppTest {

    @Test
    public void listsTodaysPostsByWeightAndOpensEachType() throws Exception {
        MainActivity main = startApp();
        final ListView list = postsList(main);
        // Four posts are expected, and their ids come back in the order 2, 3, 1, 4, which the test
        // ties to weight rather than to id.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getItemId(0));
        assertEquals(3, adapter.getItemId(1));
        assertEquals(1, adapter.getItemId(2));
        assertEquals(4, adapter.getItemId(3));

        // Row views are built straight from the adapter with no recycled view and then clicked, so
        // each row must carry its own click handler.
        View coffee = adapter.getView(2, null, list);
        assertEquals("Nauja kava", ((TextView) coffee.findViewById(R.id.textView_title)).getText().toString());
        assertEquals("Išbandykite naują kavą visuose kioskuose.",
                ((TextView) coffee.findViewById(R.id.loyalty_details)).getText().toString());
        assertEquals("-20%", ((TextView) coffee.findViewById(R.id.textView_post_custom_field)).getText().toString());
        // A row with a custom field value shows its container, while the first row has none and
        // hides it.
        assertEquals(View.VISIBLE, coffee.findViewById(R.id.custom_field_container).getVisibility());
        assertEquals(View.GONE, adapter.getView(0, null, list).findViewById(R.id.custom_field_container).getVisibility());

        // A plain post opens the post screen with its id and title.
        coffee.performClick();
        Intent post = shadowOf(main).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(1, post.getIntExtra("id", -1));
        assertEquals("Nauja kava", post.getStringExtra("title"));

        // A music row passes the song's URL on the test backend and its file name to the music
        // screen.
        adapter.getView(3, null, list).performClick();
        Intent music = shadowOf(main).getNextStartedActivity();
        assertEquals(MusicActivity.class.getName(), music.getComponent().getClassName());
        assertEquals(backend.getUrl() + "files/summer.wav", music.getStringExtra("fileUrl"));
        assertEquals("summer.wav", music.getStringExtra("fileName"));

        // The loyalty row starts the stickers screen only after a wait. The card arrives as a
        // bundle read back through BundleHolder, and a boolean extra marks it as opened from the
        // news list.
        adapter.getView(1, null, list).performClick();
        Intent stickers = waitForStartedActivity(main);
        assertEquals(StickersActivity.class.getName(), stickers.getComponent().getClassName());
        StickersLoyalty card = new BundleHolder(stickers.getBundleExtra(StickersLoyalty.LOYALTY_TAG)).getStickerLoyalty();
        assertEquals("Vasaros lipdukai", card.getLoyaltyName());
        assertEquals(5, card.getMinPrizeValue());
        assertTrue(stickers.getBooleanExtra("isItNewsAndDiscounts", false));

        // A second click, then switching to the sales-point section and flushing the fragment
        // transaction before the API calls finish, must leave no started activity once they have
        // finished.
        adapter.getView(1, null, list).performClick();
        main.findViewById(R.id.textView_sales_point).performClick(); // left before the cards come
        main.getSupportFragmentManager().executePendingTransactions();
        waitForApiCalls();
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
