/*
 * Builds a spinner and a message panel (icon, text and retry button) inside the container once, in
 * the constructor. After that, setState only switches which of content, spinner and panel is
 * visible, and refills the panel for the no-data and error states. The colour setters and the
 * retry listener act directly on those built views, so they can be called before or after any
 * state change. Construction ends in the loading state, so the content stays hidden until the
 * caller calls setState(1).
 */
package music.technostore.mp3player.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import music.technostore.mp3player.R;

/**
 * Switches a screen between loading, content, no data and error. The content view is shown only
 * in the content state; the other states are views this class adds to the given container (which
 * stays visible: toasts are shown in it too): a spinner while loading, and an icon with a message
 * (plus a retry button on error) otherwise.
 */
public class StateLayout {

    /**
     * setState compares against these codes only; any other value leaves content, spinner and
     * panel all GONE.
     */
    private static final int STATE_LOADING = 0;
    private static final int STATE_CONTENT = 1;
    private static final int STATE_EMPTY = 2;
    private static final int STATE_ERROR = 3;

    private final View contentView;
    private final ProgressBar loadingView;
    private final LinearLayout messageView;
    private final ImageView iconView;
    private final TextView messageText;
    private final Button retryButton;

    public StateLayout(View contentView, FrameLayout container) {
        this.contentView = contentView;
        Context context = container.getContext();
        // 16dp in pixels, for example 32 px at density 2.0; the message text gets half of that (16
        // px) above and below.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        loadingView = new ProgressBar(context);
        // The spinner and the panel are both centred over the container's other children; setState
        // keeps at most one of them visible.
        container.addView(loadingView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        messageView = new LinearLayout(context);
        messageView.setOrientation(LinearLayout.VERTICAL);
        messageView.setGravity(Gravity.CENTER_HORIZONTAL);
        messageView.setPadding(padding, padding, padding, padding);
        iconView = new ImageView(context);
        messageView.addView(iconView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        messageText = new TextView(context);
        messageText.setGravity(Gravity.CENTER);
        messageText.setPadding(0, padding / 2, 0, padding / 2);
        messageView.addView(messageText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // A single button serves every error; setState hides it for no data and shows it again for
        // error.
        retryButton = new Button(context);
        retryButton.setText(R.string.state_retry);
        messageView.addView(retryButton, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        container.addView(messageView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // The content view is hidden from the start, so a screen shows the spinner until its data
        // is ready.
        setState(STATE_LOADING);
    }

    /**
     * 0 loading, 1 content, 2 no data, 3 error.
     */
    public void setState(int state) {
        contentView.setVisibility(state == STATE_CONTENT ? View.VISIBLE : View.GONE);
        loadingView.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        boolean message = state == STATE_EMPTY || state == STATE_ERROR;
        messageView.setVisibility(message ? View.VISIBLE : View.GONE);
        // Only the two message states refill the panel; in loading or content the panel is GONE,
        // so whatever it last held is not seen.
        if (state == STATE_EMPTY) {
            iconView.setImageResource(R.drawable.ic_music_default_small);
            messageText.setText(R.string.state_no_data);
            retryButton.setVisibility(View.GONE);
        } else if (state == STATE_ERROR) {
            iconView.setImageResource(R.drawable.ic_unknow);
            messageText.setText(R.string.network_error);
            retryButton.setVisibility(View.VISIBLE);
        }
    }

    public void setTextColor(int color) {
        messageText.setTextColor(color);
    }

    public void setIconColor(int color) {
        // The filter stays on the ImageView, so it also tints whichever icon a later setState
        // loads; SRC_IN keeps the icon's shape and paints it in the colour.
        iconView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public void setButtonColor(int color) {
        // ViewCompat applies the tint through the support library instead of calling the View
        // method directly.
        ViewCompat.setBackgroundTintList(retryButton, ColorStateList.valueOf(color));
    }

    /**
     * The button is visible only in the error state, so the listener can only fire from there;
     * setState never calls it.
     */
    public void setOnRetryListener(View.OnClickListener listener) {
        retryButton.setOnClickListener(listener);
    }
}
