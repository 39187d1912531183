package music.technostore.mp3player.widgets;

import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;

/**
 * White play/pause icon that morphs between the play triangle and the two pause bars. The shapes
 * are two four-cornered halves: the halves of the triangle become the bars. Tinted through
 * setColorFilter like any drawable; ShapeDrawable keeps the paint, alpha and size.
 */
public class AnimatedPlayPauseDrawable extends ShapeDrawable {

    private static final long DURATION = 250L;

    private final Path leftPath = new Path();
    private final Path rightPath = new Path();
    /** 0 shows play, 1 shows pause. */
    private float progress;
    private ValueAnimator animator;

    public AnimatedPlayPauseDrawable() {
        super(new RectShape());
        getPaint().setColor(Color.WHITE);
        int size = (int) (24 * Resources.getSystem().getDisplayMetrics().density + 0.5f);
        setIntrinsicWidth(size);
        setIntrinsicHeight(size);
    }

    public void showPause(boolean animate) {
        transformToPause(animate);
    }

    public void showPlay(boolean animate) {
        transformToPlay(animate);
    }

    public void transformToPause(boolean animate) {
        animateTo(1f, animate);
    }

    public void transformToPlay(boolean animate) {
        animateTo(0f, animate);
    }

    private void animateTo(float target, boolean animate) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (!animate || progress == target) {
            progress = target;
            invalidateSelf();
            return;
        }
        animator = ValueAnimator.ofFloat(progress, target);
        animator.setDuration(DURATION);
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidateSelf();
        });
        animator.start();
    }

    /**
     * The canvas starts at the bounds' top left; the shape has the bounds' size.
     */
    @Override
    protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
        // The glyph keeps a small margin inside its square, as icon artwork does.
        float size = Math.min(shape.getWidth(), shape.getHeight()) * 0.75f;
        float left = (shape.getWidth() - size) / 2f;
        float top = (shape.getHeight() - size) / 2f;
        float right = left + size;
        float bottom = top + size;
        float middleY = (top + bottom) / 2f;
        float barWidth = size / 3f;
        // The triangle's tip is pulled a little right of centre so it looks balanced.
        float playLeft = left + size * 0.1f;
        float playMiddleX = playLeft + (right - playLeft) / 2f;
        float quarter = size / 4f;

        leftPath.reset();
        leftPath.moveTo(lerp(playLeft, left), top);
        leftPath.lineTo(lerp(playMiddleX, left + barWidth), lerp(top + quarter, top));
        leftPath.lineTo(lerp(playMiddleX, left + barWidth), lerp(bottom - quarter, bottom));
        leftPath.lineTo(lerp(playLeft, left), bottom);
        leftPath.close();

        rightPath.reset();
        rightPath.moveTo(lerp(playMiddleX, right - barWidth), lerp(top + quarter, top));
        rightPath.lineTo(right, lerp(middleY, top));
        rightPath.lineTo(right, lerp(middleY, bottom));
        rightPath.lineTo(lerp(playMiddleX, right - barWidth), lerp(bottom - quarter, bottom));
        rightPath.close();

        canvas.drawPath(leftPath, paint);
        canvas.drawPath(rightPath, paint);
    }

    private float lerp(float play, float pause) {
        return play + (pause - play) * progress;
    }
}
