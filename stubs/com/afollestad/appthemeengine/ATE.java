// Stand-in for App Theme Engine's ATE under its real name: a_2 (its obfuscated name) with the real name of applying to a fragment.
package com.afollestad.appthemeengine;

import android.support.v4.app.Fragment;

public class ATE extends a_2 {

    protected ATE() {
    }

    /**
     * Same as {@link a_2#a(Fragment, String)}.
     */
    public static void apply(Fragment fragment, String key) {
        a(fragment, key);
    }
}
