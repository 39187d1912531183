// Stand-in for materialiconlib's MaterialDrawableBuilder (obfuscated name a_2, IconValue nested as b_2): builds a square drawable of a material icon in a size and colour.
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;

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
     * Draws the icon's glyph, on a 24 x 24 grid scaled to the size; ShapeDrawable keeps the paint,
     * alpha and size.
     */
    private static final class IconDrawable extends ShapeDrawable {
        private final b_2 icon;

        IconDrawable(b_2 icon, int size, int color) {
            super(new RectShape());
            this.icon = icon;
            setIntrinsicWidth(size);
            setIntrinsicHeight(size);
            getPaint().setColor(color);
            getPaint().setStyle(Paint.Style.STROKE);
            getPaint().setStrokeWidth(2f);
            getPaint().setStrokeCap(Paint.Cap.SQUARE);
        }

        /**
         * The canvas starts at the bounds' top left; the shape has the bounds' size.
         */
        @Override
        protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
            canvas.scale(shape.getWidth() / 24f, shape.getHeight() / 24f);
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
        }
    }
}
