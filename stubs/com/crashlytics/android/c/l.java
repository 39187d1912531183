// Stand-in for CrashlyticsCore (obfuscated name com.crashlytics.android.c.l): its log goes to the device log, with no network.
package com.crashlytics.android.c;

import android.util.Log;

public class l {

    private static final l INSTANCE = new l();

    private l() {
    }

    /**
     * CrashlyticsCore.getInstance().
     */
    public static l e() {
        return INSTANCE;
    }

    /**
     * CrashlyticsCore.log(message): a line kept with the next report.
     */
    public void a(String message) {
        Log.i("CrashlyticsCore", message);
    }
}
