// Stand-in for the vendor's PaletteRequestListener (com.zjs.palette): a Glide 3 RequestListener that hands the loaded picture's palette (palette-v7) to a callback.
package com.zjs.palette;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.support.v7.graphics.Palette;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * The palette is made on the main thread when the picture is ready, and kept per path, so a path
 * loaded again is answered from the cache. A failed load calls nothing back. The listener never
 * consumes the result: the target still gets the picture.
 */
public class PaletteRequestListener implements RequestListener<Object, Object> {

    public interface Callback {
        void onPalette(PaletteColors palette);
    }

    /**
     * The palette's colours under the names the callback calls them by.
     */
    public static final class PaletteColors {
        private final Palette palette;

        PaletteColors(Palette palette) {
            this.palette = palette;
        }

        /** The dark muted colour, or defaultColor when the picture has none. */
        public int a(int defaultColor) {
            return palette.getDarkMutedColor(defaultColor);
        }

        /** The dark vibrant colour, or defaultColor. */
        public int b(int defaultColor) {
            return palette.getDarkVibrantColor(defaultColor);
        }

        /** The vibrant colour, or defaultColor. */
        public int c(int defaultColor) {
            return palette.getVibrantColor(defaultColor);
        }

        /** The muted colour, or defaultColor. */
        public int d(int defaultColor) {
            return palette.getMutedColor(defaultColor);
        }
    }

    private static final LruCache<String, Palette> CACHE = new LruCache<>(20);

    private final String path;
    private Callback callback;

    private PaletteRequestListener(String path) {
        this.path = path;
    }

    public static PaletteRequestListener forPath(String path) {
        return new PaletteRequestListener(path);
    }

    public PaletteRequestListener withCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public boolean onException(Exception e, Object model, Target<Object> target, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target<Object> target,
                                   boolean isFromMemoryCache, boolean isFirstResource) {
        Palette palette = path == null ? null : CACHE.get(path);
        if (palette == null) {
            Bitmap bitmap = toBitmap(resource);
            if (bitmap == null) {
                return false;
            }
            palette = Palette.from(bitmap).generate();
            if (path != null) {
                CACHE.put(path, palette);
            }
        }
        if (callback != null) {
            callback.onPalette(new PaletteColors(palette));
        }
        return false;
    }

    private static Bitmap toBitmap(Object resource) {
        if (resource instanceof Bitmap) {
            return (Bitmap) resource;
        }
        if (!(resource instanceof Drawable)) {
            return null;
        }
        Drawable drawable = ((Drawable) resource).getCurrent();
        if (drawable instanceof GlideBitmapDrawable) {
            return ((GlideBitmapDrawable) drawable).getBitmap();
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
