// Stand-in for the request builders of Glide 3 (com.bumptech.glide.DrawableTypeRequest, BitmapRequestBuilder; their obfuscated names are never written by the code): hands on to the real builder.
package com.b.a;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.b.a.h.b.k;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

@SuppressWarnings({"unchecked", "rawtypes"})
public class GenericRequestBuilder<T> {
    private com.bumptech.glide.GenericRequestBuilder request;

    GenericRequestBuilder(com.bumptech.glide.GenericRequestBuilder request) {
        this.request = request;
    }

    private GenericRequestBuilder<T> set(com.bumptech.glide.GenericRequestBuilder next) {
        request = next;
        return this;
    }

    /** asBitmap(). */
    public GenericRequestBuilder<Bitmap> j() {
        return new GenericRequestBuilder<>(((DrawableTypeRequest) request).asBitmap());
    }

    /** centerCrop(). */
    public GenericRequestBuilder<T> a() {
        // Glide offers centerCrop() only on its bitmap and drawable builders, so the wrong type
        // fails to compile there. This wrapper offers it on every request and casts at run time,
        // as transform below does, so any other kind of request throws ClassCastException.
        if (request instanceof BitmapRequestBuilder) {
            return set(((BitmapRequestBuilder) request).centerCrop());
        }
        return set(((DrawableRequestBuilder) request).centerCrop());
    }

    /** override(width, height). */
    public GenericRequestBuilder<T> a(int width, int height) {
        return set(request.override(width, height));
    }

    /** placeholder(resourceId). */
    public GenericRequestBuilder<T> a(int resourceId) {
        return set(request.placeholder(resourceId));
    }

    /** placeholder(drawable). */
    public GenericRequestBuilder<T> a(Drawable drawable) {
        return set(request.placeholder(drawable));
    }

    /** error(resourceId). */
    public GenericRequestBuilder<T> b(int resourceId) {
        return set(request.error(resourceId));
    }

    /** error(drawable). */
    public GenericRequestBuilder<T> b(Drawable drawable) {
        return set(request.error(drawable));
    }

    /** dontAnimate(). */
    public GenericRequestBuilder<T> d() {
        return set(request.dontAnimate());
    }

    /** skipMemoryCache(skip). */
    public GenericRequestBuilder<T> a(boolean skip) {
        return set(request.skipMemoryCache(skip));
    }

    /** diskCacheStrategy(strategy). */
    public GenericRequestBuilder<T> a(com.b.a.d.b.b_2 strategy) {
        return set(request.diskCacheStrategy(strategy.strategy));
    }

    /** listener(listener). */
    public GenericRequestBuilder<T> a(RequestListener<?, ?> listener) {
        return set(request.listener(listener));
    }

    /** transform(BitmapTransformation...). */
    public GenericRequestBuilder<T> a(com.b.a.d.d.a.d_2... transformations) {
        if (request instanceof BitmapRequestBuilder) {
            return set(((BitmapRequestBuilder) request).transform(transformations));
        }
        return set(((DrawableRequestBuilder) request).transform(transformations));
    }

    /** into(ImageView). */
    public <R> k<R> a(ImageView view) {
        return k.Wrapper.of(request.into(view));
    }

    /** into(target). */
    public <Y extends Target<?>> Y a(Y target) {
        return (Y) request.into(target);
    }

    /** into(width, height). */
    public FutureTarget<T> c(int width, int height) {
        return request.into(width, height);
    }
}
