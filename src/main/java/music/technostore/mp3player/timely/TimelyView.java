package music.technostore.mp3player.timely;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.security.InvalidParameterException;

/**
 * One clock digit drawn as a stroked line that morphs from one digit into the next. Each digit is
 * the same number of points in a unit box, so a morph moves every point from its place in the old
 * digit to its place in the new one. -1 as a start stands for no digit yet: the new digit grows
 * out of the centre.
 */
public class TimelyView extends View {

    private static final int POINTS = 13;

    /** x, y pairs in a unit box (y down), POINTS points per digit. */
    private static final float[][] DIGITS = {
            // 0
            {0.5f, 0f, 0.85f, 0.05f, 1f, 0.3f, 1f, 0.5f, 1f, 0.7f, 0.85f, 0.95f, 0.5f, 1f,
                    0.15f, 0.95f, 0f, 0.7f, 0f, 0.5f, 0f, 0.3f, 0.15f, 0.05f, 0.5f, 0f},
            // 1
            {0.25f, 0.2f, 0.4f, 0.1f, 0.55f, 0f, 0.55f, 0.1f, 0.55f, 0.25f, 0.55f, 0.4f, 0.55f, 0.5f,
                    0.55f, 0.6f, 0.55f, 0.7f, 0.55f, 0.8f, 0.55f, 0.9f, 0.55f, 0.95f, 0.55f, 1f},
            // 2
            {0.05f, 0.25f, 0.2f, 0.03f, 0.5f, 0f, 0.8f, 0.03f, 0.95f, 0.25f, 0.9f, 0.45f, 0.7f, 0.6f,
                    0.45f, 0.75f, 0.2f, 0.88f, 0.05f, 1f, 0.35f, 1f, 0.65f, 1f, 0.95f, 1f},
            // 3
            {0.05f, 0.1f, 0.3f, 0f, 0.7f, 0f, 0.95f, 0.2f, 0.8f, 0.42f, 0.55f, 0.48f, 0.35f, 0.5f,
                    0.55f, 0.52f, 0.85f, 0.6f, 0.95f, 0.8f, 0.7f, 1f, 0.3f, 1f, 0.05f, 0.9f},
            // 4
            {0.75f, 1f, 0.75f, 0.75f, 0.75f, 0.5f, 0.75f, 0.25f, 0.75f, 0f, 0.5f, 0.2f, 0.25f, 0.4f,
                    0.05f, 0.65f, 0.3f, 0.65f, 0.55f, 0.65f, 0.75f, 0.65f, 0.85f, 0.65f, 0.95f, 0.65f},
            // 5
            {0.9f, 0f, 0.6f, 0f, 0.3f, 0f, 0.2f, 0.2f, 0.1f, 0.45f, 0.4f, 0.38f, 0.7f, 0.42f,
                    0.95f, 0.6f, 0.95f, 0.8f, 0.75f, 0.98f, 0.45f, 1f, 0.2f, 0.97f, 0.05f, 0.88f},
            // 6
            {0.85f, 0.05f, 0.6f, 0f, 0.3f, 0.05f, 0.08f, 0.3f, 0f, 0.6f, 0.1f, 0.9f, 0.45f, 1f,
                    0.85f, 0.93f, 0.97f, 0.7f, 0.85f, 0.5f, 0.5f, 0.43f, 0.2f, 0.5f, 0.03f, 0.65f},
            // 7
            {0.05f, 0f, 0.3f, 0f, 0.6f, 0f, 0.95f, 0f, 0.85f, 0.15f, 0.75f, 0.3f, 0.65f, 0.45f,
                    0.55f, 0.6f, 0.48f, 0.72f, 0.42f, 0.82f, 0.38f, 0.9f, 0.35f, 0.95f, 0.33f, 1f},
            // 8
            {0.5f, 0.48f, 0.15f, 0.38f, 0.1f, 0.15f, 0.5f, 0f, 0.9f, 0.15f, 0.85f, 0.38f, 0.5f, 0.48f,
                    0.1f, 0.6f, 0.05f, 0.85f, 0.5f, 1f, 0.95f, 0.85f, 0.9f, 0.6f, 0.5f, 0.48f},
            // 9
            {0.97f, 0.35f, 0.8f, 0.5f, 0.5f, 0.57f, 0.15f, 0.5f, 0.03f, 0.3f, 0.15f, 0.07f, 0.55f, 0f,
                    0.9f, 0.1f, 0.97f, 0.4f, 0.9f, 0.7f, 0.7f, 0.95f, 0.4f, 1f, 0.15f, 0.95f}
    };

    /** The "no digit" shape: every point at the centre. */
    private static final float[] BLANK = new float[POINTS * 2];

    static {
        for (int i = 0; i < BLANK.length; i++) {
            BLANK[i] = 0.5f;
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float[] from = BLANK;
    private float[] to = BLANK;
    private float ratio = 1f;

    public TimelyView(Context context) {
        this(context, null);
    }

    public TimelyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(3f * context.getResources().getDisplayMetrics().density);
    }

    /**
     * An animator that morphs start into end as it runs; start may be -1 (no digit shown yet).
     * Throws InvalidParameterException for any other digit outside 0 to 9.
     */
    public ObjectAnimator createAnimator(int start, int end) {
        if (start < -1 || start > 9) {
            throw new InvalidParameterException("Invalid start digit: " + start);
        }
        if (end < 0 || end > 9) {
            throw new InvalidParameterException("Invalid end digit: " + end);
        }
        from = start == -1 ? BLANK : DIGITS[start];
        to = DIGITS[end];
        return ObjectAnimator.ofFloat(this, "ratio", 0f, 1f);
    }

    /**
     * Animation property: 0 shows the start digit, 1 the end digit.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (from == BLANK && to == BLANK) return;
        float stroke = paint.getStrokeWidth();
        float left = getPaddingLeft() + stroke;
        float top = getPaddingTop() + stroke;
        float width = getWidth() - getPaddingRight() - stroke - left;
        float height = getHeight() - getPaddingBottom() - stroke - top;
        if (width <= 0 || height <= 0) return;
        // Digits are drawn in a box about 0.6 as wide as tall, centred in the view.
        float boxWidth = Math.min(width, height * 0.6f);
        float boxHeight = Math.min(height, boxWidth / 0.6f);
        left += (width - boxWidth) / 2f;
        top += (height - boxHeight) / 2f;
        path.reset();
        for (int i = 0; i < POINTS; i++) {
            float x = from[i * 2] + (to[i * 2] - from[i * 2]) * ratio;
            float y = from[i * 2 + 1] + (to[i * 2 + 1] - from[i * 2 + 1]) * ratio;
            float px = left + x * boxWidth;
            float py = top + y * boxHeight;
            if (i == 0) {
                path.moveTo(px, py);
            } else {
                path.lineTo(px, py);
            }
        }
        canvas.drawPath(path, paint);
    }
}
