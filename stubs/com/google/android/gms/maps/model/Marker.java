/*
 * Stand-in for Google Maps' Marker. Showing its info window asks the map's InfoWindowAdapter for
 * the contents, as the real map does; nothing is drawn.
 */
package com.google.android.gms.maps.model;

import android.util.Log;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    private final GoogleMap map;
    private final MarkerOptions options;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public BitmapDescriptor getIcon() {
        return options.icon;
    }

    public void showInfoWindow() {
        Log.i("Marker", "showInfoWindow " + options.title);
        map.getInfoWindow(this);
    }
}
