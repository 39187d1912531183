// Stand-in for App Theme Engine's util.Util (obfuscated name c.c_2): colour arithmetic.
package com.afollestad.appthemeengine.c;

import android.graphics.Color;

public final class c_2 {

    private c_2() {
    }

    /**
     * The colour with its alpha multiplied by factor, e.g. (WHITE, 0.5f) gives 0x80FFFFFF.
     */
    public static int a(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }
}
