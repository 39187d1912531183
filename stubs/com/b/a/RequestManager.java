// Stand-in for com.bumptech.glide.RequestManager (its obfuscated name is never written by the code): hands on to the real class.
package com.b.a;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

public class RequestManager {
    private final com.bumptech.glide.RequestManager manager;

    RequestManager(com.bumptech.glide.RequestManager manager) {
        this.manager = manager;
    }

    /** load(model). */
    public <T> GenericRequestBuilder<GlideDrawable> a(T model) {
        return new GenericRequestBuilder<>(manager.load(model));
    }

    /** onLowMemory(). */
    public void a() {
        manager.onLowMemory();
    }
}
