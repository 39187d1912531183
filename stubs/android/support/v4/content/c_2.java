// Stand-in for android.support.v4.content.LocalBroadcastManager (obfuscated name android.support.v4.content.c_2): hands on to the real class.
package android.support.v4.content;

import android.content.Context;
import android.content.Intent;

public class c_2 {
    private final LocalBroadcastManager manager;

    private c_2(LocalBroadcastManager manager) {
        this.manager = manager;
    }

    /** getInstance(context). */
    public static c_2 a(Context context) {
        return new c_2(LocalBroadcastManager.getInstance(context));
    }

    /** sendBroadcast(intent). */
    public boolean a(Intent intent) {
        return manager.sendBroadcast(intent);
    }
}
