// Stand-in for materialiconlib's MaterialDrawableBuilder (obfuscated name a_2, IconValue nested as b_2): builds a square drawable of a material icon in a size and colour.
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class a_2 {

    /**
     * The icons the app draws (materialiconlib's IconValue).
     */
    public enum b_2 {
        SHUFFLE
    }

    private final Context context;
    private b_2 icon;
    private int sizeDp = 24;
    private int color = Color.BLACK;

    private a_2(Context context) {
        this.context = context;
    }

    /**
     * A new builder (materialiconlib's with(context)).
     */
    public static a_2 a(Context context) {
        return new a_2(context);
    }

    /**
     * The icon to draw.
     */
    public a_2 a(b_2 icon) {
        this.icon = icon;
        return this;
    }

    /**
     * The size in dp (24 by default).
     */
    public a_2 b(int sizeDp) {
        this.sizeDp = sizeDp;
        return this;
    }

    /**
     * The icon's colour (black by default).
     */
    public a_2 d(int color) {
        this.color = color;
        return this;
    }

    /**
     * Builds the drawable.
     */
    public Drawable a() {
        int size = Math.round(sizeDp * context.getResources().getDisplayMetrics().density);
        return new IconDrawable(icon, size, color);
    }

    /**
     * Draws the icon's glyph, on a 24 x 24 grid scaled to the size.
     */
    private static final class IconDrawable extends Drawable {
        private final b_2 icon;
        private final int size;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        IconDrawable(b_2 icon, int size, int color) {
            this.icon = icon;
            this.size = size;
            paint.setColor(color);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2f);
            paint.setStrokeCap(Paint.Cap.SQUARE);
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.save();
            canvas.translate(getBounds().left, getBounds().top);
            canvas.scale(getBounds().width() / 24f, getBounds().height() / 24f);
            if (icon == b_2.SHUFFLE) {
                // two crossing arrows pointing right, the lower one broken where they cross
                Path path = new Path();
                path.moveTo(4f, 6f);
                path.lineTo(20f, 18f);
                path.moveTo(4f, 18f);
                path.lineTo(10f, 13.5f);
                path.moveTo(14f, 10.5f);
                path.lineTo(20f, 6f);
                path.moveTo(15f, 6f);
                path.lineTo(20f, 6f);
                path.lineTo(20f, 11f);
                path.moveTo(15f, 18f);
                path.lineTo(20f, 18f);
                path.lineTo(20f, 13f);
                canvas.drawPath(path, paint);
            }
            canvas.restore();
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
