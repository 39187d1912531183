/*
 * onSizeChanged fits a square ring rectangle into the view, and onDraw derives the arc and pointer
 * position from progress/max. Touches are turned into progress by progressAt and go through
 * setProgressInternal, which clamps, skips unchanged values and notifies the listener. setProgress
 * uses the same path with fromUser false. The tracking flag links an accepted ACTION_DOWN to the
 * moves and the up or cancel that follow; moves without it are ignored.
 */
package music.technostore.mp3player.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar bent into a ring. Progress runs clockwise from the top; a pointer with a halo marks
 * it. Touching or dragging on the ring moves the pointer and reports the change as coming from the
 * user.
 */
public class CircularSeekBar extends View {

    /**
     * Start fires on an accepted touch down and stop on up or cancel. onProgressChanged fires for
     * both code and touch changes, but only when the clamped value differs.
     */
    public interface OnCircularSeekBarChangeListener {
        void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(CircularSeekBar seekBar);

        void onStopTrackingTouch(CircularSeekBar seekBar);
    }

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint haloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleRect = new RectF();
    /**
     * These are dp sizes converted once; at density 3 they give a 9 px stroke, a 21 px pointer and
     * a 36 px halo.
     */
    private final float strokeWidth;
    private final float pointerRadius;
    private final float haloRadius;
    private int max = 100;
    private int progress;
    private boolean tracking;
    private OnCircularSeekBarChangeListener listener;

    public CircularSeekBar(Context context) {
        this(context, null);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        strokeWidth = 3f * density;
        pointerRadius = 7f * density;
        haloRadius = 12f * density;
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(strokeWidth);
        // The track is white at alpha 0x33 (about a fifth opacity), so the progress arc stands out
        // over it.
        circlePaint.setColor(0x33FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.WHITE);
        pointerPaint.setColor(Color.WHITE);
        haloPaint.setColor(Color.WHITE);
        // This alpha must be set after setColor, which would otherwise replace it with the
        // colour's own alpha.
        haloPaint.setAlpha(80);
    }

    public void setCircleProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setPointerColor(int color) {
        pointerPaint.setColor(color);
        invalidate();
    }

    /**
     * The halo is drawn see-through whatever the colour's own alpha.
     */
    public void setPointerHaloColor(int color) {
        haloPaint.setColor(color);
        haloPaint.setAlpha(80);
        invalidate();
    }

    public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setMax(int max) {
        // A max of zero or below becomes 0, which clamps every progress to 0, so sweepAngle
        // returns 0. Lowering progress here does not notify the listener.
        this.max = max > 0 ? max : 0;
        if (progress > this.max) {
            progress = this.max;
        }
        invalidate();
    }

    public void setProgress(int progress) {
        setProgressInternal(progress, false);
    }

    private void setProgressInternal(int value, boolean fromUser) {
        // With max 100, a value of 130 becomes 100 and -5 becomes 0. A drag that stays on the same
        // step calls nothing.
        int clamped = Math.max(0, Math.min(value, max));
        if (clamped == progress) return;
        progress = clamped;
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The ring is inset by the halo radius so the halo stays inside the view at any angle. For
        // example, a 200x160 view with no padding and a 36 px halo gives an 88 px square centred
        // at (100, 80).
        float inset = haloRadius;
        float left = getPaddingLeft() + inset;
        float top = getPaddingTop() + inset;
        float right = w - getPaddingRight() - inset;
        float bottom = h - getPaddingBottom() - inset;
        float size = Math.min(right - left, bottom - top);
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;
        circleRect.set(cx - size / 2f, cy - size / 2f, cx + size / 2f, cy + size / 2f);
    }

    private float sweepAngle() {
        // Progress 25 of 100 gives 90 degrees, a quarter of the ring.
        return max > 0 ? 360f * progress / max : 0f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before the first size pass, or when the insets leave no room, nothing is drawn.
        if (circleRect.width() <= 0) return;
        canvas.drawOval(circleRect, circlePaint);
        float sweep = sweepAngle();
        // Android measures arc angles clockwise from three o'clock, so -90 starts the arc at the
        // top.
        canvas.drawArc(circleRect, -90f, sweep, false, progressPaint);
        // The pointer sits at the arc's end; for a 90-degree sweep the angle is 0 radians, so it
        // lands on the ring's right side.
        double angle = Math.toRadians(sweep - 90f);
        float radius = circleRect.width() / 2f;
        float px = circleRect.centerX() + (float) (radius * Math.cos(angle));
        float py = circleRect.centerY() + (float) (radius * Math.sin(angle));
        canvas.drawCircle(px, py, haloRadius, haloPaint);
        canvas.drawCircle(px, py, pointerRadius, pointerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets a disabled or unsized bar pass touches on to other views.
        if (!isEnabled() || circleRect.width() <= 0) return false;
        float dx = event.getX() - circleRect.centerX();
        float dy = event.getY() - circleRect.centerY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Only touches near the ring start a drag; the middle stays free for other views.
                float distance = (float) Math.sqrt(dx * dx + dy * dy);
                float radius = circleRect.width() / 2f;
                // A touch is accepted if it lies within two halo radii of the ring line, on either
                // side of it.
                if (Math.abs(distance - radius) > haloRadius * 2f) return false;
                tracking = true;
                // This keeps a scrolling parent from taking over the drag once it has started on
                // the ring.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartTrackingTouch(this);
                setProgressInternal(progressAt(dx, dy), true);
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                if (!tracking) return false;
                setProgressInternal(progressAt(dx, dy), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!tracking) return false;
                tracking = false;
                if (listener != null) listener.onStopTrackingTouch(this);
                return true;
            default:
                // Other actions, such as a second finger, are consumed only during a drag.
                return tracking;
        }
    }

    /**
     * Angle clockwise from the top, turned into progress.
     */
    private int progressAt(float dx, float dy) {
        // atan2 is zero at the right and grows downward on screen, so adding 90 moves zero to the
        // top. A touch straight left gives 180 + 90 = 270, which is 75 of 100; a touch straight up
        // gives -90 + 90 = 0.
        double degrees = Math.toDegrees(Math.atan2(dy, dx)) + 90.0;
        // Only angles in the top-left quarter fall below zero here; for example, -45 becomes 315.
        if (degrees < 0) degrees += 360.0;
        // Rounding lets angles just short of 360 reach max; with max 100, 359 degrees gives 99.7,
        // which rounds to 100.
        return (int) Math.round(degrees / 360.0 * max);
    }
}
