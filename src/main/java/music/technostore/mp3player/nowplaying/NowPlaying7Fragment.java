/*
 * Runs a now-playing screen that can flip its square album-art card over to an ad card and back.
 * onCreateView binds the queue and equalizer buttons, listens for ad state changes, starts an ad
 * load, and sizes the album and ad wraps to one square once. showAd and hideAd swap the two cards
 * with crossFadeViews and rebind the close button between its close and flip roles. The adShowing
 * flag, hideAdTimer and adSubscriptions are shared by both methods. A blurred copy of each new
 * album art fills the background.
 */
package music.technostore.mp3player.nowplaying;

import a.b.u;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.content.res.AppCompatResources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import java.util.concurrent.TimeUnit;

import music.technostore.mp3player.R;
import music.technostore.mp3player.ads.AdManager4;
import music.technostore.mp3player.activities.EqualizerActivity;
import music.technostore.mp3player.activities.QueueActivity;
import music.technostore.mp3player.config.PlayingCardConfig;
import music.technostore.mp3player.utils.AppPreferences;
import music.technostore.mp3player.utils.Analytics;
import music.technostore.mp3player.utils.BitmapUtils;

public class NowPlaying7Fragment extends BaseNowplayingFragment {
    @BindView(R.id.album_art_blurred)
    ImageView mBlurredArt;

    @BindView(R.id.play_queue)
    ImageView mPlayQueueButton;
    @BindView(R.id.equalizer)
    ImageView mEqualizerButton;
    @BindView(R.id.ad_wrap)
    ViewGroup mAdLayout;
    @BindView(R.id.ad_close)
    ImageView closeButton;
    @BindView(R.id.album_art_wrap)
    ViewGroup mAlbumLayout;

    /**
     * Held in a field so the layout handler can reach its own subscription; it is also added to
     * disposables.
     */
    a.b.b.b_2 albumLayoutSubscription;
    /**
     * Holds the close button's current click binding; each rebind replaces it so the button has
     * one handler at a time.
     */
    a.b.b.b_2 closeButtonSubscription;

    private a.b.b.b_2 blurSubscription = null;
    /**
     * Holds only the short-lived close-button timers; it is cleared on each show, hide and view
     * teardown, unlike the base disposables.
     */
    private CompositeDisposable adSubscriptions = new CompositeDisposable();
    /**
     * Set true only after showInCard succeeds and back to false in hideAd; showAd uses it to
     * ignore repeat LOADED events.
     */
    private boolean adShowing;
    /**
     * Pending automatic hide started by showAd; hideAd clears it so a manual hide does not trigger
     * a second one.
     */
    private a.b.b.b_2 hideAdTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        registerBus();

        setupFloatingHandler(mBlurredArt);

        //bind playing queue
        disposables.add(com.c.a.b.b_2.a(mPlayQueueButton)
                .c(500L, TimeUnit.MILLISECONDS)
                .a(click -> {
                    if (!isAdded()) {
                        return;
                    }
                    // Both button handlers first check isAdded, since getActivity is needed for
                    // the analytics call and to start the activity.
                    Analytics.logEvent(getActivity(), "全屏播放器点击情况", "队列");
                    getActivity().startActivity(new Intent(getActivity(), QueueActivity.class));
                }, throwable -> ThrowableExtension.printStackTrace(throwable)));

        //bind equalizer
        disposables.add(com.c.a.b.b_2.a(mEqualizerButton)
                .c(500L, TimeUnit.MILLISECONDS)
                .a(click -> {
                    if (!isAdded()) {
                        return;
                    }
                    Analytics.logEvent(getActivity(), "全屏播放器点击情况", "均衡器");
                    getActivity().startActivity(new Intent(getActivity(), EqualizerActivity.class));
                }, throwable -> ThrowableExtension.printStackTrace(throwable)));

        //subscribe ad states
        disposables.add(AdManager4.getInstance().stateChanges
                .b(AndroidSchedulers.mainThread())
                .a(event -> {
                    // Only LOADED and CLICKED are handled; any other state is ignored.
                    switch (event) {
                        case LOADED: {
                            showAd();
                            break;
                        }
                        case CLICKED: {
                            hideAd(false);
                            break;
                        }
                    }
                }, throwable -> ThrowableExtension.printStackTrace(throwable)));
        // The load is started after the state listener is attached, so a LOADED event that follows
        // the load still reaches showAd.
        AdManager4.getInstance().load(getActivity());

        //bind ad layout size
        albumLayoutSubscription = com.c.a.b.b_2.b(mAlbumLayout)
                .b(30L, TimeUnit.MILLISECONDS)
                .a(AndroidSchedulers.mainThread())
                .a(layoutEvent -> {
                    RelativeLayout parent = (RelativeLayout) mAlbumLayout.getParent();
                    // The card is 80% of the parent's shorter side: a 1000 x 1500 parent gives
                    // min(800, 1200) = 800, so both wraps become 800 x 800.
                    int size = Math.min((int) (parent.getMeasuredWidth() * 0.8f), (int) (parent.getMeasuredHeight() * 0.8f));
                    RelativeLayout.LayoutParams albumLayoutParams = (RelativeLayout.LayoutParams) mAlbumLayout.getLayoutParams();
                    albumLayoutParams.width = size;
                    albumLayoutParams.height = size;
                    mAlbumLayout.setLayoutParams(albumLayoutParams);

                    // The ad wrap gets the same size as the album wrap so the flip swaps two cards
                    // of equal size.
                    RelativeLayout.LayoutParams adLayoutParams = (RelativeLayout.LayoutParams) mAdLayout.getLayoutParams();
                    adLayoutParams.width = size;
                    adLayoutParams.height = size;
                    mAdLayout.setLayoutParams(adLayoutParams);

                    //only need call once
                    albumLayoutSubscription.a();
                }, throwable -> ThrowableExtension.printStackTrace(throwable));
        disposables.add(albumLayoutSubscription);

        return view;
    }

    /**
     * Sets the close button to hide the ad, then show an interstitial 600 ms later and store the
     * current time in preferences.
     */
    private void bindCloseHideClick() {
        // Any earlier binding is removed first, so the button never keeps both the hide and the
        // show handler.
        if (closeButtonSubscription != null) {
            disposables.remove(closeButtonSubscription);
        }
        closeButtonSubscription = com.c.a.b.b_2.a(closeButton)
                .c(500L, TimeUnit.MILLISECONDS)
                .a(click -> {
                    if (!isAdded()) {
                        return;
                    }
                    hideAd(false);

                    //start countdown
                    disposables.add(a.b.b_2.a(600L, TimeUnit.MILLISECONDS)
                            .a(AndroidSchedulers.mainThread())
                            .b(a.b.b_2.a(() -> {
                                AdManager4.getInstance().showInterstitial(getActivity());
                            }))
                            .a(() -> {
                            }, throwable -> ThrowableExtension.printStackTrace(throwable)));

                    //record show time
                    AppPreferences.getInstance(getActivity()).setPlayingCardShowTime(System.currentTimeMillis());
                }, throwable -> ThrowableExtension.printStackTrace(throwable));
        disposables.add(closeButtonSubscription);
    }

    /**
     * Sets the close button to the flip role: a click stops the current ad in the manager and
     * shows the card again.
     */
    private void bindCloseShowClick() {
        if (closeButtonSubscription != null) {
            disposables.remove(closeButtonSubscription);
        }
        closeButtonSubscription = com.c.a.b.b_2.a(closeButton)
                .c(500L, TimeUnit.MILLISECONDS)
                .a(click -> {
                    if (!isAdded()) {
                        return;
                    }
                    AdManager4.getInstance().stopAd();
                    showAd();
                }, throwable -> ThrowableExtension.printStackTrace(throwable));
        disposables.add(closeButtonSubscription);
    }

    /**
     * When album art fails, the card gets another try at showing the ad after a delay.
     */
    @Override
    protected void onAlbumArtFailed() {
        super.onAlbumArtFailed();
        long delay = 2000L;
        // This case applies when the ad card is on screen instead of the album, and the ad is
        // ready. The card flips back to the album first and 350 ms is added, so the retry comes
        // after 2350 ms instead of 2000 ms.
        if(!mAlbumLayout.isShown() && AdManager4.getInstance().isReady() && mAdLayout.isShown()){
            hideAd(true);
            delay += 350L;
        }
        //try to show the ad again after the delay
        disposables.add(a.b.b_2.a(delay, TimeUnit.MILLISECONDS)
                .a(AndroidSchedulers.mainThread())
                .b(a.b.b_2.a(() -> {
                    // The ad may stop being ready during the delay; then nothing is shown.
                    if(!AdManager4.getInstance().isReady()){
                        return;
                    }
                    AdManager4.getInstance().stopAd();
                    showAd();
                }))
                .a(() -> {
                }, throwable -> ThrowableExtension.printStackTrace(throwable)));
    }

    /**
     * The flip flag picks what the close button does next. True leaves a flip icon that can bring
     * the ad back for 5.6 seconds; false hides the button at once.
     */
    private void hideAd(boolean flip) {
        Log.d("NowPlaying7Fragment", "Hide ad");
        if (!isAdded()) {
            return;
        }
        adShowing = false;
        //cancel hide timer
        if (hideAdTimer != null && !hideAdTimer.v_()) {
            Log.d("NowPlaying7Fragment", "Cancel hide timer");
            hideAdTimer.a();
            hideAdTimer = null;
        }
        // The manager is told to hide the card before the views animate back, whichever way hideAd
        // was reached.
        AdManager4.getInstance().hideCard();
        //hide ad show album
        crossFadeViews(mAdLayout, mAlbumLayout, 300);

        // Drops any pending close-button timer from showAd, so it cannot make the close icon
        // visible again after this hide.
        adSubscriptions.clear();
        if(flip){
            //bind new close button
            closeButton.setImageDrawable(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_ad_flip));
            bindCloseShowClick();
            //hide the flip button after 5.6 seconds
            adSubscriptions.add(a.b.b_2.a(5600L, TimeUnit.MILLISECONDS)
                    .a(AndroidSchedulers.mainThread())
                    .a(() -> closeButton.setVisibility(View.GONE), throwable -> ThrowableExtension.printStackTrace(throwable)));
        }else {
            closeButton.setVisibility(View.GONE);
        }

        Log.d("NowPlaying7Fragment", "ad is hide");
    }

    /**
     * Shows the ad only when the fragment is attached, no ad is already showing, the playing card
     * config is enabled, the ad is ready with a positive show time, and showInCard succeeds. Each
     * failed check returns with no change.
     */
    private void showAd() {
        if(!isAdded()){
            return;
        }

        if(adShowing){
            return;
        }
        Log.d("NowPlaying7Fragment", "Show ad");
        final PlayingCardConfig playingCard = PlayingCardConfig.get(getActivity());
        if (!playingCard.isEnable()) {
            return;
        }
        AdManager4 ad = AdManager4.getInstance();
        long showTime = ad.getShowTime();
        if (ad.isReady()
                && showTime > 0) {
            if (ad.showInCard(getActivity(), mAdLayout)) {
                adShowing = true;

                //ad animation
                crossFadeViews(mAlbumLayout, mAdLayout, 300);

                //show close button after the flip animation
                adSubscriptions.clear();
                adSubscriptions.add(a.b.b_2.a(600L, TimeUnit.MILLISECONDS)
                        .a(AndroidSchedulers.mainThread())
                        .a(() -> {
                            closeButton.setImageDrawable(AppCompatResources.getDrawable(getActivity(), R.drawable.custome_ad_close));
                            bindCloseHideClick();
                            closeButton.setVisibility(View.VISIBLE);
                        }, throwable -> ThrowableExtension.printStackTrace(throwable)));
                //启动隐藏定时器
                showTime += 600L;//动画时间
                Log.d("NowPlaying7Fragment", "Playing card is showed, hide after " + showTime + "ms");
                // The automatic hide fires 1200 ms after the ad's show time. For a show time of
                // 5000 ms the log reports 5600 ms and the timer runs for 6200 ms, then flips the
                // card back with the flip button.
                hideAdTimer = a.b.b_2.a(showTime + 600, TimeUnit.MILLISECONDS)
                        .a(AndroidSchedulers.mainThread())
                        .b(a.b.b_2.a(() -> {
                            // The field is reset before hideAd runs, so hideAd does not try to
                            // cancel this same timer.
                            hideAdTimer = null;
                            hideAd(true);
                        }))
                        .a(() -> {
                        }, throwable -> ThrowableExtension.printStackTrace(throwable));
                disposables.add(hideAdTimer);
            }
        } else {
            Log.d("NowPlaying7Fragment", "don't have ad or show time is reached max");
        }
    }

    /**
     * Shrinks from to zero width, then grows to back from zero with an overshoot, each over
     * duration ms, so a full swap takes twice duration. Scaling is horizontal only.
     */
    public void crossFadeViews(final View from, final View to, final long duration) {
        final ObjectAnimator outAnimator = ObjectAnimator.ofFloat(from, "scaleX", 1f, 0f);
        final ObjectAnimator inAnimator = ObjectAnimator.ofFloat(to, "scaleX", 0f, 1f);

        inAnimator.setInterpolator(new OvershootInterpolator(2f));

        outAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hiding from and showing to only after the first half ends keeps one card visible
                // at a time. Rotation is reset to 0 on both views.
                from.setVisibility(View.INVISIBLE);
                inAnimator.setDuration(duration).start();
                to.setVisibility(View.VISIBLE);
                from.setRotationY(0f);
                to.setRotationY(0f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        outAnimator.setDuration(duration).start();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clears the background of the first child of the activity's content view, each time the
        // fragment starts.
        ViewGroup rootView = (ViewGroup) getActivity().findViewById(android.R.id.content);
        ViewGroup child = (ViewGroup) rootView.getChildAt(0);
        child.setBackground(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending close-button timers are cleared along with the view, so they cannot touch views
        // that have been unbound.
        adSubscriptions.clear();
        cancelBlur();
    }

    /**
     * Called before each new blur and on view teardown, so only the most recent blur can update
     * mBlurredArt.
     */
    private void cancelBlur() {
        if (blurSubscription != null
                && !blurSubscription.v_()) {
            blurSubscription.a();
            blurSubscription = null;
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
    }

    @Override
    public void onAlbumArt(final Bitmap bitmap) {
        if (!isAdded()) {
            return;
        }

        cancelBlur();
        // The blur runs on a new thread and its result is applied on the main thread. The isAdded
        // check is repeated there, because the fragment may detach while the blur is running.
        blurSubscription = u.b(() ->
                BitmapUtils.blur(bitmap, getActivity(), 2, 25, (68 << 24)))
                .b(Schedulers.newThread())
                .a(AndroidSchedulers.mainThread())
                .a(drawable -> {
                    if (!isAdded()) {
                        return;
                    }
                    mBlurredArt.setImageDrawable(drawable);
                }, throwable -> ThrowableExtension.printStackTrace(throwable));
    }

    @Override
    int getLayoutId() {
        return R.layout.fragment_playing7;
    }

}
