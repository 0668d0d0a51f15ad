package lt.cyvania.narvesen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.facebook.Session;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import backend.BackendServer;
import lt.cyvania.narvesen.api.Api;
import lt.cyvania.narvesen.images.ImageCacheHelper;
import lt.cyvania.narvesen.model.UserProfile;
import lt.cyvania.narvesen.ui.activities.MainActivity;
import lt.cyvania.narvesen.ui.activities.MapActivity;
import lt.cyvania.narvesen.ui.fragments.KioskListFragment;
import lt.cyvania.narvesen.ui.activities.SplashActivity;

/**
 * Runs the app under Robolectric against the backend stand-in, started once on a free loopback
 * port; the app's process-wide singletons are dropped after each test, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        if (backend == null) {
            backend = new BackendServer(0);
            System.setProperty(BackendServer.URL_PROPERTY, backend.getUrl());
        }
    }

    /** Stops the stand-in for the duration of a call, then starts it again on the same port. */
    protected static <T> T withBackendStopped(Callable<T> call) throws Exception {
        int port = Uri.parse(backend.getUrl()).getPort();
        backend.stop();
        try {
            return call.call();
        } finally {
            backend = new BackendServer(port);
        }
    }

    @After
    public void dropSingletons() throws Exception {
        setStatic(Api.class, "instance", null);
        setStatic(ImageCacheHelper.class, "instance", null);
        ((java.util.Map<?, ?>) getStatic(App.class, "mTrackers")).clear();
        setStatic(KioskListFragment.class, "lastLocation", null);
        setStatic(MapActivity.class, "lastLocation", null);
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().closeAndClearTokenInformation();
        }
        setStatic(Session.class, "activeSession", null);
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /** Lets the main looper and the clock run until the condition holds (10 s at most). */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }

    /** Lets the main looper run until every API call made so far has been answered. */
    protected static void waitForApiCalls() throws Exception {
        waitUntil(() -> {
            final boolean[] open = new boolean[1];
            App.instance().getApi().cancelAll(request -> {
                open[0] = true;
                return false;
            });
            return !open[0];
        });
    }

    protected static Intent waitForStartedActivity(final Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the app as the launcher does and follows the splash screen to MainActivity. */
    protected static MainActivity startApp() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = waitForStartedActivity(splash);
        assertTrue(next.getComponent().getClassName().equals(MainActivity.class.getName()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The news list MainActivity shows first. */
    protected static ListView postsList(MainActivity main) {
        return (ListView) main.getSupportFragmentManager().findFragmentByTag("PostFragment").getView()
                .findViewById(android.R.id.list);
    }

    /** A fix from the GPS, as the device would report it. */
    protected static void feedLocation(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
    }

    /** The menu's help/about item, then its settings tab. */
    protected static View openSettings(MainActivity main) {
        main.findViewById(R.id.textView_help_about).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment about = main.getSupportFragmentManager().findFragmentByTag("HelpAboutFragment");
        about.getView().findViewById(R.id.textView_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return about.getChildFragmentManager().findFragmentByTag("SettingsFragment").getView();
    }

    /** Stores a seeded user's profile with its session token, as a login would. */
    protected static UserProfile logIn(String token, int profileType) {
        UserProfile user = new UserProfile(App.instance());
        user.setUserEmail(token.substring("seed-token-".length()) + "@kiosk.example");
        user.setToken(token);
        user.setProfileType(profileType);
        App.instance().setUserProfile(user);
        return user;
    }

    protected static int count(Uri uri) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }
}
