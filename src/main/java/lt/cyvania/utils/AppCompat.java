/*
 * Each method compares the running SDK level with one fixed release and is true on it or later.
 */
package lt.cyvania.utils;

import android.os.Build;

/**
 * Platform version checks.
 */
public class AppCompat {

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasHoneycombMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }
}
