// Stand-in for the vendor's DisplayUtils in funnyad (com.zjsoft.funnyad.effects): dp to pixels, under both of its names.
package com.zjsoft.funnyad.effects;

import android.content.Context;

public class DisplayUtils {

    public static int dpToPx(Context context, float dp) {
        return b_2.a(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return b_2.a(context, dp);
    }
}
