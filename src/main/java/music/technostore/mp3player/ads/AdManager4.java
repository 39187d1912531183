package music.technostore.mp3player.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.zjsoft.baseadlib.a.d_2;

import music.technostore.mp3player.utils.AppPreferences;

/**
 * Ad manager of the now-playing card: one ad, shown in place of the album art
 * (NowPlaying7Fragment) for a limited time per show and in total. Its events come through
 * stateChanges on the main thread.
 */
public class AdManager4 {

    /**
     * What happened to the card ad.
     */
    public enum AdState {
        /** An ad arrived and can be shown. */
        LOADED,
        /** The user opened the ad. */
        CLICKED
    }

    /**
     * Milliseconds one show of the card lasts at most.
     */
    private static final long SHOW_TIME = 10000L;

    /**
     * Milliseconds one ad may be on the card in all; then it is used up and the next load fetches
     * another. Example: after shows of 10 s and 10 s, a third show may last 10 s more, a fourth
     * none.
     */
    private static final long MAX_SHOW_TIME = 30000L;

    private static AdManager4 instance;

    public static synchronized AdManager4 getInstance() {
        if (instance == null) instance = new AdManager4();
        return instance;
    }

    public final a.b.j.b_2<AdState> stateChanges = a.b.j.b_2.a();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private com.zjsoft.baseadlib.a.a.a_2 loader;
    private View cardView;

    /**
     * When the current show started, 0 while the card is hidden.
     */
    private long showStart;

    /**
     * Time the current ad has been on the card, in ms.
     */
    private long shownTime;

    /**
     * Loads a card ad, unless one is loading, ads are switched off or the user is premium; LOADED
     * follows when it arrives. When one with show time left is loaded already, LOADED is sent
     * again on the main thread's next turn (after a subscription made just before has started).
     * A used-up ad is dropped first.
     */
    public synchronized void load(Activity activity) {
        if (activity == null || AdSwitch.getInstance().isDisabled(activity) ||
                AppPreferences.getInstance(activity).isPremiumUser()) return;
        if (loader != null && getShowTime() > 0) {
            if (cardView != null) handler.post(() -> stateChanges.a_(AdState.LOADED));
            return;
        }

        stopAd();
        cardView = null;
        if (loader != null) {
            loader.a(activity);
            loader = null;
        }
        shownTime = 0;
        showStart = 0;

        d_2 request = new d_2(cardListener);
        request.addAll(AdConfig.getBannerConfigs(activity));
        loader = new com.zjsoft.baseadlib.a.a.a_2(activity, request);
    }

    public boolean isReady() {
        return cardView != null;
    }

    /**
     * How long the next show may last: SHOW_TIME, less when the ad's total time is nearly used
     * up, and 0 when it is used up.
     */
    public long getShowTime() {
        long used = shownTime;
        if (showStart > 0) used += System.currentTimeMillis() - showStart;
        return Math.max(0L, Math.min(SHOW_TIME, MAX_SHOW_TIME - used));
    }

    /**
     * Puts the ad into container in place of what it held. Returns false, and changes nothing,
     * when no ad is loaded or its time is used up.
     */
    public boolean showInCard(Activity activity, ViewGroup container) {
        if (cardView == null || container == null || getShowTime() <= 0) return false;

        stopAd();
        container.removeAllViews();
        container.addView(cardView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (showStart == 0) showStart = System.currentTimeMillis();
        return true;
    }

    /**
     * The card was turned back to the album art: the time of this show counts against the ad.
     * The ad view stays in the card, out of sight, until the next showInCard or stopAd.
     */
    public void hideCard() {
        if (showStart > 0) {
            shownTime += System.currentTimeMillis() - showStart;
            showStart = 0;
        }
    }

    /**
     * Takes the ad out of the card it is in; it stays loaded for the next showInCard.
     */
    public void stopAd() {
        if (cardView == null) return;
        ViewGroup oldParent = (ViewGroup) cardView.getParent();
        if (oldParent != null) oldParent.removeView(cardView);
    }

    /**
     * Shows an interstitial ad, the one ThemeEvents keeps, if one is loaded.
     */
    public void showInterstitial(Activity activity) {
        ThemeEvents.getInstance().showInterstitial(activity);
    }

    private com.zjsoft.baseadlib.a.b.a_2 cardListener = new com.zjsoft.baseadlib.a.b.a_2() {
        @Override
        public void a(Context context, View view) {
            if (view != null) {
                cardView = view;
                stateChanges.a_(AdState.LOADED);
            }
        }

        @Override
        public void a(Context context, com.zjsoft.baseadlib.a.b_2 error) {
            // Nothing to show; the next load tries again.
            synchronized (AdManager4.this) {
                loader = null;
            }
        }

        @Override
        public void c(Context context) {
            stateChanges.a_(AdState.CLICKED);
        }
    };
}
