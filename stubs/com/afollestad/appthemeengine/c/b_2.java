// Stand-in for App Theme Engine's util.TintHelper (obfuscated name c.b_2): tints views and drawables with one colour.
package com.afollestad.appthemeengine.c;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.CompoundButtonCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

public final class b_2 {

    private b_2() {
    }

    /**
     * Tints the view by its kind: a progress bar its progress and spinner (a seek bar also its
     * thumb), a check box or radio button its button, an edit field its underline, an image its
     * picture, anything else its background. With background true only the background is tinted.
     */
    public static void a(View view, int color, boolean background) {
        ColorStateList tint = ColorStateList.valueOf(color);
        if (background) {
            ViewCompat.setBackgroundTintList(view, tint);
        } else if (view instanceof ProgressBar) {
            ProgressBar progressBar = (ProgressBar) view;
            progressBar.setProgressTintList(tint);
            progressBar.setSecondaryProgressTintList(tint);
            progressBar.setIndeterminateTintList(tint);
            if (view instanceof SeekBar) {
                ((SeekBar) view).setThumbTintList(tint);
            }
        } else if (view instanceof CompoundButton) {
            CompoundButtonCompat.setButtonTintList((CompoundButton) view, tint);
        } else if (view instanceof EditText) {
            ViewCompat.setBackgroundTintList(view, tint);
        } else if (view instanceof ImageView) {
            a((ImageView) view, color);
        } else {
            ViewCompat.setBackgroundTintList(view, tint);
        }
    }

    /**
     * Draws the image's picture in the colour.
     */
    public static void a(ImageView imageView, int color) {
        imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Tints the drawable itself (made independent of the drawables it shares its state with
     * first) and returns it.
     */
    public static Drawable a(Drawable drawable, int color) {
        Drawable tinted = drawable.mutate();
        tinted.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return tinted;
    }
}
