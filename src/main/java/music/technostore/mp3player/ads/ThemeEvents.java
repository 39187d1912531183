package music.technostore.mp3player.ads;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zjsoft.baseadlib.a.d_2;

import music.technostore.mp3player.utils.AppPreferences;

/**
 * Interstitial ad manager: a full-screen ad over the current screen, closed with its close
 * button or back. One ad is loaded ahead; a request to show it when none is loaded starts the
 * load, so the next request can show it.
 */
public class ThemeEvents {

    private static ThemeEvents instance;

    public static synchronized ThemeEvents getInstance() {
        if (instance == null) instance = new ThemeEvents();
        return instance;
    }

    private com.zjsoft.baseadlib.a.a.a_2 loader;
    private View adView;
    private Dialog dialog;

    /**
     * Shows the loaded interstitial over context (an Activity) and returns true. Returns false,
     * and starts loading one when none is loaded or loading, if none is loaded yet; also false
     * when ads are switched off, the user is premium, or context is no live Activity.
     */
    public boolean showInterstitial(Context context) {
        if (!(context instanceof Activity)) return false;
        Activity activity = (Activity) context;
        if (activity.isFinishing() || AdSwitch.getInstance().isDisabled(activity) ||
                AppPreferences.getInstance(activity).isPremiumUser()) return false;
        if (dialog != null) return false;

        if (adView == null) {
            load(activity);
            return false;
        }

        View view = adView;
        adView = null;
        ViewGroup oldParent = (ViewGroup) view.getParent();
        if (oldParent != null) oldParent.removeView(view);

        FrameLayout content = new FrameLayout(activity);
        content.setBackgroundColor(Color.BLACK);
        content.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        TextView close = new TextView(activity);
        close.setText("\u2715");
        close.setTextSize(22);
        close.setTextColor(Color.WHITE);
        int padding = com.zjsoft.funnyad.effects.b_2.a(activity, 16);
        close.setPadding(padding, padding, padding, padding);
        content.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        final Dialog shown = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        shown.setContentView(content);
        close.setOnClickListener(v -> shown.dismiss());
        final Application app = activity.getApplication();
        final Application.ActivityLifecycleCallbacks onDestroy =
                new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle b) { }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityResumed(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            @Override public void onActivityDestroyed(Activity a) {
                if (a == activity) shown.dismiss();
            }
        };
        app.registerActivityLifecycleCallbacks(onDestroy);
        shown.setOnDismissListener(d -> {
            app.unregisterActivityLifecycleCallbacks(onDestroy);
            // The shown ad is used up; its loader goes with it.
            synchronized (ThemeEvents.this) {
                if (dialog == shown) dialog = null;
                destroyLoader(activity);
            }
        });
        dialog = shown;
        shown.show();
        return true;
    }

    /**
     * Shows the interstitial if one is loaded, as showInterstitial; otherwise starts loading one.
     */
    public void show(Activity activity) {
        showInterstitial(activity);
    }

    /**
     * On low memory a loaded interstitial that is not on screen goes; the next request loads
     * anew.
     */
    public synchronized void trimMemory(Activity activity) {
        if (dialog != null) return;
        adView = null;
        destroyLoader(activity);
    }

    /**
     * Same as trimMemory.
     */
    public void trim(Activity activity) {
        trimMemory(activity);
    }

    private synchronized void load(Activity activity) {
        if (loader != null) return;

        d_2 request = new d_2(adListener);
        request.addAll(AdConfig.getBannerConfigs(activity));
        loader = new com.zjsoft.baseadlib.a.a.a_2(activity, request);
    }

    private synchronized void destroyLoader(Activity activity) {
        if (loader != null) {
            loader.a(activity);
            loader = null;
        }
    }

    private com.zjsoft.baseadlib.a.b.a_2 adListener = new com.zjsoft.baseadlib.a.b.a_2() {
        @Override
        public void a(Context context, View view) {
            if (view != null) {
                adView = view;
            }
        }

        @Override
        public void a(Context context, com.zjsoft.baseadlib.a.b_2 error) {
            // Nothing to show; the next request loads again.
            synchronized (ThemeEvents.this) {
                loader = null;
            }
        }

        @Override
        public void c(Context context) {
            // The ad was opened and the user came back: the interstitial is done.
            if (dialog != null) dialog.dismiss();
        }
    };
}
