/*
 * Stand-in for Crashlytics (not served): starting it only logs; no crash report is sent.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {

    public static void start(Context context) {
        Log.i("Crashlytics", "start " + context.getPackageName());
    }
}
