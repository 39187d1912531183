package music.technostore.mp3player.ads;

import android.app.Activity;
import android.view.ViewGroup;

import music.technostore.mp3player.utils.AppPreferences;

/**
 * Ad manager of the library tabs: one ad, shown in the first row of the songs, folders,
 * playlists and genres lists. The tabs share it, so showing it in one list takes it out of
 * another. When it arrives, HOME_BANNER goes to PlayerBroadcasts.dataSubject and the visible tab
 * rebinds its first row.
 */
public class AdManager2 extends AdManager {

    private static AdManager2 instance;

    public static synchronized AdManager2 getInstance() {
        if (instance == null) instance = new AdManager2();
        return instance;
    }

    private AdManager2() {
        super(AdPlacement.HOME_BANNER);
    }

    /**
     * Set by init: ads are on and the user is not premium. MainFragment publishes HOME_BANNER on
     * a tab change only while this holds.
     */
    private boolean bannerEnabled;

    /**
     * Decides whether the tabs show ads and prepares the ad request, as b(Activity).
     */
    public synchronized void init(Activity activity) {
        if (activity == null) return;
        bannerEnabled = !AdSwitch.getInstance().isDisabled(activity) &&
                !AppPreferences.getInstance(activity).isPremiumUser();
        b(activity);
    }

    /**
     * Same as a(Activity).
     */
    public void load(Activity activity) {
        a(activity);
    }

    public boolean isBannerEnabled() {
        return bannerEnabled;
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
     * The library screen is gone: the ad goes, and no tab shows ads until the next init.
     */
    public synchronized void destroy(Activity activity) {
        release(activity);
        bannerEnabled = false;
    }
}
