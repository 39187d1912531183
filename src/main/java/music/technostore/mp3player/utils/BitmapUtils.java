package music.technostore.mp3player.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Bitmap work for art backgrounds and widgets: scaling, blurring, rounded corners. Every method
 * returns a new bitmap and leaves its input alone; recycle the input when it is no longer needed.
 */
public class BitmapUtils {

    /** Box blur passes; three come close to a gaussian blur. */
    static final int BLUR_PASSES = 3;

    public static boolean isValid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0;
    }

    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, width), Math.max(1, height), true);
    }

    /**
     * A width x height copy with corners of the given radius (the bitmap is scaled to fit).
     */
    public static Bitmap roundCorners(Bitmap bitmap, int width, int height, int radius) {
        Bitmap output = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        RectF rect = new RectF(0, 0, output.getWidth(), output.getHeight());
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new Rect(0, 0, output.getWidth(), output.getHeight()), paint);
        return output;
    }

    /**
     * A blurred copy; radius is in pixels of the bitmap.
     */
    public static Bitmap blur(Bitmap bitmap, int radius) {
        Bitmap output = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return output;
        }
        int width = output.getWidth();
        int height = output.getHeight();
        int[] pixels = new int[width * height];
        output.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        for (int pass = 0; pass < BLUR_PASSES; pass++) {
            boxBlur(pixels, buffer, width, height, radius, true);
            boxBlur(buffer, pixels, width, height, radius, false);
        }
        output.setPixels(pixels, 0, width, 0, 0, width, height);
        return output;
    }

    /**
     * A background made of the bitmap: shrunk by downscale (cheaper and softer), blurred, then
     * covered with overlayColor (e.g. a translucent black to keep text readable).
     */
    public static Drawable blur(Bitmap bitmap, Context context, int downscale, int radius, int overlayColor) {
        int factor = Math.max(1, downscale);
        Bitmap small = scale(bitmap, bitmap.getWidth() / factor, bitmap.getHeight() / factor);
        Bitmap blurred = blur(small, radius);
        if (small != bitmap) {
            recycle(small);
        }
        if (overlayColor != 0) {
            new Canvas(blurred).drawColor(overlayColor);
        }
        return new BitmapDrawable(context.getResources(), blurred);
    }

    public static Drawable createBlurredDrawable(Bitmap bitmap, Context context, int downscale, int radius) {
        return blur(bitmap, context, downscale, radius, 0);
    }

    /**
     * One box blur pass along rows (horizontal) or columns, from in to out.
     */
    private static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            long a = 0, r = 0, g = 0, b = 0;
            int count = 0;
            for (int i = -radius; i <= radius; i++) {
                int index = index(line, clamp(i, length), width, horizontal);
                int p = in[index];
                a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
                count++;
            }
            for (int i = 0; i < length; i++) {
                out[index(line, i, width, horizontal)] = (int) (a / count) << 24 | (int) (r / count) << 16
                        | (int) (g / count) << 8 | (int) (b / count);
                int leaving = in[index(line, clamp(i - radius, length), width, horizontal)];
                int entering = in[index(line, clamp(i + radius + 1, length), width, horizontal)];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    private static int index(int line, int i, int width, boolean horizontal) {
        return horizontal ? line * width + i : i * width + line;
    }
}
