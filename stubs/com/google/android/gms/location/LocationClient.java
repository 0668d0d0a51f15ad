/*
 * Stand-in for Google Play services' LocationClient. It hands on to Android's LocationManager
 * (GPS, else network provider): connecting reports onConnected, the last location is the
 * manager's last known fix, and updates are the manager's updates.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Relays to Android's LocationManager rather than the fused provider, registering GPS and network
 * alike, and ignores the failure listener, request priority and fastest interval.
 */
public class LocationClient {

    private static final String TAG = "LocationClient";

    private final LocationManager locationManager;
    private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
    private final Map<LocationListener, android.location.LocationListener> listeners =
            new HashMap<LocationListener, android.location.LocationListener>();
    private boolean connected;

    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
            GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.callbacks = callbacks;
    }

    public void connect() {
        Log.i(TAG, "connect");
        connected = true;
        // Calls onConnected synchronously inside connect(), unlike the real client, which connects
        // asynchronously and calls back later.
        callbacks.onConnected(new Bundle());
    }

    public void disconnect() {
        Log.i(TAG, "disconnect");
        for (android.location.LocationListener listener : listeners.values()) {
            locationManager.removeUpdates(listener);
        }
        listeners.clear();
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public Location getLastLocation() {
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return location != null ? location : locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * No connection check here; the real client throws IllegalStateException when it is not
     * connected.
     */
    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        Log.i(TAG, "requestLocationUpdates every " + request.interval + " ms");
        android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        removeLocationUpdates(listener);
        listeners.put(listener, forward);
        for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
            locationManager.requestLocationUpdates(provider, request.interval, request.smallestDisplacement, forward,
                    Looper.getMainLooper());
        }
    }

    public void removeLocationUpdates(LocationListener listener) {
        android.location.LocationListener forward = listeners.remove(listener);
        if (forward != null) {
            locationManager.removeUpdates(forward);
        }
    }
}
