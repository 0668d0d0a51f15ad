/*
 * Opens the sales-point list from the menu and follows its order through three states: before any
 * location fix, after a fix near Vilnius, and with one kiosk marked favourite. Searches narrow the
 * list by city prefix or by address substring. The static favourite helper reads the stored flag
 * and is also used by KioskDetailsTest.
 */
package lt.cyvania.narvesen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

import lt.cyvania.narvesen.model.Kiosk;
import lt.cyvania.narvesen.ui.activities.KioskDetails;
import lt.cyvania.narvesen.ui.activities.MainActivity;
import lt.cyvania.narvesen.ui.views.ImageButtonCheckable;

/** J6: the kiosk list, its order, search and favourites. */
public class KioskListTest extends AppTest {

    private ListView list;

    /**
     * Builds a fresh row view for that position from the adapter and reads its address.
     */
    private String address(int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.textView_address)).getText().toString();
    }

    /**
     * Waits for the row count and, unless first is null, for the top address, since the list
     * changes only after each action is processed.
     */
    private void waitForRows(final int rows, final String first) throws Exception {
        waitUntil(() -> list.getAdapter().getCount() == rows && (first == null || address(0).equals(first)));
    }

    @Test
    public void listsOpenKiosksNearestFirstSearchesAndKeepsFavouritesFirst() throws Exception {
        MainActivity main = startApp();
        main.findViewById(R.id.textView_sales_point).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View fragment = main.getSupportFragmentManager().findFragmentByTag("KioskListFragment").getView();
        list = (ListView) fragment.findViewById(android.R.id.list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3); // K4 is closed
        // With no fix yet, Gedimino pr. 1 is first, and a tap still opens details with its title
        // and position.
        list.getAdapter().getView(0, null, list).findViewById(R.id.container_list_item).performClick();
        Intent withoutFix = shadowOf(main).getNextStartedActivity();
        assertEquals("Gedimino pr. 1", withoutFix.getStringExtra("title"));
        assertEquals(new LatLng(54.6872, 25.2797), withoutFix.getParcelableExtra("kioskLatLng"));

        feedLocation(54.6800, 25.2850);
        // The fix puts Pylimo g. 9 nearest, 111 m away, ahead of Gedimino and the Kaunas kiosk.
        waitForRows(3, "Pylimo g. 9");
        assertEquals("Gedimino pr. 1", address(1));
        assertEquals("Laisvės al. 50", address(2));
        assertEquals("111 m", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textView_distance))
                .getText().toString());

        SearchView search = (SearchView) ((ViewGroup) fragment.findViewById(R.id.search_container)).getChildAt(0);
        search.setQuery("vil", false); // city, as a prefix
        waitForRows(2, "Pylimo g. 9");
        // Matches nothing: the city is matched only as a prefix and no address contains this text.
        search.setQuery("nius", false);
        waitForRows(0, null);
        search.setQuery("al. 5", false); // address, anywhere
        waitForRows(1, "Laisvės al. 50");

        // Only Laisvės al. 50 is left, so row 0 holds its star; the tap checks it at once and the
        // flag is then stored.
        ImageButtonCheckable star = (ImageButtonCheckable) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.imageButton_favourite);
        star.performClick();
        assertTrue(star.isChecked());
        waitUntil(() -> favourite("K2") == 1);
        search.setQuery("", false);
        // With the search cleared, the favourite comes first although it is the farthest.
        waitForRows(3, "Laisvės al. 50");

        list.getAdapter().getView(0, null, list).findViewById(R.id.container_list_item).performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(KioskDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("Laisvės al. 50", details.getStringExtra("title"));
        assertEquals(new LatLng(54.8972, 23.9123), details.getParcelableExtra("kioskLatLng"));
        // The favourite's extras carry the filled pin and the user's fix.
        assertEquals(R.drawable.ic_pin_spauda_filled, details.getIntExtra("markerRes", 0));
        assertEquals(54.68, ((Location) details.getParcelableExtra("location")).getLatitude(), 1e-9);
        assertTrue(details.getLongExtra("id", -1) > 0);

        // the list follows the stored flag at once: taken off, the kiosk goes back to its distance
        ((ImageButtonCheckable) list.getAdapter().getView(0, null, list).findViewById(R.id.imageButton_favourite)).performClick();
        waitForRows(3, "Pylimo g. 9");
    }

    /**
     * Reads the stored favourite flag through the join URI and expects a row for the kioskId.
     */
    static int favourite(String kioskId) {
        Cursor c = App.instance().getContentResolver().query(Kiosk.CONTENT_URI_JOIN, new String[] { "favourite" },
                "kioskId = ?", new String[] { kioskId }, null);
        c.moveToFirst();
        int favourite = c.getInt(0);
        c.close();
        return favourite;
    }
}
