// Stand-in for the vendor's ScreenUtils in funnyad (com.zjsoft.funnyad.effects): dp to pixels and the screen size.
package com.zjsoft.funnyad.effects;

import android.content.Context;

public class ScreenUtils {

    public static int dpToPx(Context context, float dp) {
        return b_2.a(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return b_2.a(context);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
