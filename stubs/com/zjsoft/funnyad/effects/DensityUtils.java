// Stand-in for the vendor's DensityUtils in funnyad (com.zjsoft.funnyad.effects): dp to pixels.
package com.zjsoft.funnyad.effects;

import android.content.Context;

public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        return b_2.a(context, dp);
    }
}
