/*
 * Checks the kiosk map. It covers the markers placed once kiosks are synced, each marker's icon by
 * kiosk kind, and where the camera points at start, after a location fix and when the intent names
 * a kiosk. It also checks that tapping an info window opens the details screen with the kiosk's
 * id, title and position.
 */
package lt.cyvania.narvesen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;

import lt.cyvania.narvesen.ui.activities.KioskDetails;
import lt.cyvania.narvesen.ui.activities.MapActivity;

/** J8: the map's markers, where its camera goes, and its info windows. */
public class MapTest extends AppTest {

    /**
     * Returns only once the markers are placed, so callers can look them up by title straight
     * away.
     */
    private static GoogleMap open(Intent intent) throws Exception {
        MapActivity activity = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        final GoogleMap map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map_container)).getMap();
        waitUntil(() -> map.getMarkers().size() == 3); // the closed kiosk has none
        return map;
    }

    /**
     * Matches a marker by exact title. A missing title fails with that title as the message, so
     * the test output names the kiosk that was not found.
     */
    private static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) {
            if (marker.getTitle().equals(title)) {
                return marker;
            }
        }
        throw new AssertionError(title);
    }

    @Test
    public void cameraGoesToTheDefaultThenTheLocationAndInfoWindowsOpenDetails() throws Exception {
        startApp();
        GoogleMap map = open(new Intent(App.instance(), MapActivity.class));
        // Before any location is known, the camera sits on a fixed default target.
        assertEquals(new LatLng(54.020679, 23.967639), map.getCameraTarget());
        assertEquals(R.drawable.ic_pin_narvesen, marker(map, "Gedimino pr. 1").getIcon().getResourceId());
        assertEquals(R.drawable.ic_pin_spauda, marker(map, "Laisvės al. 50").getIcon().getResourceId());

        // Feeding a fix and then idling the main looper lets the location callback run and move
        // the camera onto that point.
        feedLocation(55.0, 24.0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(new LatLng(55.0, 24.0), map.getCameraTarget());

        Marker kaunas = marker(map, "Laisvės al. 50");
        map.clickInfoWindow(kaunas);
        Intent details = shadowOf(App.instance()).getNextStartedActivity();
        assertEquals(KioskDetails.class.getName(), details.getComponent().getClassName());
        // The details intent carries the id that KioskDetailsTest.rowId returns for "K2", not the
        // marker's position in the list.
        assertEquals(KioskDetailsTest.rowId("K2"), details.getLongExtra("id", -1));
        assertEquals("Laisvės al. 50", details.getStringExtra("title"));
        assertEquals(kaunas.getPosition(), details.getParcelableExtra("kioskLatLng"));
    }

    @Test
    public void cameraGoesToTheLastKnownLocationUnlessTheIntentNamesAKiosk() throws Exception {
        feedLocation(55.0, 24.0); // known before the map opens
        // Nothing is synced and no kiosk is named, yet the map still centres on the last known
        // location.
        MapActivity noKiosks = Robolectric.buildActivity(MapActivity.class).setup().get(); // nothing synced yet
        assertEquals(new LatLng(55.0, 24.0), ((SupportMapFragment) noKiosks.getSupportFragmentManager()
                .findFragmentById(R.id.map_container)).getMap().getCameraTarget());
        startApp();
        assertEquals(new LatLng(55.0, 24.0), open(new Intent(App.instance(), MapActivity.class)).getCameraTarget());
        // An id extra overrides the location: the camera goes to that kiosk's position at zoom 14.
        GoogleMap map = open(new Intent(App.instance(), MapActivity.class).putExtra("id", KioskDetailsTest.rowId("K2")));
        assertEquals(new LatLng(54.8972, 23.9123), map.getCameraTarget());
        assertEquals(14f, map.getCameraZoom(), 0);
    }
}
