/*
 * The view owns one AnimatedPlayPauseDrawable, fits it to the padded area in onSizeChanged and
 * draws it in onDraw. Registering as the drawable's callback routes the animation's invalidateSelf
 * calls to invalidate this view. Callers record the state with setPlayed and then call
 * animateToggle to morph the icon.
 */
package music.technostore.mp3player.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Play/pause button face. setPlayed only records the state; animateToggle then morphs the icon to
 * match it: pause bars while played, the play triangle otherwise.
 */
public class PlayPauseButton extends View implements Drawable.Callback {

    private final AnimatedPlayPauseDrawable drawable = new AnimatedPlayPauseDrawable();
    private boolean played;

    public PlayPauseButton(Context context) {
        this(context, null);
    }

    public PlayPauseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this callback, the drawable's animation frames would never redraw the view.
        drawable.setCallback(this);
    }

    public void setPlayed(boolean played) {
        // Nothing is redrawn here; the icon keeps its old shape until animateToggle runs.
        this.played = played;
    }

    public boolean isPlayed() {
        return played;
    }

    public void animateToggle() {
        if (played) {
            drawable.transformToPause(true);
        } else {
            drawable.transformToPlay(true);
        }
    }

    public void setColor(int color) {
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The drawable gets the content area inside the padding and centres its glyph within those
        // bounds.
        drawable.setBounds(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawable.draw(canvas);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // The view recognises only its own drawable here; any other drawable is left to the
        // default handling.
        return who == drawable || super.verifyDrawable(who);
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        if (who == drawable) {
            invalidate();
        } else {
            super.invalidateDrawable(who);
        }
    }
}
