// Stand-in for materialiconlib's MaterialIconView: an ImageView that layouts fill with their own icon (android:src), drawn in one colour.
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class MaterialIconView extends AppCompatImageView {

    public MaterialIconView(Context context) {
        super(context);
    }

    public MaterialIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Draws the icon in the colour.
     */
    public void setColor(int color) {
        setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
