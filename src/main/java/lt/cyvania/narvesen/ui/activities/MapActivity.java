/*
 * Shows kiosks that are not closed as map markers, loaded from a content provider, and keeps the
 * camera on a chosen kiosk or on the device's position. onResume sets up the location client and
 * the map, then restarts the loader; populateMarkers turns the loader's cursor into markers and
 * records each one in a marker-to-kiosk map. moveMapIfNeeded picks the camera target: markerCenter
 * if set (by a marker tap or by a row whose id matches the intent's id), else the static
 * lastLocation, else a fixed default point. Tapping an info window opens KioskDetails for the
 * kiosk behind that marker.
 */
package lt.cyvania.narvesen.ui.activities;

import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;

import lt.cyvania.narvesen.R;
import lt.cyvania.narvesen.model.Kiosk;
import lt.cyvania.narvesen.ui.views.TransparentSupportMapFragment;
import lt.cyvania.utils.AppLog;

public class MapActivity extends BaseActivity implements GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener,
        LocationListener, LoaderManager.LoaderCallbacks<Cursor> {

    private static final float DEFAULT_ZOOM = 14;
    private final static LatLng DEFAULT_LAT_LNG = new LatLng(54.020679, 23.967639);
    /**
     * Updates are requested every second, accepted as often as every 16 ms, at high accuracy and
     * with no minimum movement, so a device that is standing still still receives fixes.
     */
    private static final LocationRequest REQUEST = LocationRequest.create()
            .setInterval(1000)         // 1 second
            .setFastestInterval(16)    // 16 ms
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            .setSmallestDisplacement(0);
    /**
     * Static, so the last fix outlives this activity instance. onConnected and onLocationChanged
     * move the camera only while this is still null, so those location-driven moves happen just
     * for the first fix in the process.
     */
    private static Location lastLocation;
    private LocationClient mLocationClient;
    private GoogleMap mMap;
    /**
     * Lets the info-window click listener map a tapped marker back to its Kiosk. It is rebuilt
     * from scratch, together with mMap.clear(), on each populateMarkers call.
     */
    private HashMap<Marker, Kiosk> markers = new HashMap<Marker, Kiosk>();
    /**
     * The marker the camera centers on and whose info window is shown. It is set by a marker tap,
     * or by populateMarkers when a row's id equals the intent's id.
     */
    private Marker markerCenter;
    private SupportMapFragment supportMapFragment;
    /**
     * True after a marker tap and false after a tap on empty map. It decides whether
     * populateMarkers reopens markerCenter's info window during a reload.
     */
    private boolean showInfoWindow;

    /**
     * Kiosk id taken from the intent; -1 means no kiosk was requested.
     */
    private long id = -1;
    private String title;
    private boolean mapMoved = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initIntent(getIntent());

        FragmentManager fm = getSupportFragmentManager();
        // After a configuration change the fragment manager still holds the map fragment, so a new
        // one is created and added only when none is found.
        supportMapFragment = (SupportMapFragment) fm.findFragmentById(R.id.map_container);
        if (supportMapFragment == null) {
            supportMapFragment = new TransparentSupportMapFragment();
            fm.beginTransaction().replace(R.id.map_container, supportMapFragment).commit();
        }
        // initIntent runs before this, so the loader's results can be matched against the
        // requested id.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the id and title are replaced here. The onResume that follows restarts the loader,
        // so populateMarkers can look for the new id.
        initIntent(intent);

        AppLog.d("newIntent");
    }

    private void initIntent(Intent intent) {
        id = intent.getLongExtra("id", -1);
        title = intent.getStringExtra("title");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The client must exist before connect below. The map is set up before the loader restart
        // because populateMarkers does nothing while mMap is null.
        setUpLocationClientIfNeeded();
        setUpMapIfNeeded();
        mLocationClient.connect();
        // Restarting rather than only initializing forces a fresh query, so the markers are
        // rebuilt each time the activity resumes.
        getSupportLoaderManager().restartLoader(0, null, this);
    }

    @Override
    protected void setupActionBar(ImageButton abLeft, ImageView abLogo, ImageButton abToRight, ImageButton abRight,
                                  TextView abNumber) {
        abLeft.setImageResource(R.drawable.ic_back_arrow);
        abLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected int getContentView() {
        return R.layout.activity_map;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mLocationClient != null) {
            // Location updates stop while the activity is paused; onResume connects the client
            // again.
            mLocationClient.disconnect();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Obtains the map from the fragment if it has not been obtained yet and sets it up once.
     * Called from {@link #onResume()} so that it is retried each time the activity comes back.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // getMap returns null when the map cannot be created yet. In that case setUpMap is
            // skipped and waits for a later call.
            mMap = supportMapFragment.getMap();
            // Check if we were successful in obtaining the map.
            if (mMap != null) {
                setUpMap();
            }
        }
    }

    private void setUpLocationClientIfNeeded() {
        if (mLocationClient == null) {
            // The client uses the application context, and this activity serves as both the
            // connection and the failure callback. onConnected is therefore where location updates
            // begin.
            mLocationClient = new LocationClient(
                    getApplicationContext(),
                    this,  // ConnectionCallbacks
                    this); // OnConnectionFailedListener
        }
    }

    /**
     * Adds the map listeners and moves the camera.
     * <p/>
     * This should only be called once and when we are sure that {@link #mMap} is not null.
     */
    private void setUpMap() {
        mMap.setMyLocationEnabled(true);
        mMap.setInfoWindowAdapter(new CustomInfoWindow());
        // Returning true consumes the tap, so the map's default marker handling is replaced.
        // Instead, the info window is opened here and the marker is remembered for later reloads.
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                showInfoWindow = true;
                markerCenter = marker;
                marker.showInfoWindow();
                return true;
            }
        });

        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

            @Override
            public void onInfoWindowClick(Marker marker) {
                Intent intent = new Intent(getBaseContext(), KioskDetails.class);
                // With this flag, an existing KioskDetails in the task is brought to the front
                // instead of a second copy being stacked on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                Kiosk kiosk = markers.get(marker);
                intent.putExtra("id", kiosk.getId());
                intent.putExtra("title", kiosk.getKioskAddress());
                // lastLocation may still be null if no fix has arrived yet.
                intent.putExtra("location", lastLocation);
                intent.putExtra("kioskLatLng", kiosk.getLatLng());
                intent.putExtra("markerRes", kiosk.getMarkerRes());

                startActivity(intent);
            }
        });

        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

            @Override
            public void onMapClick(LatLng latLng) {
                showInfoWindow = false;

            }
        });
        moveMapIfNeeded();
    }

    public void populateMarkers(Cursor cursor) {
        if (mMap != null) {
            // Clearing both the map and the lookup table keeps them in step: every marker from the
            // previous load is removed, and a new Marker object is created for each row.
            mMap.clear();
            markers.clear();
            Marker marker;
            // moveToNext reads from the cursor's current position, so a freshly delivered cursor
            // is walked from its first row.
            while (cursor.moveToNext()) {
                Kiosk kiosk = new Kiosk(cursor);
                BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(kiosk.getMarkerRes());
                MarkerOptions markerOptions = new MarkerOptions().position(kiosk.getLatLng())
                        .title(kiosk.getKioskAddress()).icon(bitmap);

                marker = mMap.addMarker(markerOptions);
                markers.put(marker, kiosk);

                // When the requested kiosk appears, that marker becomes the camera target. For
                // example, id 12 from the intent matches the row whose id is 12.
                if (kiosk.getId() ==  id) {
                    markerCenter = marker;
                    AppLog.d("match found" + kiosk.getKioskAddress());
                }

                // Runs on every row, so once markerCenter is known its info window is reopened if
                // the last tap was on a marker rather than on the map.
                if (markerCenter != null && showInfoWindow) {
                    markerCenter.showInfoWindow();
                }
            }
            // Called after all rows, so the camera follows a marker matched anywhere in the
            // cursor.
            moveMapIfNeeded();
        }

    }

    /**
     * Centers the camera on the selected marker, else on the last known location, else on the default position.
     */
    protected void moveMapIfNeeded() {
        if (markerCenter != null) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(markerCenter.getPosition(), DEFAULT_ZOOM));
            // The info window opens on every centering, regardless of showInfoWindow.
            markerCenter.showInfoWindow();
            mapMoved = true;
        } else if (lastLocation != null) {
            LatLng latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, DEFAULT_ZOOM));
            mapMoved = true;
        } else {
            // Moving to the default point does not count as a move, so mapMoved keeps its value.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(DEFAULT_LAT_LNG, DEFAULT_ZOOM));
        }
    }

    private class CustomInfoWindow implements GoogleMap.InfoWindowAdapter {
        private final View mContents;

        public CustomInfoWindow() {
            // One view is inflated once and rebound for each marker, since the map draws the
            // returned view as an image each time a window is shown.
            mContents = getLayoutInflater().inflate(R.layout.info_window, null);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null keeps the default window frame and makes the map ask getInfoContents
            // for the inner view.
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            bindView(marker, mContents);
            return mContents;
        }

        private void bindView(Marker marker, View view) {

            TextView title = (TextView) view.findViewById(R.id.textView_title);
            title.setText(marker.getTitle());

        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        // Kiosk._id is qualified with its table name because the query goes through the join URI.
        String[] projection = new String[]{"Kiosk._id", "kioskId", "kioskAddress",
                "lat", "lng", "kioskType", "favourite"};
        // Closed kiosks are filtered out in the query, so they never get markers.
        String where = "kioskClosed = 0";
        return new CursorLoader(this, Kiosk.CONTENT_URI_JOIN, projection, where, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // A null or empty result leaves the current markers in place instead of clearing the map.
        if (cursor != null && cursor.getCount() > 0) {
            AppLog.d("count" + cursor.getCount());
            populateMarkers(cursor);
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Updates are delivered to onLocationChanged on this activity.
        mLocationClient.requestLocationUpdates(REQUEST, this);
        // Only the first connection in a process seeds lastLocation and moves the camera; later
        // connections leave the camera where it is.
        if (lastLocation == null) {
            lastLocation = mLocationClient.getLastLocation();
            moveMapIfNeeded();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // The first fix moves the camera. Later fixes only refresh the location that is passed on
        // to KioskDetails.
        if (lastLocation == null) {
            lastLocation = location;
            moveMapIfNeeded();
        } else {
            lastLocation = location;
        }
    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }

    @Override
    protected String getScreenName() {
        // For id 7 with title "Main St" this gives the screen name followed by ": 7 (Main St)".
        // With id -1 it is the screen name alone, and a null title drops the bracketed part.
        return "" + getResources().getString(R.string.screen_map)
                + (id == -1 ? ""
                : ": " + id + (title == null ? "" : " (" + title + ")"));
    }
}
