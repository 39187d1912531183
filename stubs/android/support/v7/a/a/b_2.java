// Stand-in for android.support.v7.content.res.AppCompatResources (obfuscated name android.support.v7.a.a.b_2): hands on to the real class.
package android.support.v7.a.a;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;

public final class b_2 {
    private b_2() {
    }

    /** getDrawable(context, resId). */
    public static Drawable b(Context context, int resId) {
        return AppCompatResources.getDrawable(context, resId);
    }
}
