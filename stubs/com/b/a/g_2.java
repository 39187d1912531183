// Stand-in for com.bumptech.glide.Glide (obfuscated name com.b.a.g_2): hands on to the real class.
package com.b.a;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

public class g_2 {
    private final Glide glide;

    private g_2(Glide glide) {
        this.glide = glide;
    }

    /** Glide.get(Context). */
    public static g_2 a(Context context) {
        // Unlike Glide.get, which returns one shared instance, each call returns a new wrapper
        // around it.
        return new g_2(Glide.get(context));
    }

    /** Glide.with(Context). */
    public static RequestManager b(Context context) {
        return new RequestManager(Glide.with(context));
    }

    /** Glide.with(Activity). */
    public static RequestManager a(Activity activity) {
        return new RequestManager(Glide.with(activity));
    }

    /** Glide.with(FragmentActivity). */
    public static RequestManager a(FragmentActivity activity) {
        return new RequestManager(Glide.with(activity));
    }

    /** Glide.clear(Target). */
    public static void a(Target<?> target) {
        Glide.clear(target);
    }

    /** clearMemory(). */
    public void i() {
        glide.clearMemory();
    }

    /** clearDiskCache(). */
    public void j() {
        glide.clearDiskCache();
    }
}
