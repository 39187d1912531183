// Stand-in for the vendor's AdMob helper (obfuscated name com.zjsoft.admob.a_2): initialises the ad network for an activity; there is no network here.
package com.zjsoft.admob;

import android.app.Activity;
import android.util.Log;

public class a_2 {

    private static boolean initialized;

    /**
     * MobileAds initialisation, once; callers run it off the main thread.
     */
    public static synchronized void a(Activity activity) {
        if (!initialized) {
            initialized = true;
            Log.d("AdMob", "Initialised (placeholder ads only)");
        }
    }
}
