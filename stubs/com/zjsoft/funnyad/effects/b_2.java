// Stand-in for the vendor's screen utility in funnyad (obfuscated name com.zjsoft.funnyad.effects.b_2): dp to pixels and the screen width.
package com.zjsoft.funnyad.effects;

import android.content.Context;

public class b_2 {

    /**
     * dp in pixels of the context's display, rounded: 2dp at density 3 gives 6.
     */
    public static int a(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Screen width in pixels.
     */
    public static int a(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
