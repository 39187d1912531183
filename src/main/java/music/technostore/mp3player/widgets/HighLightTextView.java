package music.technostore.mp3player.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Prompt text with a bright band sweeping across it ("slide to unlock"). show fades the text in,
 * runs the sweep twice in the given direction, fades it out and then tells the listener the
 * prompt has hidden. hide stops at once without telling the listener.
 */
public class HighLightTextView extends TextView {

    private static final long FADE_DURATION = 300L;
    private static final long SWEEP_DURATION = 1500L;
    private static final int SWEEPS = 2;

    public enum Direction {
        RIGHT
    }

    public interface HintListener {
        void onPromptHidden();
    }

    private final Matrix shaderMatrix = new Matrix();
    private LinearGradient gradient;
    private ValueAnimator sweepAnimator;
    private float sweepPosition;
    private boolean sweeping;

    public HighLightTextView(Context context) {
        this(context, null);
    }

    public HighLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show(Direction direction, HintListener listener) {
        cancelAnimations();
        setVisibility(View.VISIBLE);
        setAlpha(0f);
        animate().alpha(1f).setDuration(FADE_DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animate().setListener(null);
                startSweep(direction, listener);
            }
        }).start();
    }

    public void hide() {
        cancelAnimations();
        setVisibility(View.INVISIBLE);
    }

    private void cancelAnimations() {
        animate().setListener(null);
        animate().cancel();
        if (sweepAnimator != null) {
            sweepAnimator.removeAllListeners();
            sweepAnimator.cancel();
            sweepAnimator = null;
        }
        sweeping = false;
        getPaint().setShader(null);
        invalidate();
    }

    private void startSweep(Direction direction, HintListener listener) {
        float width = getWidth();
        if (width <= 0) {
            fadeOut(listener);
            return;
        }
        int bright = getCurrentTextColor();
        // While the band passes, the rest of the text is dimmed, so the band shows on any text
        // colour. The band is a third of the text's width.
        int dim = (bright & 0x00FFFFFF) | (Math.round(Color.alpha(bright) * 0.4f) << 24);
        gradient = new LinearGradient(0, 0, width / 3f, 0,
                new int[]{dim, bright, dim}, new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP);
        getPaint().setShader(gradient);
        sweeping = true;
        // Direction.RIGHT: the band enters on the left and leaves on the right.
        sweepAnimator = ValueAnimator.ofFloat(-width / 3f, width);
        sweepAnimator.setDuration(SWEEP_DURATION);
        sweepAnimator.setRepeatCount(SWEEPS - 1);
        sweepAnimator.addUpdateListener(a -> {
            sweepPosition = (float) a.getAnimatedValue();
            invalidate();
        });
        sweepAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                sweepAnimator = null;
                sweeping = false;
                getPaint().setShader(null);
                invalidate();
                fadeOut(listener);
            }
        });
        sweepAnimator.start();
    }

    private void fadeOut(HintListener listener) {
        animate().alpha(0f).setDuration(FADE_DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animate().setListener(null);
                setVisibility(View.INVISIBLE);
                if (listener != null) {
                    listener.onPromptHidden();
                }
            }
        }).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (sweeping && gradient != null) {
            shaderMatrix.setTranslate(sweepPosition, 0);
            gradient.setLocalMatrix(shaderMatrix);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelAnimations();
        super.onDetachedFromWindow();
    }
}
