// Stand-in for com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable (obfuscated name com.b.a.d.d.a.j): the real class, b() = getBitmap().
package com.b.a.d.d.a;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

public class j extends GlideBitmapDrawable {
    public j(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    /** getBitmap(). */
    public Bitmap b() {
        return getBitmap();
    }
}
