package music.technostore.mp3player.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zjsoft.baseadlib.a.d_2;

import music.technostore.mp3player.utils.AppPreferences;
import music.technostore.mp3player.utils.PlayerBroadcasts;

/**
 * Ad manager of the library tabs: one ad, shown in the first row of the songs, folders,
 * playlists and genres lists. The tabs share it, so showing it in one list takes it out of
 * another. When it arrives, HOME_BANNER goes to PlayerBroadcasts.dataSubject and the visible tab
 * rebinds its first row.
 */
public class AdManager2 {

    private static AdManager2 instance;

    public static synchronized AdManager2 getInstance() {
        if (instance == null) instance = new AdManager2();
        return instance;
    }

    private d_2 request;
    private com.zjsoft.baseadlib.a.a.a_2 loader;
    private View adView;

    /**
     * Set by init: ads are on and the user is not premium. MainFragment publishes HOME_BANNER on
     * a tab change only while this holds.
     */
    private boolean bannerEnabled;

    /**
     * Decides whether the tabs show ads and prepares the ad request, unless one is prepared or
     * loading already or an ad is loaded.
     */
    public synchronized void init(Activity activity) {
        if (activity == null) return;
        bannerEnabled = !AdSwitch.getInstance().isDisabled(activity) &&
                !AppPreferences.getInstance(activity).isPremiumUser();
        if (!bannerEnabled || request != null || loader != null || adView != null) return;

        request = new d_2(adListener);
        request.addAll(AdConfig.getBannerConfigs(activity));
    }

    /**
     * Starts loading the request init prepared; does nothing when it prepared none.
     */
    public synchronized void load(Activity activity) {
        if (request == null || loader != null || activity == null ||
                AppPreferences.getInstance(activity).isPremiumUser()) return;

        loader = new com.zjsoft.baseadlib.a.a.a_2(activity, request);
        request = null;
    }

    /**
     * Prepares and loads an ad, so that one is ready when a library tab shows.
     */
    public void preload(Activity activity) {
        init(activity);
        load(activity);
    }

    public boolean isBannerEnabled() {
        return bannerEnabled;
    }

    public boolean hasAd() {
        return adView != null;
    }

    /**
     * Same as hasAd().
     */
    public boolean isAdReady() {
        return hasAd();
    }

    /**
     * Same as hasAd().
     */
    public boolean isAdLoaded() {
        return hasAd();
    }

    /**
     * Moves the ad into container (out of the list row it was in) and makes container visible.
     * Does nothing when no ad is loaded.
     */
    public void showAd(Activity activity, ViewGroup container) {
        if (adView == null || container == null) return;

        if (adView.getParent() != container) {
            ViewGroup oldParent = (ViewGroup) adView.getParent();
            if (oldParent != null) oldParent.removeView(adView);

            container.removeAllViews();
            container.addView(adView);
        }
        if (container.getVisibility() != View.VISIBLE) container.setVisibility(View.VISIBLE);
    }

    /**
     * Same as showAd.
     */
    public void showNativeAd(Activity activity, ViewGroup container) {
        showAd(activity, container);
    }

    /**
     * Same as showAd.
     */
    public void attachAd(Activity activity, ViewGroup container) {
        showAd(activity, container);
    }

    /**
     * Drops the ad and destroys the loader; the next init and load fetch a new one.
     */
    public synchronized void release(Activity activity) {
        if (adView != null) {
            ViewGroup oldParent = (ViewGroup) adView.getParent();
            if (oldParent != null) oldParent.removeView(adView);
            adView = null;
        }
        if (loader != null) {
            loader.a(activity);
            loader = null;
        }
        request = null;
    }

    /**
     * On low memory the ad goes, as in release.
     */
    public void trimMemory(Activity activity) {
        release(activity);
    }

    /**
     * The library screen is gone: the ad goes, and no tab shows ads until the next init.
     */
    public synchronized void destroy(Activity activity) {
        release(activity);
        bannerEnabled = false;
    }

    private com.zjsoft.baseadlib.a.b.a_2 adListener = new com.zjsoft.baseadlib.a.b.a_2() {
        @Override
        public void a(Context context, View view) {
            if (view != null) {
                adView = view;
                PlayerBroadcasts.dataSubject.a_(AdPlacement.HOME_BANNER);
            }
        }

        @Override
        public void a(Context context, com.zjsoft.baseadlib.a.b_2 error) {
            // Nothing to show; the next init and load try again.
            synchronized (AdManager2.this) {
                loader = null;
            }
        }

        @Override
        public void c(Context context) {}
    };
}
