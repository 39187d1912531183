// Stand-in for App Theme Engine's Config under its real name: the same values and getters as e_2, its obfuscated name.
package com.afollestad.appthemeengine;

import android.content.Context;

public class Config extends e_2 {

    protected Config(Context context, String key) {
        super(context, key);
    }
}
