/*
 * Shows a short message banner inside the current activity. makeText stores the message, duration
 * and check-mark flag, then inflates and themes the view. show2 adds that view to a toast
 * container in the window and posts this object as a Runnable, so run() removes it 2,000 ms later.
 * When the context is not an Activity, a platform Toast shows the message instead. When the weakly
 * held context is gone, show2 does nothing.
 */
package music.technostore.mp3player.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.appthemeengine.e_2;

import java.lang.ref.WeakReference;

import music.technostore.mp3player.R;
import music.technostore.mp3player.utils.DeviceUtils;
import music.technostore.mp3player.utils.ThemeHelper;

public class CustomToast implements Runnable {
    String message;
    int duration;
    boolean showChecker;

    View view = null;
    AlertDialog dialog = null;
    TextView messageView = null;
    ImageView checkerView = null;
    int[] location = new int[2];
    /**
     * A weak reference does not by itself keep the context reachable. show2 checks it and returns
     * when it has been cleared.
     */
    WeakReference<Context> contextRef;

    public CustomToast() {

    }

    /**
     * Must run before setupView, which reads message and showChecker when it builds the view.
     */
    private void configure(String message, int duration, boolean showChecker) {
        this.message = message;
        this.duration = duration;
        this.showChecker = showChecker;
    }

    public void setupView(Context context) {
        this.contextRef = new WeakReference<>(context);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = layoutInflater.inflate(R.layout.fragment_toast, null);
        messageView = (TextView) view.findViewById(R.id.tv_prompt);
        checkerView = (ImageView) view.findViewById(R.id.iv_checker);

        // The background colour comes from the theme engine for the context's current theme.
        int color = e_2.B(context, ThemeHelper.a(context));
        view.setBackgroundColor(color);

        if (!showChecker) {
            checkerView.setVisibility(View.GONE);
        }
        messageView.setText(message);
    }

    private void attachToWindow(View view) {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        // Only Activities get the in-window banner. duration is used solely by the platform Toast
        // in the else branch.
        if (context instanceof Activity) {
            View vg = null;
            Window window = ((Activity) context).getWindow();

            if (context instanceof FragmentActivity) {
                // The lookup order is: first the toast_position inside the fragment in
                // fragment_container, then any toast_position in the whole window.
                Fragment fragment = ((FragmentActivity) context).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if (fragment != null && fragment.getView() != null) {
                    vg = fragment.getView().findViewById(R.id.toast_position);
                }
            }
            if (vg == null) {
                vg = window.findViewById(R.id.toast_position);
            }
            int shiftDown = 0;
            boolean usePostion = false;
            if (vg != null) {
                // Only a RelativeLayout or FrameLayout counts as a usable container; any other
                // view type is treated as not found.
                if (vg instanceof RelativeLayout || vg instanceof FrameLayout) {
                    usePostion = true;
                }
            }
            if (!usePostion) {
                // No usable toast container: fall back to the window's root view with a top offset
                vg = window.findViewById(android.R.id.content).getRootView();
                // Outside a dedicated container, the banner is pushed down by DeviceUtils.d. The
                // offset is applied only when the root is a FrameLayout.
                shiftDown = DeviceUtils.d(context);
            }
            // FrameLayout parents get full-width, top-gravity params. The view is added and then
            // removed after a fixed 2,000 ms, whatever duration was passed.
            ViewGroup.LayoutParams params = null;
            if (vg instanceof FrameLayout) {
                params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ((FrameLayout.LayoutParams) params).gravity = Gravity.TOP;
                if (shiftDown != 0) {
                    ((FrameLayout.LayoutParams) params).topMargin = shiftDown;
                }
            } else {
                // Other containers get plain params with no gravity or margin.
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            ((ViewGroup) vg).addView(view, params);
            // run() removes the view again after the delay
            vg.postDelayed(this, 2000);

        } else {
            Toast.makeText(context, message, duration).show();
        }
    }

    public void show2() {
        attachToWindow(view);
    }

    public static CustomToast makeText(Context context, String message, int duration) {
        CustomToast customToast = new CustomToast();
        // This overload always shows the check mark.
        boolean showChecker = true;
        customToast.configure(message, duration, showChecker);
        customToast.setupView(context);
        return customToast;
    }

    public static CustomToast makeText(Context context, String message, boolean showChecker, int duration) {
        CustomToast customToast = new CustomToast();
        customToast.configure(message, duration, showChecker);
        customToast.setupView(context);
        return customToast;
    }

    @Override
    public void run() {
        ViewParent vp = view.getParent();
        // Removes the view from whatever parent holds it. If it has no ViewGroup parent by then,
        // nothing happens.
        if (vp instanceof ViewGroup) {
            ((ViewGroup) vp).removeView(view);
        }
    }
}
