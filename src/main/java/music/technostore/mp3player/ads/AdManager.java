package music.technostore.mp3player.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zjsoft.baseadlib.a.d_2;

import music.technostore.mp3player.utils.AppPreferences;
import music.technostore.mp3player.utils.PlayerBroadcasts;

/**
 * Ad manager of the album grid: one banner, shown in the slot at position 2 of the albums tab.
 * a() is getInstance(), b(Activity) prepares the request, a(Activity) loads it and b() tells
 * whether a banner is loaded (the names AlbumFragment calls it by). AdManager2 is the same for
 * the library tabs.
 */
public class AdManager {

    private static AdManager instance;

    public static synchronized AdManager getInstance() {
        if (instance == null) instance = new AdManager(AdPlacement.ALBUM_BANNER);
        return instance;
    }

    /**
     * Goes to PlayerBroadcasts.dataSubject when a banner arrives.
     */
    private final AdPlacement placement;

    AdManager(AdPlacement placement) {
        this.placement = placement;
    }

    /**
     * Same as getInstance().
     */
    public static AdManager a() {
        return getInstance();
    }

    private d_2 request;
    private com.zjsoft.baseadlib.a.a.a_2 loader;
    private View bannerView;

    /**
     * Prepares the banner request, unless one is prepared or loading already, a banner is
     * loaded, ads are switched off or the user is premium.
     */
    public synchronized void b(Activity activity) {
        if (request != null || loader != null || bannerView != null || activity == null ||
                AdSwitch.getInstance().isDisabled(activity) ||
                AppPreferences.getInstance(activity).isPremiumUser()) return;

        request = new d_2(bannerListener);
        request.addAll(AdConfig.getBannerConfigs(activity));
    }

    /**
     * Starts loading the prepared request; does nothing when b(Activity) prepared none. When the
     * banner arrives, the placement goes to PlayerBroadcasts.dataSubject.
     */
    public synchronized void a(Activity activity) {
        if (request == null || loader != null || activity == null ||
                AppPreferences.getInstance(activity).isPremiumUser()) return;

        loader = new com.zjsoft.baseadlib.a.a.a_2(activity, request);
        request = null;
    }

    /**
     * Same as hasAd().
     */
    public boolean b() {
        return hasAd();
    }

    public boolean hasAd() {
        return bannerView != null;
    }

    /**
     * Prepares and loads a banner, so that one is ready when the albums tab opens.
     */
    public void preload(Activity activity) {
        b(activity);
        a(activity);
    }

    /**
     * Moves the banner into container (out of the one it was in) and makes container visible.
     * Does nothing when no banner is loaded.
     */
    public void showAd(Activity activity, ViewGroup container) {
        if (bannerView == null || container == null) return;

        if (bannerView.getParent() != container) {
            ViewGroup oldParent = (ViewGroup) bannerView.getParent();
            if (oldParent != null) oldParent.removeView(bannerView);

            container.removeAllViews();
            container.addView(bannerView);
        }
        if (container.getVisibility() != View.VISIBLE) container.setVisibility(View.VISIBLE);
    }

    /**
     * Drops the banner and destroys the loader; the next b(Activity) and a(Activity) load anew.
     */
    public synchronized void release(Activity activity) {
        if (bannerView != null) {
            ViewGroup oldParent = (ViewGroup) bannerView.getParent();
            if (oldParent != null) oldParent.removeView(bannerView);
            bannerView = null;
        }
        if (loader != null) {
            loader.a(activity);
            loader = null;
        }
        request = null;
    }

    /**
     * On low memory the banner goes, as in release.
     */
    public void trimMemory(Activity activity) {
        release(activity);
    }

    private com.zjsoft.baseadlib.a.b.a_2 bannerListener = new com.zjsoft.baseadlib.a.b.a_2() {
        @Override
        public void a(Context context, View view) {
            if (view != null) {
                bannerView = view;
                PlayerBroadcasts.dataSubject.a_(placement);
            }
        }

        @Override
        public void a(Context context, com.zjsoft.baseadlib.a.b_2 error) {
            // Nothing to show; the next b(Activity) and a(Activity) try again.
            synchronized (AdManager.this) {
                loader = null;
            }
        }

        @Override
        public void c(Context context) {}
    };
}
