// Stand-in for com.bumptech.glide.load.resource.drawable.GlideDrawable (obfuscated name com.b.a.d.d.b.b_2): wraps the drawable Glide delivers and hands every call on to it.
package com.b.a.d.d.b;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.b.a.d.d.a.j;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;

public class b_2 extends GlideDrawable implements Drawable.Callback {
    private final GlideDrawable drawable;

    private b_2(GlideDrawable drawable) {
        this.drawable = drawable;
        drawable.setCallback(this);
        setBounds(drawable.getBounds());
    }

    /** Wraps a GlideDrawable that Glide delivers; any other resource is returned as it is. */
    public static Object wrap(Object resource) {
        if (resource instanceof GlideDrawable && !(resource instanceof b_2)) {
            return new b_2((GlideDrawable) resource);
        }
        return resource;
    }

    @Override
    public Drawable getCurrent() {
        // Unlike Drawable.getCurrent, which returns the drawable itself, this returns the wrapped
        // drawable's current one, and a GlideBitmapDrawable is rebuilt as a new j from its bitmap
        // and the system Resources on every call.
        Drawable current = drawable.getCurrent();
        if (current instanceof GlideBitmapDrawable && !(current instanceof j)) {
            return new j(Resources.getSystem(), ((GlideBitmapDrawable) current).getBitmap());
        }
        return current;
    }

    @Override
    public boolean isAnimated() {
        return drawable.isAnimated();
    }

    @Override
    public void setLoopCount(int loopCount) {
        drawable.setLoopCount(loopCount);
    }

    @Override
    public void start() {
        drawable.start();
    }

    @Override
    public void stop() {
        drawable.stop();
    }

    @Override
    public boolean isRunning() {
        return drawable.isRunning();
    }

    @Override
    public void draw(Canvas canvas) {
        drawable.draw(canvas);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        drawable.setBounds(bounds);
    }

    @Override
    public int getIntrinsicWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        drawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return drawable.getOpacity();
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
