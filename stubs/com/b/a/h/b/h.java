// Stand-in for com.bumptech.glide.request.target.SimpleTarget (obfuscated name com.b.a.h.b.h): the real class, handing its callbacks on to a(...) / b(...).
package com.b.a.h.b;

import android.graphics.drawable.Drawable;

import com.b.a.h.a.c_2;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public abstract class h<Z> extends SimpleTarget<Z> implements k<Z> {

    public h() {
        super();
    }

    public h(int width, int height) {
        super(width, height);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResourceReady(Z resource, GlideAnimation<? super Z> glideAnimation) {
        // A GlideDrawable reaches the subclass as a new b_2 wrapping it, not as the drawable Glide
        // delivered.
        a((Z) com.b.a.d.d.b.b_2.wrap(resource), c_2.of(glideAnimation));
    }

    /** onResourceReady. */
    public abstract void a(Z resource, c_2<? super Z> glideAnimation);

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        a(e, errorDrawable);
    }

    /** onLoadFailed. */
    public void a(Exception e, Drawable errorDrawable) {
        super.onLoadFailed(e, errorDrawable);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        b(placeholder);
    }

    /** onLoadCleared. */
    public void b(Drawable placeholder) {
        super.onLoadCleared(placeholder);
    }

    @Override
    public Request a() {
        return getRequest();
    }
}
