// Stand-in for com.bumptech.glide.load.resource.bitmap.BitmapTransformation (obfuscated name com.b.a.d.d.a.d_2): the real class with its constructors.
package com.b.a.d.d.a;

import android.content.Context;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public abstract class d_2 extends BitmapTransformation {
    public d_2(Context context) {
        super(context);
    }

    public d_2(BitmapPool bitmapPool) {
        super(bitmapPool);
    }
}
