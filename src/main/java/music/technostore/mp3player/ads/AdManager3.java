/*
 * Keeps one primary and one backup banner, each with its own loader and view, in a process-wide
 * singleton. loadBanner constructs the primary loader once, and loadBackupBanner constructs a
 * backup only after that, at most once per 30 s since the last load. The two listeners store views
 * handed to them and send AdPlacement.YOUTUBE_BANNER to PlayerBroadcasts.dataSubject. showBanner
 * places the current view into a container, swapping the backup in once more than 30 s have passed
 * since the last swap. destroy releases both loaders and drops the singleton.
 */
package music.technostore.mp3player.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zjsoft.baseadlib.a.d_2;

import music.technostore.mp3player.R;
import music.technostore.mp3player.model.ThemeUtils;
import music.technostore.mp3player.utils.AppPreferences;
import music.technostore.mp3player.utils.PlayerBroadcasts;

/**
 * Ad manager
 */
public class AdManager3 {

    /**
     * Cleared by destroy, so the next getInstance builds a fresh manager.
     */
    private static AdManager3 instance;

    /**
     * 30000 ms is 30 s; loadBackupBanner uses the same value as a literal.
     */
    private static final long AD_SWAP_TIMEOUT = 30000;

    public static synchronized AdManager3 getInstance() {
        if (instance == null) instance = new AdManager3();
        return instance;
    }

    private View bannerView;
    private View backupView;

    /**
     * Set by both load methods; throttles loadBackupBanner.
     */
    private long lastLoadTime;
    /**
     * Set on the first display and at each swap.
     */
    private long lastSwapTime;

    // Ad loaders
    private com.zjsoft.baseadlib.a.a.a_2 primaryLoader;
    private com.zjsoft.baseadlib.a.a.a_2 backupLoader;

    /**
     * The first successful showBanner starts the swap clock. Example: shown at t=0, backup view
     * arrives at t=10 s; a call at t=20 s keeps the current view, one at t=31 s swaps.
     */
    private boolean shown;

    public synchronized void loadBanner(Activity context) {
        // Returns early when a primary loader exists, the context is null, ads are switched off,
        // or the user is premium; bannerView is set later by bannerListener.
        if (primaryLoader != null || context == null || AdSwitch.getInstance().isDisabled(context) ||
                AppPreferences.getInstance(context).isPremiumUser()) return;

        d_2 adFactory = new d_2(bannerListener);
        adFactory.addAll(AdConfig.getBannerConfigs(context));
        primaryLoader = new com.zjsoft.baseadlib.a.a.a_2(context, adFactory);

        lastLoadTime = System.currentTimeMillis();
    }

    public synchronized void loadBackupBanner(Activity context) {
        // A backup needs an existing primary loader.
        if (context == null || primaryLoader == null) return;

        if (AppPreferences.getInstance(context).isPremiumUser()) return;

        // Already has backup view loaded?
        if (backupView != null) return;
        // Dont load too frequently
        if (System.currentTimeMillis() - lastLoadTime < 30000) return;

        d_2 adFactory = new d_2(backupListener);
        adFactory.addAll(AdConfig.getBannerConfigs(context));
        backupLoader = new com.zjsoft.baseadlib.a.a.a_2(context, adFactory);

        lastLoadTime = System.currentTimeMillis();
    }

    public boolean showBanner(Activity context, ViewGroup viewGroup) {
        try {
            // Remove garbage
            if (bannerView != null) {
                // Detaches the banner from its previous container, since Android refuses to add a
                // view that still has a parent; every view in that old container is removed.
                ViewGroup oldParent = (ViewGroup) bannerView.getParent();
                if (oldParent != null) oldParent.removeAllViews();
            }

            // Swap once per 30s
            if (System.currentTimeMillis() - lastSwapTime > AD_SWAP_TIMEOUT &&
                    backupView != null) {
                // The old primary loader gets a(context) before the backup's loader and view take
                // its place.
                if (primaryLoader != null) primaryLoader.a(context);
                primaryLoader = null;

                // Swap
                primaryLoader = backupLoader;
                backupLoader = null;
                bannerView = backupView;
                backupView = null;

                lastSwapTime = System.currentTimeMillis();
            }

            if (bannerView != null) {
                if (!shown) lastSwapTime = System.currentTimeMillis();
                shown = true;
                viewGroup.removeAllViews();
                // Tints the ad_sign image with the theme's icon tint.
                com.afollestad.appthemeengine.c.b_2.a((ImageView) bannerView.findViewById(R.id.ad_sign),
                        ThemeUtils.getIconTint(bannerView.getContext()));

                viewGroup.addView(bannerView);
                if (!viewGroup.isShown()) viewGroup.setVisibility(View.VISIBLE);
                return true;
            }

        } catch (Exception e) {
            // Any exception ends with false, as does having no banner view.
            ThrowableExtension.printStackTrace(e);
        }

        return false;
    }

    public boolean hasBanner() {
        return bannerView != null;
    }

    public void clearViews() {
        // Remove garbage
        if (bannerView != null) {
            ViewGroup oldParent = (ViewGroup) bannerView.getParent();
            if (oldParent != null) oldParent.removeAllViews();
            bannerView = null;
        }

        if (backupView != null) {
            ViewGroup oldParent = (ViewGroup) backupView.getParent();
            if (oldParent != null) oldParent.removeAllViews();
            backupView = null;
        }
    }

    public void destroy(Activity context) {
        // Views are cleared first, then each loader gets a(context) and is dropped.
        clearViews();

        if (primaryLoader != null) {
            primaryLoader.a(context);
            primaryLoader = null;
        }

        if (backupLoader != null) {
            backupLoader.a(context);
            backupLoader = null;
        }
        instance = null;
    }

    /**
     * Stores the delivered view as the current banner; the other two callbacks do nothing.
     */
    private com.zjsoft.baseadlib.a.b.a_2 bannerListener = new com.zjsoft.baseadlib.a.b.a_2() {
        @Override
        public void a(Context context, View view) {
            if (view != null) {
                bannerView = view;
                PlayerBroadcasts.dataSubject.a_(AdPlacement.YOUTUBE_BANNER);
            }
        }

        @Override
        public void a(Context context, com.zjsoft.baseadlib.a.b_2 error) {}

        @Override
        public void c(Context context) {}
    };

    /**
     * Stores the delivered view as the backup, which loadBackupBanner checks and showBanner swaps
     * in.
     */
    private com.zjsoft.baseadlib.a.b.a_2 backupListener = new com.zjsoft.baseadlib.a.b.a_2() {
        @Override
        public void a(Context context, View view) {
            if (view != null) {
                backupView = view;
                PlayerBroadcasts.dataSubject.a_(AdPlacement.YOUTUBE_BANNER);
            }
        }

        @Override
        public void a(Context context, com.zjsoft.baseadlib.a.b_2 error) {}

        @Override
        public void c(Context context) {}
    };
}
