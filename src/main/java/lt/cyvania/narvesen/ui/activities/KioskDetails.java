/*
 * Shows one kiosk's details: address, city, distance, a favourite toggle, a call button, service
 * icons, weekly opening hours and a fixed map with a single marker. Intent extras supply the row
 * id, title, user location, kiosk coordinates and marker icon. onCreate binds the views, makes
 * sure the container holds a map fragment and starts loader 0. onResume obtains the map once and
 * restarts that loader, whose first row becomes the kiosk field and is pushed into the views by
 * updateUi. Map and marker taps open MapActivity for the same id, and the share handler sends the
 * kiosk's cached image as a JPEG.
 */
package lt.cyvania.narvesen.ui.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import lt.cyvania.narvesen.R;
import lt.cyvania.narvesen.helpers.IntentFactory;
import lt.cyvania.narvesen.images.ImageCacheHelper;
import lt.cyvania.narvesen.model.Kiosk;
import lt.cyvania.narvesen.model.KioskServices;
import lt.cyvania.narvesen.model.KioskWorkHour;
import lt.cyvania.narvesen.ui.views.ImageButtonCheckable;
import lt.cyvania.narvesen.ui.views.TransparentSupportMapFragment;
import lt.cyvania.utils.AppLog;

public class KioskDetails extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	private static final boolean USE_SNAPSHOT = false;

	/**
	 * Zoom used both by setUpMap and updateUi, so the first camera placement and each reload frame
	 * the kiosk the same way.
	 */
	private static final float DEFAULT_ZOOM = 14f;

	/**
	 * User position from the intent, possibly null; when present the query gains a distance
	 * column.
	 */
	private Location location;
	private View mMapView;
	private GoogleMap mMap;
	private SupportMapFragment supportMapFragment;
	private TextView address;
	private TextView distance;
	private TextView city;
	private TextView workHoursDay1;
	private TextView workHoursDay2;
	private TextView workHoursDay3;
	private TextView workHoursDay4;
	private TextView workHoursDay5;
	private TextView workHoursDay6;
	private TextView workHoursDay7;
	private LinearLayout serviceContainer;
	private Button btnCall;
	private FrameLayout mapContainer;
	/**
	 * Taken from the intent rather than the loaded row, so the marker and camera use the position
	 * the caller passed.
	 */
	private LatLng kioskLatLng;
	private int kioskMarkerRes;
	private ImageButtonCheckable favourite;
	/**
	 * Null until the first non-empty load arrives; openMap checks for that.
	 */
	private Kiosk kiosk;
	/**
	 * Row id of the kiosk, -1 when the intent carries none; it feeds the loader selection, the
	 * MapActivity extra and the screen name.
	 */
	private long id;
	private String kioskTitleString;
	private ImageView streetViewImg;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		// Must run before initLoader below, because onCreateLoader reads id and location.
		initIntent( getIntent() );

		address = ( TextView ) findViewById( R.id.textView_address );
		city = ( TextView ) findViewById( R.id.textView_city );
		distance = ( TextView ) findViewById( R.id.textView_distance );
		favourite = ( ImageButtonCheckable ) findViewById( R.id.imageButton_favourite );
		mapContainer = ( FrameLayout ) findViewById( R.id.map_container );
		serviceContainer = ( LinearLayout ) findViewById( R.id.services_container );
		btnCall = ( Button ) findViewById( R.id.button_call );
		streetViewImg = ( ImageView ) findViewById( R.id.imageView_street_view );

		workHoursDay1 = ( TextView ) findViewById( R.id.textView_day_1_workhours );
		workHoursDay2 = ( TextView ) findViewById( R.id.textView_day_2_workhours );
		workHoursDay3 = ( TextView ) findViewById( R.id.textView_day_3_workhours );
		workHoursDay4 = ( TextView ) findViewById( R.id.textView_day_4_workhours );
		workHoursDay5 = ( TextView ) findViewById( R.id.textView_day_5_workhours );
		workHoursDay6 = ( TextView ) findViewById( R.id.textView_day_6_workhours );
		workHoursDay7 = ( TextView ) findViewById( R.id.textView_day_7_workhours );

		btnCall.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick( View v ) {
				// Dials the general number from resources, the same for every kiosk; only the
				// button label depends on the kiosk type.
				Intent intent = IntentFactory.makePhoneCall( getString( R.string.general_phone_number ), getString( R.string.app_chooser ) );
				startActivity( intent );
			}
		} );

		/**
		 * When new instance of fragment was created FragmentManager will
		 * replace fragment in container with new one.
		 */
		FragmentManager fm = getSupportFragmentManager();
		// Looking the fragment up by container id lets a recreated activity reuse the restored map
		// fragment instead of stacking a second one.
		supportMapFragment = ( SupportMapFragment ) fm.findFragmentById( R.id.map_container );
		if ( supportMapFragment == null ) {
			supportMapFragment = new TransparentSupportMapFragment();
			fm.beginTransaction().replace( R.id.map_container, supportMapFragment ).commit();
		}

		// Loader id 0 is the same one restartLoader reuses in onResume.
		getSupportLoaderManager().initLoader( 0, null, this );

		AppLog.d( "create" );
	}

	@Override
	public void onNewIntent( Intent intent ) {
		super.onNewIntent( intent );
		AppLog.d( "onNewIntent" );
		// Only the fields change here; the new id is queried when onResume restarts the loader.
		initIntent( intent );
	}

	private void initIntent( Intent intent ) {
		id = intent.getLongExtra( "id", -1 );
		kioskTitleString = intent.getStringExtra( "title" );

		location = ( Location ) intent.getParcelableExtra( "location" );
		kioskLatLng = intent.getParcelableExtra( "kioskLatLng" );
		// Falls back to the default pin when the caller gives no marker drawable.
		kioskMarkerRes = intent.getIntExtra( "markerRes", R.drawable.ic_pin_default );
	}

	@Override
	protected void setupActionBar( ImageButton abLeft, ImageView abLogo, ImageButton abToRight, ImageButton abRight, TextView abNumber ) {
		abLeft.setImageResource( R.drawable.ic_back_arrow );
		abLeft.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick( View v ) {
				finish();
			}
		} );

		abRight.setImageResource( R.drawable.ic_share );
		abRight.setVisibility( View.GONE );
		abRight.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick( View v ) {
				share();
			}

		} );

	}

	private void share() {
		ImageCacheHelper cache = ImageCacheHelper.instance( this );
		// The image is looked up with size arguments 0 and 0, so sharing works only if that exact
		// entry is already in the cache; otherwise nothing happens.
		String cacheKey = ImageCacheHelper.getCacheKey( kiosk.getKioskImage(), 0, 0 );
		Bitmap bitmap = cache.getBitmap( cacheKey );

		if ( bitmap != null ) {
			try {
				// Named after the kiosk id in the app's external cache directory, so sharing the
				// same kiosk again overwrites the file.
				File newFile = new File( getExternalCacheDir(), kiosk.getKioskId() + ".jpeg" );
				AppLog.d( "file:" + newFile.getAbsolutePath() );
				// JPEG at quality 70. The file is closed first, and the intent is started only if
				// compression reports success.
				FileOutputStream out = new FileOutputStream( newFile );
				boolean compressed = bitmap.compress( Bitmap.CompressFormat.JPEG, 70, out );
				out.close();
				if ( compressed ) {
					Intent intent = IntentFactory.shareIntent( //
							newFile,//
							kiosk.getKioskId() + ".jpeg", //
							"jpeg", //
							getString( R.string.share_kiosk_title ), //
							getString( R.string.share_kiosk_subject ), //
							kiosk.getShareString(getBaseContext()), //
							getString( R.string.app_chooser ) );
					startActivity( intent );
				}
			}
			catch ( IOException e ) {
				AppLog.e( e );
			}
		}

	}

	private void updateUi( final Kiosk kiosk ) {
		address.setText( kiosk.getKioskAddress() );
		city.setText( kiosk.getKioskCity() );
		distance.setText( kiosk.getDistance() );
		// The previous kiosk's listener is dropped first, so setting the new state saves nothing.
		favourite.setOnCheckedChangeListener( null );
		if ( kiosk.isFavourite() ) {
			favourite.setChecked( true );
		}
		else {
			favourite.setChecked( false );
		}

		// Type 0 selects one call label; every other value selects the other.
		if ( kiosk.getKioskType() == 0 ) {
			btnCall.setText( R.string.btn_call_lspauda );
		}
		else {
			btnCall.setText( R.string.btn_call_narvesen );
		}

		favourite.setOnCheckedChangeListener( new ImageButtonCheckable.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged( ImageButtonCheckable buttonView, boolean isChecked ) {
				// The in-memory state changes at once, while the database write runs on a new
				// thread to keep it off the UI thread.
				kiosk.setFavourite( isChecked );
				new Thread( new Runnable() {

					@Override
					public void run() {
						kiosk.updateFavouriteDb( getBaseContext() );
					}
				} ).start();
			}
		} );

		// The street view image is hidden on every update.
		streetViewImg.setVisibility( View.GONE );

		updateServicesUi( kiosk.getKioskServices() );
		updateWorkhours( kiosk.getKioskWorkHours() );

		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource( kioskMarkerRes );
		// Position comes from kioskLatLng, not from the lat and lng columns in the cursor.
		MarkerOptions markerOptions = new MarkerOptions().position( kioskLatLng ).title( null ).icon( bitmap );
		// Clearing first keeps exactly one marker when the loader delivers again. This needs mMap,
		// which is set in onResume; without it the marker waits for the reload there.
		if ( mMap != null ) {
			mMap.clear();
			mMap.addMarker( markerOptions );
			mMap.moveCamera( CameraUpdateFactory.newLatLngZoom( kioskLatLng, DEFAULT_ZOOM ) );
		}
	}

	private void updateWorkhours( List<KioskWorkHour> kioskWorkHours ) {
		// Weekday ids 1 to 7 go to the seven views and any other id is ignored; a day missing from
		// the list keeps its earlier text.
		for ( KioskWorkHour workHour : kioskWorkHours ) {
			switch ( workHour.getWeekdayId() ) {
				case 1:
					workHoursDay1.setText( workHour.getWeekdayWorkHours() );
					break;
				case 2:
					workHoursDay2.setText( workHour.getWeekdayWorkHours() );
					break;
				case 3:
					workHoursDay3.setText( workHour.getWeekdayWorkHours() );
					break;
				case 4:
					workHoursDay4.setText( workHour.getWeekdayWorkHours() );
					break;
				case 5:
					workHoursDay5.setText( workHour.getWeekdayWorkHours() );
					break;
				case 6:
					workHoursDay6.setText( workHour.getWeekdayWorkHours() );
					break;
				case 7:
					workHoursDay7.setText( workHour.getWeekdayWorkHours() );
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Update shop services.
	 * 
	 * @param kioskServices
	 */
	private void updateServicesUi( KioskServices kioskServices ) {
		// Cleared first so a reload does not repeat icons; icons then appear in the order of the
		// checks below.
		serviceContainer.removeAllViews();

		if ( kioskServices.getTransportTickets() ) {
			serviceContainer.addView( getServiceView( R.drawable.ic_tickets ) );
		}

		if ( kioskServices.getPaymentServices() ) {
			serviceContainer.addView( getServiceView( R.drawable.ic_credits ) );
		}

		if ( kioskServices.getCoffee() ) {
			serviceContainer.addView( getServiceView( R.drawable.ic_coffee ) );
		}

		if ( kioskServices.getFoodTakeAway() ) {
			serviceContainer.addView( getServiceView( R.drawable.ic_takeaway ) );
		}

		if ( kioskServices.getHotDogs() ) {
			serviceContainer.addView( getServiceView( R.drawable.ic_hotdog ) );
		}

		if ( kioskServices.getWifi() ) {
			serviceContainer.addView( getServiceView( R.drawable.ic_wifi ) );
		}

		if ( kioskServices.getPress() ) {
			serviceContainer.addView( getServiceView( R.drawable.ic_press ) );
		}

		if ( kioskServices.getDrinkSnacks() ) {
			serviceContainer.addView( getServiceView( R.drawable.ic_sweets ) );
		}
	}

	private ImageView getServiceView( int res ) {
		ImageView imageView = new ImageView( this );
		// getDimension gives pixels as a float, truncated here; the padding is applied to the left
		// and right only.
		int padding = ( int ) getResources().getDimension( R.dimen.service_icons_padding );

		ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
		imageView.setLayoutParams( lp );
		imageView.setImageResource( res );
		imageView.setScaleType( ImageView.ScaleType.CENTER );
		imageView.setPadding( padding, 0, padding, 0 );
		return imageView;
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppLog.d( "onResume" );
		setUpMapIfNeeded();
		// Restarting instead of initialising makes each resume query again, so a new intent's id
		// or a favourite changed elsewhere shows up.
		getSupportLoaderManager().restartLoader( 0, null, this );
	}

	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the map.
		if ( mMap == null ) {
			mMapView = supportMapFragment.getView();
			// getMap can return null if the map is not ready yet; mMap then stays null and the
			// next resume tries again.
			mMap = supportMapFragment.getMap();
			// Check if we were successful in obtaining the map.
			if ( mMap != null ) {
				setUpMap();
			}
		}
	}

	/**
	 * Configures the map controls and click listeners and moves the camera to the kiosk.
	 * <p>
	 * This should only be called once and when we are sure that {@link #mMap} is not null.
	 */
	private void setUpMap() {
		// The my-location layer is shown but every gesture and control is off, so the map acts as
		// a still preview whose taps go to openMap.
		mMap.setMyLocationEnabled( true );
		mMap.getUiSettings().setCompassEnabled( false );
		mMap.getUiSettings().setMyLocationButtonEnabled( false );
		mMap.getUiSettings().setZoomControlsEnabled( false );
		mMap.getUiSettings().setScrollGesturesEnabled( false );
		mMap.getUiSettings().setAllGesturesEnabled( false );

		mMap.setOnMarkerClickListener( new GoogleMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick( Marker marker ) {
				openMap();
				// Returning false leaves the map's default marker handling in place after
				// MapActivity is started.
				return false;
			}

		} );

		mMap.setOnMapClickListener( new GoogleMap.OnMapClickListener() {

			@Override
			public void onMapClick( LatLng latLng ) {
				openMap();
			}

		} );

		// Moving the camera here shows the kiosk area even before the first load reaches updateUi.
		mMap.moveCamera( CameraUpdateFactory.newLatLngZoom( kioskLatLng, DEFAULT_ZOOM ) );
	}

	private void openMap() {
		Intent intent = new Intent( getBaseContext(), MapActivity.class );
		// REORDER_TO_FRONT brings a running MapActivity forward instead of starting another one.
		intent.setFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
		intent.putExtra( "id", id );
		if ( kiosk != null ) {
			// The title extra is added only once a kiosk has loaded; before that MapActivity gets
			// the id alone.
			intent.putExtra( "title", kiosk.getKioskAddress() );
		}
		startActivity( intent );
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_kiosk_details;
	}

	@Override
	public Loader<Cursor> onCreateLoader( int i, Bundle bundle ) {
		// The long id is joined straight into the selection, so the query asks for one row by
		// primary key.
		String selection = "Kiosk._id=" + id;
		String[] projection = new String[] { "Kiosk._id", "kioskId", "kioskAddress", "kioskCity", "kioskType", "lat", "lng", "kioskImage", "kioskServices", "kioskWorkHour", "favourite" };
		if ( location != null ) {
			// Same columns plus a twelfth, a distance expression that Kiosk builds from the user's
			// latitude and longitude.
			projection = new String[] { "Kiosk._id", "kioskId", "kioskAddress", "kioskCity", "kioskType", "lat", "lng", "kioskImage", "kioskServices", "kioskWorkHour", "favourite", Kiosk.getDistanceDbProjection( location.getLatitude(), location.getLongitude() ) };
		}

		return new CursorLoader( getBaseContext(), Kiosk.CONTENT_URI_JOIN, projection, selection, null, null );
	}

	@Override
	public void onLoadFinished( Loader<Cursor> cursorLoader, Cursor cursor ) {
		// A null or empty cursor leaves the screen as it was; otherwise only the first row is
		// read.
		if ( cursor != null && cursor.getCount() > 0 ) {
			cursor.moveToFirst();
			kiosk = new Kiosk( cursor );
			updateUi( kiosk );
		}
	}

	@Override
	public void onLoaderReset( Loader<Cursor> cursorLoader ) {
	}

	@Override
	protected String getScreenName() {
		// For id 42 and title "X" this gives "<screen label>: 42 (X)"; without a title it is
		// "<screen label>: 42".
		return "" + getResources().getString( R.string.screen_shop_info ) + ": " + id + ( kioskTitleString == null ? "" : " (" + kioskTitleString + ")" );
	}
}
