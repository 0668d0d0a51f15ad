/*
 * Stand-in for Google Play services analytics' Tracker: it keeps the current screen name and
 * records each hit it is sent, with that screen name, in memory (screenViews), and logs it.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    public static final String SCREEN_NAME = "&cd";

    private final Map<String, String> params = new HashMap<String, String>();
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    public void setScreenName(String screenName) {
        params.put(SCREEN_NAME, screenName);
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<String, String>(params);
        sent.putAll(hit);
        hits.add(sent);
        Log.i("Tracker", "hit " + sent);
    }

    /** The screen names of the screen views sent so far, oldest first. */
    public synchronized List<String> getScreenViews() {
        List<String> names = new ArrayList<String>();
        for (Map<String, String> hit : hits) {
            if (HitBuilders.SCREEN_VIEW.equals(hit.get(HitBuilders.HIT_TYPE))) {
                names.add(hit.get(SCREEN_NAME));
            }
        }
        return names;
    }
}
