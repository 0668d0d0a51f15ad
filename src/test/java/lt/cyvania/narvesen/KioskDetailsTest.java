/*
 * Opens the kiosk details screen as the list does, passing the provider row id, title, user
 * location, kiosk position and marker resource as extras. The test waits for the row to load
 * before finishing the lifecycle. It then checks the shown fields, the call chooser and the stored
 * favourite, and clicks the map preview to reach MapActivity. Finally a new intent for K2 reuses
 * the same screen, to check that favouriting one kiosk leaves the other's flag as it was.
 */
package lt.cyvania.narvesen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import lt.cyvania.narvesen.model.Kiosk;
import lt.cyvania.narvesen.ui.activities.KioskDetails;
import lt.cyvania.narvesen.ui.activities.MapActivity;

/** J7: one kiosk's details, favourite, call and map preview. */
public class KioskDetailsTest extends AppTest {

    /**
     * The screens are addressed by the provider's _id, not by kioskId; a kioskId with no row makes
     * getLong throw, since moveToFirst then finds no row to move to.
     */
    static long rowId(String kioskId) {
        Cursor c = App.instance().getContentResolver().query(Kiosk.CONTENT_URI, null, "kioskId = ?", new String[] { kioskId }, null);
        c.moveToFirst();
        long id = c.getLong(c.getColumnIndex("_id"));
        c.close();
        return id;
    }

    private static String text(KioskDetails details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheKioskSavesTheFavouriteCallsAndOpensTheMap() throws Exception {
        startApp();
        // From here to K1 is 0.0072° of latitude (about 800 m) and 0.0053° of longitude (about 341
        // m at this latitude), about 870 m in all, the distance checked below.
        Location here = new Location("gps");
        here.setLatitude(54.6800);
        here.setLongitude(25.2850);
        LatLng position = new LatLng(54.6872, 25.2797);
        Intent intent = new Intent(App.instance(), KioskDetails.class).putExtra("id", rowId("K1"))
                .putExtra("title", "Gedimino pr. 1").putExtra("location", here).putExtra("kioskLatLng", position)
                .putExtra("markerRes", R.drawable.ic_pin_narvesen);
        // Only created and started here; the remaining lifecycle steps follow once the row is
        // shown.
        ActivityController<KioskDetails> screen = Robolectric.buildActivity(KioskDetails.class, intent).create().start();
        final KioskDetails details = screen.get();
        waitUntil(() -> text(details, R.id.textView_address).length() > 0); // the row comes before the map
        screen.postCreate(null).resume().visible();

        assertEquals("Gedimino pr. 1", text(details, R.id.textView_address));
        assertEquals("Vilnius", text(details, R.id.textView_city));
        assertEquals("870 m", text(details, R.id.textView_distance));
        assertEquals(6, ((LinearLayout) details.findViewById(R.id.services_container)).getChildCount());
        assertEquals("07:00-22:00", text(details, R.id.textView_day_1_workhours));
        assertEquals("09:00-21:00", text(details, R.id.textView_day_7_workhours));

        Button call = (Button) details.findViewById(R.id.button_call);
        assertEquals(details.getString(R.string.btn_call_narvesen), call.getText().toString());
        call.performClick();
        // The call button, like help's, starts a chooser around the dial intent.
        Intent dial = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + details.getString(R.string.general_phone_number), dial.getDataString());

        details.findViewById(R.id.imageButton_favourite).performClick();
        waitUntil(() -> KioskListTest.favourite("K1") == 1);

        final GoogleMap map = ((SupportMapFragment) details.getSupportFragmentManager().findFragmentById(R.id.map_container)).getMap();
        waitUntil(() -> map.getMarkers().size() == 1);
        assertEquals(position, map.getMarkers().get(0).getPosition());
        assertEquals(R.drawable.ic_pin_narvesen, map.getMarkers().get(0).getIcon().getResourceId());
        assertEquals(position, map.getCameraTarget());
        // A tap on the preview opens the full map for the same provider row.
        map.clickMap(position);
        Intent open = shadowOf(details).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(rowId("K1"), open.getLongExtra("id", -1));

        // the map's info window brings this screen back for Kaunas, no favourite: Vilnius stays one
        screen.pause().stop().newIntent(new Intent(App.instance(), KioskDetails.class).putExtra("id", rowId("K2"))
                .putExtra("kioskLatLng", new LatLng(54.8972, 23.9123))).restart().resume();
        // The same activity instance now shows K2, loaded from the new intent's row id.
        waitUntil(() -> text(details, R.id.textView_address).equals("Laisvės al. 50"));
        details.findViewById(R.id.imageButton_favourite).performClick();
        waitUntil(() -> KioskListTest.favourite("K2") == 1);
        assertEquals(1, KioskListTest.favourite("K1"));
    }
}
