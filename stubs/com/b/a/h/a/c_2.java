// Stand-in for com.bumptech.glide.request.animation.GlideAnimation (obfuscated name com.b.a.h.a.c_2): wraps the real animation and hands on to it.
package com.b.a.h.a;

import com.bumptech.glide.request.animation.GlideAnimation;

public class c_2<R> implements GlideAnimation<R> {
    private final GlideAnimation<R> animation;

    private c_2(GlideAnimation<R> animation) {
        this.animation = animation;
    }

    @SuppressWarnings("unchecked")
    public static <R> c_2<R> of(GlideAnimation<? super R> animation) {
        if (animation == null || animation instanceof c_2) return (c_2<R>) animation;
        return new c_2<>((GlideAnimation<R>) animation);
    }

    @Override
    public boolean animate(R current, ViewAdapter adapter) {
        return animation.animate(current, adapter);
    }
}
