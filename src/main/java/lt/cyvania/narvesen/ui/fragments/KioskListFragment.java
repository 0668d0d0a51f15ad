/*
 * Lists open kiosks from a content provider through a CursorLoader. The list is filtered by
 * optional search text and sorted with favourites first and, once a location is known, by
 * distance. Location updates from Google Play Services run between onResume and onPause. Each
 * accepted fix is stored in a static lastLocation shared by all instances and restarts loader 0,
 * as does every search change and every resume. Each row shows address, city, distance and logo
 * and opens KioskDetails on tap. A favourite toggle shows at once from kioskMap and is written to
 * the database on a background thread.
 */
package lt.cyvania.narvesen.ui.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import java.util.HashMap;

import lt.cyvania.narvesen.R;
import lt.cyvania.narvesen.model.Kiosk;
import lt.cyvania.narvesen.ui.activities.KioskDetails;
import lt.cyvania.narvesen.ui.views.ImageButtonCheckable;
import lt.cyvania.utils.AppCompat;
import lt.cyvania.utils.AppFont;
import lt.cyvania.utils.AppLog;

public class KioskListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	public static final String TAG = "KioskListFragment";
	/**
	 * Metres, compared with Location.getAccuracy(). A fix at or under this radius ends location
	 * updates.
	 */
	private static final int ALLOWED_ACCURACY = 50;
	
	private MyAdapter adapter;
	private ListView listView;
	private TextView emptyView;
	private FrameLayout searchContainer;
	
	private LocationClient mLocationClient;
	private CharSequence searchQuery;
	
	/**
	 * Static, so a later instance starts with the previous fix and its first load is already
	 * sorted by distance.
	 */
	private static Location lastLocation;
	
	/**
	 * Favourite states toggled in this fragment, keyed by kioskId. bindView prefers them over the
	 * cursor's value, so a toggle stays visible before the background database write shows up in a
	 * reloaded cursor.
	 */
	private HashMap<String, Boolean> kioskMap = new HashMap<String, Boolean>();
	
	/**
	 * Interval of 1000 ms, and a fastest interval of 1000/60, which integer division makes 16 ms.
	 * With high accuracy and no minimum displacement, fixes arrive as often as the provider gives
	 * them.
	 */
	private static final LocationRequest REQUEST_INITIAL = LocationRequest.create().setInterval(1 * 1000)
			.setFastestInterval(1000 / 60).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setSmallestDisplacement(0); 

	@Override
	public String tag() {
		return TAG;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_kiosk_list, container, false);

		listView = (ListView) v.findViewById(android.R.id.list);
		emptyView = (TextView) v.findViewById(android.R.id.empty);
		
		searchContainer = (FrameLayout) v.findViewById(R.id.search_container);
		
		
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		

		adapter = new MyAdapter(getActivity(), null, false);

		listView.setEmptyView(emptyView);
		listView.setAdapter(adapter);

		setupSearchIfAvailable();
		
		getLoaderManager().initLoader(0, null, this);
	}
	
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void setupSearchIfAvailable() {
		// SearchView is only available from Honeycomb on. Below that the container is emptied and
		// the list loads unfiltered.
		if (AppCompat.hasHoneycomb()) {
			searchContainer.setVisibility(View.VISIBLE);
			
			final SearchView search = new SearchView(getActivity());
			
			styleSearchView(search, searchContainer);

			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT );
			search.setLayoutParams(lp);		
			
			search.setQueryHint(getString(R.string.search_hint));
			search.setBackgroundResource(R.color.transparent);

			searchContainer.addView(search);
			
			
			search.setVisibility(View.VISIBLE);

			// Runs when the collapsed search icon is expanded, reloading with whatever query text
			// is already present.
			search.setOnSearchClickListener(new View.OnClickListener() {
				public void onClick (View v){
					onSearchQuery(search.getQuery().toString());
				}
			});
			
			search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				
				@Override
				public boolean onQueryTextSubmit(String query) {
					
					// Filtering already happened as the text changed. Returning false lets the
					// SearchView run its default submit handling.
					search.clearFocus();
					
					return false;
				}
				
				@Override
				public boolean onQueryTextChange(String newText) {
					
					// Every keystroke restarts the loader, so results follow typing without a
					// submit.
					onSearchQuery(newText);
					
					return false;
				}
			});
			
			
		} else {
			searchContainer.removeAllViews();
		}
	}
	
	private void onSearchQuery(String query){
		searchQuery = query;

		AppLog.d("search query:" + query);

		getLoaderManager().restartLoader(0, null, KioskListFragment.this);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		
		setUpLocationClientIfNeeded();
		// Connects on every resume. The client is created once and reused, and onPause disconnects
		// it.
		mLocationClient.connect();

		// Reloads on each resume so the list reflects the current lastLocation and database state.
		getLoaderManager().restartLoader(0, null, this);
	}

	@Override
	protected String getScreenName() {
		return getResources().getString(R.string.screen_shop_list);
	}

	@Override
	public void onPause() {
		if (mLocationClient != null) 
			mLocationClient.disconnect();
		
		super.onPause();
	}
	
	private void setUpLocationClientIfNeeded() {
		
	    if (mLocationClient == null) {
			
	        mLocationClient = new LocationClient(getActivity().getApplicationContext(), new GooglePlayServicesClient.ConnectionCallbacks() {
				
				@Override
				public void onConnected(Bundle bundle) {
					// Updates can only be requested once connected. A new MyLocationListener is
					// made on each connection, so firstAttempt starts true again each time.
					mLocationClient.requestLocationUpdates(REQUEST_INITIAL, new MyLocationListener());
	
					AppLog.d("onConnected");
					
					// The last known fix seeds distance sorting only when no fix exists yet; newer
					// fixes come through the listener.
					if(lastLocation == null){
						lastLocation = mLocationClient.getLastLocation();
					}
				}
				
				@Override
				public void onDisconnected() {
					AppLog.d("disconnected");
				}
			}, new GooglePlayServicesClient.OnConnectionFailedListener() {
				
				@Override
				public void onConnectionFailed(ConnectionResult connectionResult) {
					AppLog.d("failed");
				}
			});
	    }
	}
	
	private void styleSearchView(final SearchView searchView, FrameLayout searchContainer) {
		// The search plate and search button are platform-internal views. They are looked up by
		// name through getIdentifier so their backgrounds can be replaced.
		int searchPlateId = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
		LinearLayout searchPlate = (LinearLayout) searchView.findViewById(searchPlateId);

		searchPlate.setBackgroundResource(R.drawable.edit_text_holo_light);
		
		int iconRes = searchView.getContext().getResources().getIdentifier("android:id/search_button", null, null);
		final ImageView icon = (ImageView) searchView.findViewById(iconRes);

		icon.setBackgroundResource(R.drawable.ab_btn_selector);
		
		// Tapping anywhere in the container acts like tapping the search icon, which expands the
		// field.
		searchContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				icon.performClick();
			}
		});
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		
		String[] projection = new String[] { "Kiosk._id", "kioskId", "kioskAddress", "kioskCity", "kioskType", "favourite", "lat", "lng" };
		String where = "kioskClosed = 0";
		String sort = "favourite DESC";
		String[] selectionArgs = null;
		
		// For query "Vil", kioskAddress must contain "Vil" anywhere ("%Vil%"), while kioskCity
		// must start with it ("Vil%"). TextUtils.isEmpty treats null and "" alike, and both leave
		// the list unfiltered.
		if(!TextUtils.isEmpty(searchQuery)){
			// the query is passed as arguments, never concatenated into the SQL
			where += " AND (kioskAddress LIKE ? OR kioskCity LIKE ?)";
			selectionArgs = new String[] { "%" + searchQuery + "%", searchQuery + "%" };
		}
		
		// With a fix, favourites still sort first and distance breaks the ties. The projection
		// widens to all columns plus the computed distance expression.
		if(lastLocation != null){
			sort += "," + Kiosk.getDistanceDbSort(lastLocation.getLatitude(), lastLocation.getLongitude());
			
			projection = new String[]{ "*", Kiosk.getDistanceDbProjection(lastLocation.getLatitude(), lastLocation.getLongitude()) };
		}
		
		AppLog.d("where:" + where);
		
		return new CursorLoader(getActivity(), Kiosk.CONTENT_URI_JOIN, projection, where, selectionArgs, sort);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // swapCursor does not close the previous cursor; the loader owns and closes it.
        adapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> cursorLoader) {

        adapter.swapCursor(null);
	}
	
	private class MyLocationListener implements LocationListener {
		
		private boolean firstAttempt = true;
		
		public MyLocationListener() {
			
		}
		
		@Override
		public void onLocationChanged(Location location) {
			
			lastLocation = location;
			
			// A fix with accuracy 30 m passes: it reloads and removes updates. One with 120 m
			// reloads only if it is the listener's first fix; otherwise it just replaces
			// lastLocation for the next reload. A fix without accuracy counts as inaccurate.
			if(lastLocation.hasAccuracy() && (lastLocation.getAccuracy() <= ALLOWED_ACCURACY) ){
				getLoaderManager().restartLoader(0, null, KioskListFragment.this);
				AppLog.d("1. remove updates and restart loader");
				
				if(mLocationClient != null){
					if(mLocationClient.isConnected()){
						mLocationClient.removeLocationUpdates(this);
					}
				}
			}else{
				
				if(firstAttempt){
					// Skips the reload when the fragment is not attached to an activity.
					if(isAdded()){
						getLoaderManager().restartLoader(0, null, KioskListFragment.this);
						AppLog.d("2. restart loader");
					}
				}
			}
			
			firstAttempt = false;
		}
	}
	
	
	
	private static class ViewHolder{
		public ImageView logo;
		
		public TextView address;
		public TextView city;
		
		public TextView distance;
		
		public ImageButtonCheckable favourite;
		
		public RelativeLayout itemContainer;
	}

	private class MyAdapter extends CursorAdapter {

		public MyAdapter(Context context, Cursor c, boolean autoRequery) {
			super(context, c, autoRequery);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
			View v = LayoutInflater.from(context).inflate(R.layout.kiosk_list_item, viewGroup, false);
			
			ViewHolder viewHolder = new ViewHolder();
			
			viewHolder.logo = (ImageView) v.findViewById(R.id.imageView_logo);
			viewHolder.address = (TextView) v.findViewById(R.id.textView_address);
			viewHolder.city = (TextView) v.findViewById(R.id.textView_city);
			viewHolder.distance = (TextView) v.findViewById(R.id.textView_distance);
			viewHolder.favourite = (ImageButtonCheckable) v.findViewById(R.id.imageButton_favourite);
			viewHolder.itemContainer = (RelativeLayout) v.findViewById(R.id.container_list_item);

			
			v.setTag(viewHolder);
			
			AppFont.setCustomFont(v, getActivity().getAssets());
			
			return v;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// The kiosk is built from the current cursor row and captured by the click listeners
			// below, so each row's listeners act on that row's kiosk.
			final Kiosk kiosk = new Kiosk(cursor);  
			ViewHolder viewHolder = (ViewHolder) view.getTag();

			viewHolder.address.setText(kiosk.getKioskAddress());
			viewHolder.city.setText(kiosk.getKioskCity());
			viewHolder.distance.setText(kiosk.getDistance());
			viewHolder.logo.setImageResource(kiosk.getKioskLogoRes());
			
			viewHolder.itemContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), KioskDetails.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.putExtra("id", kiosk.getId());
					intent.putExtra("title", kiosk.getKioskAddress());
					intent.putExtra("location", lastLocation);
					intent.putExtra("kioskLatLng", kiosk.getLatLng());
					intent.putExtra("markerRes", kiosk.getMarkerRes());
					startActivity(intent);
				}
			});
			
			
			// A toggle recorded in this fragment wins over the cursor's favourite value; rows
			// never toggled show the database value.
			if(kioskMap.containsKey(kiosk.getKioskId())){
				viewHolder.favourite.setChecked(kioskMap.get(kiosk.getKioskId()));
			}else{
				if(kiosk.isFavourite()){
					viewHolder.favourite.setChecked(true);
				}else{
					viewHolder.favourite.setChecked(false);
				}
			}
			
			viewHolder.favourite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					Checkable checkable = (Checkable) v;
					
					// The button is toggled first, and its new state is then copied into the kiosk
					// and kioskMap, so rebinding keeps it.
					checkable.toggle();
					
					
					kiosk.setFavourite(checkable.isChecked());
					
					
					if(kioskMap.put(kiosk.getKioskId(), kiosk.isFavourite()) == null){
						kioskMap.remove(kiosk.getKioskId());
						kioskMap.put(kiosk.getKioskId(), kiosk.isFavourite());
					}
					
					AppLog.d("checked:" + checkable.isChecked() + "kioskSetCount:" + kioskMap.size());
					
					// The database write runs off the UI thread, so the click returns at once.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							kiosk.updateFavouriteDb(getActivity());
						}
					}).start();
					
				}
			});
			

		}
	}
}
