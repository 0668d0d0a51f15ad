/*
 * Checks the start-up sync. A signed-in first start stores the backend's post icons, posts, kiosks
 * and loyalty offers, along with the update timestamp returned beside them. A later start without
 * a profile sends that timestamp back and receives no lists. The file also writes a hand-built
 * core data payload directly, and opens the main screen while the backend is stopped.
 */
package lt.cyvania.narvesen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import lt.cyvania.narvesen.model.CoreData;
import lt.cyvania.narvesen.model.Kiosk;
import lt.cyvania.narvesen.model.Loyalty;
import lt.cyvania.narvesen.model.Post;
import lt.cyvania.narvesen.model.PostIcon;
import lt.cyvania.narvesen.model.Timestamp;
import lt.cyvania.narvesen.model.UserProfile;
import lt.cyvania.narvesen.ui.activities.MainActivity;

/** J1: start and sync. */
public class StartTest extends AppTest {

    @Test
    public void firstSyncStoresTheDataAndASecondSendsItsTimestamp() throws Exception {
        App app = App.instance();
        logIn("seed-token-jonas", UserProfile.NATIVE);

        MainActivity main = startApp();
        assertNotNull(main.findViewById(R.id.drawer_layout));
        assertEquals(4, count(PostIcon.CONTENT_URI));
        assertEquals(6, count(Post.CONTENT_URI));
        assertEquals(4, count(Kiosk.CONTENT_URI));
        assertEquals(4, count(Kiosk.CONTENT_URI_JOIN)); // one Favourite row a kiosk
        assertEquals(3, count(Loyalty.CONTENT_URI));
        assertTrue(app.isLoyaltyAvailable());
        Cursor c = app.getContentResolver().query(Timestamp.CONTENT_URI, null, null, null, null);
        c.moveToFirst();
        // The stored value is the update_timestamp that the backend returns next to the result.
        assertEquals(1765000000L, new Timestamp(c).timestamp);
        c.close();

        // a full refresh would bring the deleted post back; the stored timestamp prevents it
        app.getContentResolver().delete(Post.CONTENT_URI, "postId = 1", null);
        app.clearUserProfile();
        startApp();
        // The backend includes the lists only when the posted timestamp is lower than its own. An
        // equal timestamp gets empty lists, so 6 - 1 = 5 posts remain.
        assertEquals(5, count(Post.CONTENT_URI));
        // Without a token, the backend sends no loyalty list and sets loyalty_available to false.
        // The offers stored by the first sync are expected to be gone.
        assertEquals(0, count(Loyalty.CONTENT_URI));
        assertFalse(app.isLoyaltyAvailable());
    }

    @Test
    public void aKioskAndAPostWithoutTheDeletedFlagAreStored() throws Exception {
        // The kiosk has only an id and coordinates, the post only an id and a title, and neither
        // has a deleted field; both must still be written.
        CoreData data = CoreData.fromJson(new JSONObject("{\"kiosks\": [{\"kiosk_id\": \"K9\", \"kiosk_lat\": 54.7,"
                + " \"kiosk_lng\": 25.3}], \"posts\": [{\"post_id\": 9, \"post_title\": \"Naujiena\"}]}"));
        data.insertBatch(App.instance());
        assertEquals(1, count(Kiosk.CONTENT_URI));
        assertEquals(1, count(Post.CONTENT_URI));
    }

    @Test
    public void aFailedCallStillOpensMain() throws Exception {
        // With the backend stopped, the sync fails; the main screen must still open with its list
        // and an empty post table.
        MainActivity main = withBackendStopped(AppTest::startApp);
        assertNotNull((ListView) main.findViewById(android.R.id.list));
        assertEquals(0, count(Post.CONTENT_URI));
    }
}
