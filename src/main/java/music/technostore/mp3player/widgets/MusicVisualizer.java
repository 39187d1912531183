/*
 * The frame runnable gives each bar a new random height, redraws, and posts itself again every 150
 * ms while the view is shown. Attaching and each visibility change call restart, which cancels any
 * pending frame and starts the loop only if the view is shown. Detaching removes the pending
 * frame. onDraw reads the shared levels array to size the bars.
 */
package music.technostore.mp3player.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * The "now playing" mark on a song row: three bars that jump to new random heights several times a
 * second while the view is shown.
 */
public class MusicVisualizer extends View {

    private static final int BARS = 3;
    private static final long FRAME_DELAY = 150L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private final float[] levels = new float[BARS];
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < BARS; i++) {
                // Each level is a fraction of the content height from 0.2 to 1.0, so a bar never
                // disappears completely.
                levels[i] = 0.2f + random.nextFloat() * 0.8f;
            }
            invalidate();
            // The loop ends once the view is hidden; only restart starts it again.
            if (isShown()) {
                postDelayed(this, FRAME_DELAY);
            }
        }
    };

    public MusicVisualizer(Context context) {
        this(context, null);
    }

    public MusicVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < BARS; i++) {
            // Bars stand at half height until the first frame runs.
            levels[i] = 0.5f;
        }
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restart();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the pending frame stops the loop from posting itself after the view has left
        // the window.
        removeCallbacks(frame);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        restart();
    }

    private void restart() {
        // Clearing first keeps repeated visibility changes from stacking several loops, which
        // would make the bars change faster.
        removeCallbacks(frame);
        if (isShown()) {
            post(frame);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float width = getWidth() - getPaddingRight() - left;
        float bottom = getHeight() - getPaddingBottom();
        float height = bottom - getPaddingTop();
        if (width <= 0 || height <= 0) return;
        // Bars and gaps share the width: three bars with a half-bar gap between each.
        float barWidth = width / (BARS + (BARS - 1) * 0.5f);
        for (int i = 0; i < BARS; i++) {
            float x = left + i * barWidth * 1.5f;
            // Each bar grows upward from the bottom padding edge, by its level times the content
            // height.
            canvas.drawRect(x, bottom - height * levels[i], x + barWidth, bottom, paint);
        }
    }
}
