// Stand-in for the vendor's Firebase Analytics event logger (obfuscated name com.zjsoft.firebase_analytics.a_2): the same as FirebaseEventLogger.
package com.zjsoft.firebase_analytics;

import android.content.Context;

public class a_2 extends FirebaseEventLogger {

    /**
     * Same as {@link FirebaseEventLogger#logEvent}.
     */
    public static void a(Context context, String event, String param, String value) {
        logEvent(context, event, param, value);
    }
}
