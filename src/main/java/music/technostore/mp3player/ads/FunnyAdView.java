package music.technostore.mp3player.ads;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zjsoft.baseadlib.a.d_2;
import com.zjsoft.funnyad.effects.b_2;

import music.technostore.mp3player.R;
import music.technostore.mp3player.utils.AppPreferences;

/**
 * Full-screen ad overlay opened from the toolbar's ad icon: the screen dimmed, an ad in the middle
 * and a close button. Once dismissed it is done; a new one is made for the next show.
 */
public class FunnyAdView extends FrameLayout {

    private final Activity activity;
    private final FrameLayout adBox;
    private com.zjsoft.baseadlib.a.a.a_2 loader;
    private boolean dismissed;

    public FunnyAdView(Activity activity) {
        super(activity);
        this.activity = activity;
        setBackgroundColor(0xCC000000);
        // Touches stop here, so the screen beneath does not react while the overlay is up.
        setClickable(true);

        adBox = new FrameLayout(activity);
        addView(adBox, new LayoutParams(b_2.a(activity, 300), b_2.a(activity, 250), Gravity.CENTER));

        ImageView close = new ImageView(activity);
        close.setImageResource(R.drawable.custome_ad_close);
        int padding = b_2.a(activity, 12);
        close.setPadding(padding, padding, padding, padding);
        close.setOnClickListener(v -> dismiss());
        int size = b_2.a(activity, 48);
        addView(close, new LayoutParams(size, size, Gravity.TOP | Gravity.END));
    }

    /**
     * Puts the overlay over container and loads its ad. With ads switched off or a premium user
     * there is nothing to show: the overlay dismisses itself at once.
     */
    public void show(FrameLayout container) {
        if (dismissed || container == null) return;
        if (AdSwitch.getInstance().isDisabled(activity) ||
                AppPreferences.getInstance(activity).isPremiumUser()) {
            container.setVisibility(View.GONE);
            dismissed = true;
            return;
        }

        if (getParent() != container) {
            ViewGroup oldParent = (ViewGroup) getParent();
            if (oldParent != null) oldParent.removeView(this);
            container.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        if (loader == null) {
            d_2 request = new d_2(adListener);
            request.addAll(AdConfig.getBannerConfigs(activity));
            loader = new com.zjsoft.baseadlib.a.a.a_2(activity, request);
        }
    }

    /**
     * Takes the overlay off the screen, hides the container it was in when nothing else is in it,
     * and destroys the ad.
     */
    public void dismiss() {
        dismissed = true;
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
            if (parent.getChildCount() == 0) parent.setVisibility(View.GONE);
        }
        if (loader != null) {
            loader.a(activity);
            loader = null;
        }
        adBox.removeAllViews();
    }

    public boolean isDismissed() {
        return dismissed;
    }

    private com.zjsoft.baseadlib.a.b.a_2 adListener = new com.zjsoft.baseadlib.a.b.a_2() {
        @Override
        public void a(Context context, View view) {
            if (view == null || dismissed) return;
            adBox.removeAllViews();
            adBox.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        @Override
        public void a(Context context, com.zjsoft.baseadlib.a.b_2 error) {
            // No ad: nothing to show.
            dismiss();
        }

        @Override
        public void c(Context context) {
            // The ad was opened and the user came back: the overlay is done.
            dismiss();
        }
    };
}
