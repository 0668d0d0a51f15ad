/*
 * Stand-in for Google Maps' UiSettings: nothing is drawn, so it only logs which controls and
 * gestures the app turns on or off.
 */
package com.google.android.gms.maps;

import android.util.Log;

public class UiSettings {

    private static final String TAG = "UiSettings";

    public void setCompassEnabled(boolean enabled) {
        Log.i(TAG, "compass " + enabled);
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        Log.i(TAG, "my location button " + enabled);
    }

    public void setZoomControlsEnabled(boolean enabled) {
        Log.i(TAG, "zoom controls " + enabled);
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        Log.i(TAG, "scroll gestures " + enabled);
    }

    public void setAllGesturesEnabled(boolean enabled) {
        Log.i(TAG, "all gestures " + enabled);
    }
}
