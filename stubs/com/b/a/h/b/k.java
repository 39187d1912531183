// Stand-in for com.bumptech.glide.request.target.Target (obfuscated name com.b.a.h.b.k): the real interface, a() = getRequest().
package com.b.a.h.b;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;

public interface k<R> extends Target<R> {

    /** getRequest(). */
    Request a();

    /** Wraps a target of the real library so that it can be passed as a k. */
    @SuppressWarnings("unchecked")
    class Wrapper<R> implements k<R> {
        private final Target<R> target;

        private Wrapper(Target<R> target) {
            this.target = target;
        }

        /**
         * A null target comes back as null, and a target that is already a k comes back as it is,
         * so wrappers never nest.
         */
        public static <R> k<R> of(Target<?> target) {
            if (target == null || target instanceof k) return (k<R>) target;
            return new Wrapper<>((Target<R>) target);
        }

        @Override
        public Request a() {
            return target.getRequest();
        }

        @Override
        public void onLoadStarted(Drawable placeholder) {
            target.onLoadStarted(placeholder);
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            target.onLoadFailed(e, errorDrawable);
        }

        @Override
        public void onResourceReady(R resource, GlideAnimation<? super R> glideAnimation) {
            target.onResourceReady(resource, glideAnimation);
        }

        @Override
        public void onLoadCleared(Drawable placeholder) {
            target.onLoadCleared(placeholder);
        }

        @Override
        public void getSize(SizeReadyCallback cb) {
            target.getSize(cb);
        }

        @Override
        public void setRequest(Request request) {
            target.setRequest(request);
        }

        @Override
        public Request getRequest() {
            return target.getRequest();
        }

        @Override
        public void onStart() {
            target.onStart();
        }

        @Override
        public void onStop() {
            target.onStop();
        }

        @Override
        public void onDestroy() {
            target.onDestroy();
        }
    }
}
