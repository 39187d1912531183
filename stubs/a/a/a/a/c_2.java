// Stand-in for Fabric (io.fabric.sdk.android.Fabric, obfuscated name a.a.a.a.c_2): starts the crash reporting kits, here with no network.
package a.a.a.a;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class c_2 {

    private static c_2 instance;

    /**
     * Fabric.with(context, kits): starts once; later calls return the running instance.
     */
    public static synchronized c_2 a(Context context, Crashlytics... kits) {
        if (instance == null) {
            instance = new c_2();
            Log.i("Fabric", "Started with " + kits.length + " kit(s); reports stay on this device");
        }
        return instance;
    }
}
