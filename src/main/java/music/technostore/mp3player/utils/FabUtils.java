/*
 * Gives a floating action button a two-state background tint: the given colour normally and, when
 * pressed, a darker copy that also serves as the ripple colour.
 */
package music.technostore.mp3player.utils;

import android.content.res.ColorStateList;
import android.support.design.widget.FloatingActionButton;

/**
 * Colours a floating action button: its background in the colour, pressed a shade darker.
 */
public class FabUtils {

    public static void setFabColor(FloatingActionButton fab, int color) {
        int pressed = darker(color);
        fab.setBackgroundTintList(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}},
                new int[]{pressed, color}));
        fab.setRippleColor(pressed);
    }

    private static int darker(int color) {
        int a = color >>> 24;
        // Each RGB channel is scaled to 85% and truncated while alpha is kept; for example, a
        // channel of 200 becomes (int) 170.0 = 170.
        int r = (int) (((color >> 16) & 0xff) * 0.85f);
        int g = (int) (((color >> 8) & 0xff) * 0.85f);
        int b = (int) ((color & 0xff) * 0.85f);
        return a << 24 | r << 16 | g << 8 | b;
    }
}
