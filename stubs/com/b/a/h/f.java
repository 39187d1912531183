// Stand-in for com.bumptech.glide.request.RequestListener (obfuscated name com.b.a.h.f): the real listener, handing onException / onResourceReady on to a(...).
package com.b.a.h;

import com.b.a.h.b.k;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

@SuppressWarnings("unchecked")
public abstract class f<T, R> implements RequestListener<T, Object> {

    @Override
    public boolean onException(Exception e, T model, Target<Object> target, boolean isFirstResource) {
        return a(e, model, k.Wrapper.of(target), isFirstResource);
    }

    @Override
    public boolean onResourceReady(Object resource, T model, Target<Object> target, boolean isFromMemoryCache,
                                   boolean isFirstResource) {
        // A GlideDrawable reaches the listener wrapped in a new b_2, not as Glide delivered it.
        return a((R) com.b.a.d.d.b.b_2.wrap(resource), model, k.Wrapper.of(target), isFromMemoryCache, isFirstResource);
    }

    /** onException. */
    public abstract boolean a(Exception e, T model, k<R> target, boolean isFirstResource);

    /** onResourceReady. */
    public abstract boolean a(R resource, T model, k<R> target, boolean isFromMemoryCache, boolean isFirstResource);
}
