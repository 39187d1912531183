// Stand-in for Crashlytics (obfuscated name com.crashlytics.android.a_2): logException writes the exception to the log, with no network.
package com.crashlytics.android;

import android.util.Log;

public class a_2 extends Crashlytics {

    /**
     * Crashlytics.logException: a caught exception, reported as non-fatal.
     */
    public static void a(Throwable throwable) {
        Log.w("Crashlytics", "Non-fatal exception", throwable);
    }
}
