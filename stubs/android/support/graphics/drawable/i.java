// Stand-in for android.support.graphics.drawable.VectorDrawableCompat (obfuscated name android.support.graphics.drawable.i): hands on to the real class.
package android.support.graphics.drawable;

import android.content.res.Resources;

public final class i {
    private i() {
    }

    /** create(res, resId, theme). */
    public static VectorDrawableCompat a(Resources res, int resId, Resources.Theme theme) {
        return VectorDrawableCompat.create(res, resId, theme);
    }
}
