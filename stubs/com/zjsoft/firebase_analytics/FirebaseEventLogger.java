// Stand-in for the vendor's Firebase Analytics event logger (com.zjsoft.firebase_analytics): events go to the device log, with no network.
package com.zjsoft.firebase_analytics;

import android.content.Context;
import android.util.Log;

public class FirebaseEventLogger {

    /**
     * Logs the event with an optional parameter (name and value may be null).
     */
    public static void logEvent(Context context, String event, String param, String value) {
        Log.d("FirebaseEventLogger", param == null ? event : event + " " + param + "=" + value);
    }
}
