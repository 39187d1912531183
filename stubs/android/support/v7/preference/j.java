// Stand-in for android.support.v7.preference.PreferenceManager (obfuscated name android.support.v7.preference.j): hands on to the real class.
package android.support.v7.preference;

import android.content.Context;
import android.content.SharedPreferences;

public final class j {
    private j() {
    }

    /** getDefaultSharedPreferences(context). */
    public static SharedPreferences a(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
