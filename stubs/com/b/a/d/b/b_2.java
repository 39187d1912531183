// Stand-in for com.bumptech.glide.load.engine.DiskCacheStrategy (obfuscated name com.b.a.d.b.b_2): hands on to the real enum.
package com.b.a.d.b;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public enum b_2 {
    NONE(DiskCacheStrategy.NONE),
    RESULT(DiskCacheStrategy.RESULT);

    public final DiskCacheStrategy strategy;

    b_2(DiskCacheStrategy strategy) {
        this.strategy = strategy;
    }
}
