/*
 * Shows the shared YouTube player in landscape, immersive full screen, with title, artist,
 * play/pause, previous/next, a seek bar and elapsed and total time. onCreateView sets up the
 * window, attaches the player view from YoutubePlayerManager to playerContainer, registers a
 * listener and calls setupPlayer to draw the current state. After that the listener's state,
 * second, duration and video-id callbacks update the spinner, seek bar and labels, while user
 * drags on the seek bar are debounced and sent back as seeks. The isSeeking flag keeps player
 * progress from moving the thumb during a drag, and a main-looper Handler hides the control layer
 * after a spell without touches. onDestroyView removes the listener, clears the Rx subscriptions
 * and releases the view bindings.
 */
package music.technostore.mp3player.youtube.fragment;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jakewharton.rxbinding2.widget.RxSeekBar;
import com.jakewharton.rxbinding2.widget.SeekBarChangeEvent;
import com.jakewharton.rxbinding2.widget.SeekBarProgressChangeEvent;
import com.jakewharton.rxbinding2.widget.SeekBarStartChangeEvent;
import com.jakewharton.rxbinding2.widget.SeekBarStopChangeEvent;
import com.github.ybq.android.spinkit.SpinKitView;

import java.util.concurrent.TimeUnit;

import music.technostore.mp3player.R;
import music.technostore.mp3player.fragments.BaseFragment2;
import music.technostore.mp3player.model.ThemeUtils;
import music.technostore.mp3player.utils.Analytics2;
import music.technostore.mp3player.utils.DeviceUtils;
import music.technostore.mp3player.utils.Logger;
import music.technostore.mp3player.utils.PlayerBroadcasts;
import music.technostore.mp3player.widgets.AnimatedPlayPauseDrawable;
import music.technostore.mp3player.youtube.model.VideoItem;
import music.technostore.mp3player.youtube.playback.YoutubePlayerManager;

import musicplayer.youtube.player.IFrameYouTubePlayerView;
import musicplayer.youtube.player.PlayerConstants;
import musicplayer.youtube.player.listener.TrackChangeAdapter;
import musicplayer.youtube.player.listener.TrackChangeListener;

public class FullScreenPlayerFragment extends BaseFragment2 {
    /**
     * Milliseconds the control layer stays up after the last touch before hideControlsRunnable
     * runs, so 3000 is three seconds.
     */
    private static final int DELAY_HIDE_CONTROL_LAYER = 3000;
    /**
     * One icon shared by setupControlButtons and setPlayPauseIcon; both switch it with the
     * animation flag set to false.
     */
    AnimatedPlayPauseDrawable playPauseDrawable = new AnimatedPlayPauseDrawable();
    @BindView(R.id.player_container)
    FrameLayout playerContainer;
    @BindView(R.id.player_control_prev)
    ImageView previousButton;
    @BindView(R.id.player_control_next)
    ImageView nextButton;
    @BindView(R.id.play_button)
    FloatingActionButton playPauseButton;
    @BindView(R.id.tracker_progree_seekbar)
    SeekBar progressSeekBar;
    @BindView(R.id.tracker_title)
    TextView trackerTitle;
    @BindView(R.id.tracker_artist)
    TextView trackerArtist;
    @BindView(R.id.tracker_elapse)
    TextView trackerElapse;
    @BindView(R.id.tracker_duration)
    TextView trackerDuration;
    @BindView(R.id.control_layer)
    View controlLayer;
    @BindView(R.id.root_view)
    View rootView;
    @BindView(R.id.loading_view)
    SpinKitView loadingView;
    private Unbinder unbinder;
    private Window window;
    private FragmentActivity activity;
    /**
     * True from a seek-bar start-touch event until the stop-touch event, and while true
     * updateProgress leaves the bar's progress alone so the thumb follows the finger.
     */
    private boolean isSeeking;
    private IFrameYouTubePlayerView youTubePlayerView;
    /**
     * Built lazily by getPlayerListener and kept so onDestroyView removes the same instance that
     * onCreateView added.
     */
    private TrackChangeListener playerListener;
    /**
     * Holds both seek-bar subscriptions so they can be cleared together in onDestroyView.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private int sdkVersion;
    /**
     * Bound to the main looper, so the hide runnable changes views on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Last video id the player reported, so title and artist are refreshed only when the id
     * changes.
     */
    private String currentVideoId;
    /**
     * Tracks whether controlLayer is showing; scheduleHideControls and showControls read it to
     * skip work that would change nothing.
     */
    private boolean controlsVisible = true;
    /**
     * The null check skips the change once the bindings have been cleared.
     */
    private Runnable hideControlsRunnable = () -> {
        if (controlLayer != null) {
            controlLayer.setVisibility(View.GONE);
            controlsVisible = false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Cached for setupSystemUiVisibility.
        sdkVersion = Build.VERSION.SDK_INT;
        activity = getActivity();
        window = activity.getWindow();
        View view = inflater.inflate(R.layout.player_fullscreen, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Requests full screen and landscape on the host window before the player controls are set
        // up.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager
                .LayoutParams.FLAG_FULLSCREEN);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // setupSystemUiVisibility runs second and replaces the decor view's system UI flags set
        // here, adding immersive sticky, fullscreen and hide navigation on top of the layout
        // flags.
        setupWindowFlags();
        setupSystemUiVisibility();
        unbinder = ButterKnife.bind(this, view);
        attachPlayerToContainer();
        // Gets the player view from the manager and registers this fragment's listener, so
        // playback events update the controls.
        youTubePlayerView = YoutubePlayerManager.getInstance().getPlayerView(activity);
        youTubePlayerView.addListener(getPlayerListener());
        // Must follow the assignment above, because setupPlayer reads youTubePlayerView for
        // position and duration.
        setupPlayer();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        attachPlayerView();
    }

    private void attachPlayerView() {
        // Attaches only when the container is empty, so coming back to the fragment does not add
        // the player a second time.
        if (playerContainer.getChildCount() < 1) {
            YoutubePlayerManager.getInstance().attachTo(playerContainer);
        }
    }

    @Override
    public void onDestroyView() {
        // Removes the listener before the bindings are cleared, because its callbacks read the
        // bound views.
        youTubePlayerView.removeListener(playerListener);
        disposables.clear();
        // Drops the decor listener that keeps re-applying the immersive flags, so the host window
        // stops forcing full screen.
        window.getDecorView().setOnSystemUiVisibilityChangeListener(null);
        unbinder.unbind();
        super.onDestroyView();
    }

    /**
     * Draws the current player state once (buttons, track info, loading state, position, seek
     * range, duration), then starts the auto-hide timer and touch handling.
     */
    private void setupPlayer() {
        setupControlButtons();
        showTrackInfo();
        updatePlayState();
        updateProgress((int) youTubePlayerView.getCurrentPosition());
        setupSeekBar();
        updateDuration();
        scheduleHideControls(DELAY_HIDE_CONTROL_LAYER);
        // Example: with controls hidden, a touch down shows them and the touch up schedules a hide
        // in 3000 ms; with controls showing, a touch down hides them at once. Returning true
        // consumes the touch, so the up event of the gesture also comes here.
        rootView.setOnTouchListener((view, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (controlsVisible) {
                        scheduleHideControls(0);
                    } else showControls();
                    break;
                case MotionEvent.ACTION_UP:
                    scheduleHideControls(DELAY_HIDE_CONTROL_LAYER);
                    break;
            }
            return true;
        });
    }

    @OnClick(R.id.back_button)
    public void onBack() {
        activity.getSupportFragmentManager().popBackStack();
    }

    /**
     * Title and artist come from the manager's current video, and the labels stay unchanged when
     * there is none.
     */
    private void showTrackInfo() {
        VideoItem video = YoutubePlayerManager.getInstance().getCurrentVideo();
        if (video == null) {
            return;
        }

        trackerTitle.setText(video.getTitle());
        trackerArtist.setText(video.getArtist());
    }

    private void setupControlButtons() {
        // The theme accent tints the play button background and the seek bar's track and thumb.
        int accentColor = ThemeUtils.getAccentColor(activity);

        if (playPauseButton != null) {
            playPauseDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            playPauseButton.setImageDrawable(playPauseDrawable);

            // The starting icon follows PlayerBroadcasts.isPlaying, not the player view.
            if (PlayerBroadcasts.isPlaying) {
                playPauseDrawable.transformToPause(false);
            } else {
                playPauseDrawable.transformToPlay(false);
            }

        }

        if (playPauseButton != null)
            playPauseButton.setBackgroundTintList(ColorStateList.valueOf(accentColor));

        if (progressSeekBar != null) {
            progressSeekBar.getProgressDrawable().setColorFilter(accentColor, PorterDuff.Mode
                    .SRC_ATOP);
            progressSeekBar.getThumb().setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
        }


        if (playPauseButton != null)
            playPauseButton.setOnClickListener(view -> {
                // Records an analytics event whose label depends on the playing state before the
                // toggle, then asks the manager to toggle playback.
                Analytics2.trackEvent(activity,"全屏播放器点击情况",PlayerBroadcasts.isPlaying?"暂停":"播放");
                YoutubePlayerManager.getInstance().togglePlayPause();
            });

        nextButton.setOnClickListener(view -> YoutubePlayerManager.getInstance().playNext());
        previousButton.setOnClickListener(view -> YoutubePlayerManager.getInstance().playPrevious());
    }

    private void setupSeekBar() {
        if (progressSeekBar != null) {
            // One shared event stream, with only the latest event kept under backpressure and
            // delivery on the main thread, feeds both subscriptions. The second one passes only
            // progress changes made by the user, and a seek goes out once the value has not
            // changed for 15 ms.
            Flowable<SeekBarChangeEvent> events = RxSeekBar.changeEvents(progressSeekBar)
                    .toFlowable(BackpressureStrategy.LATEST).ofType(SeekBarChangeEvent.class)
                    .observeOn(AndroidSchedulers.mainThread()).share();

            disposables.add(events
                    .subscribe(event -> {
                        // Start and stop touch events set and clear isSeeking.
                        if (event instanceof SeekBarStartChangeEvent) {
                            isSeeking = true;
                        } else if (event instanceof SeekBarStopChangeEvent) {
                            isSeeking = false;
                        }
                    }, e -> Logger.error(getClass().getSimpleName(), "Error in seek change " +
                            "event", e)));

            // The seek range is the player's duration truncated to int, and onVideoDuration resets
            // it when a new duration arrives.
            progressSeekBar.setMax((int) youTubePlayerView.getDuration());
            // Only seek for changes made by the user
            disposables.add(events.ofType(SeekBarProgressChangeEvent.class)
                    .filter(SeekBarProgressChangeEvent::fromUser)
                    .debounce(15, TimeUnit.MILLISECONDS)
                    .subscribe(event -> seekTo((float) event.progress()), e -> Logger.error(getClass()
                            .getSimpleName(), "Error receiving seekbar progress", e)));
        }
    }

    /**
     * The progress value is passed to the player as the seek position, in the same units as the
     * bar's max.
     */
    private void seekTo(float position) {
        YoutubePlayerManager.getInstance().getPlayerView(activity).seekTo(position);
    }

    /**
     * While the player is loading the spinner replaces the play button, and either way the elapsed
     * time is refreshed.
     */
    private void updatePlayState() {
        if (youTubePlayerView.isLoading()) {
            playPauseButton.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        } else {
            playPauseButton.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }
        updateProgress(youTubePlayerView.getCurrentSecond());
    }

    public void setPlayPauseIcon(boolean isPlaying) {
        if (isPlaying) {
            playPauseDrawable.transformToPause(false);
        } else {
            playPauseDrawable.transformToPlay(false);
        }
    }

    /**
     * The bar and the label use the same units as the max, so progress 75 with max 300 puts the
     * thumb a quarter of the way along. During a drag only the bar is held back and the elapsed
     * label still updates.
     */
    private void updateProgress(int progress) {
        if (progressSeekBar != null && !isSeeking)
            progressSeekBar.setProgress(progress);
        if (trackerElapse != null) {
            trackerElapse.setText(DeviceUtils.formatTime(activity, progress));
        }
    }

    private void attachPlayerToContainer() {
        YoutubePlayerManager.getInstance().attachTo(playerContainer);
    }

    public TrackChangeListener getPlayerListener() {
        if (playerListener == null) {
            // Only the four callbacks below are overridden, and each updates the controls.
            playerListener = new TrackChangeAdapter() {

                @Override
                public void onStateChanged(PlayerConstants.PlayerState state) {
                    updatePlayState();
                }

                @Override
                public void onCurrentSecond(float second) {
                    updateProgress((int) second);
                }

                @Override
                public void onVideoDuration(float duration) {
                    // A new duration resets the bar's max first and then the total-time label.
                    if (progressSeekBar != null)
                        progressSeekBar.setMax((int) duration);
                    updateDuration();
                }

                @Override
                public void onVideoId(String videoId) {
                    // Repeated reports of the same id are ignored, and only a new id reloads title
                    // and artist.
                    if (!videoId.equals(currentVideoId)) {
                        currentVideoId = videoId;
                        showTrackInfo();
                    }
                }
            };
        }
        return playerListener;
    }

    /**
     * The total-time label shows the player's duration truncated to int and formatted by
     * DeviceUtils.formatTime.
     */
    private void updateDuration() {
        if (trackerDuration != null) {
            trackerDuration.setText(DeviceUtils.formatTime(activity,
                    (int) youTubePlayerView.getDuration()));
        }
    }

    private void setupWindowFlags() {
        // From Lollipop on, the translucent bars are dropped, layout extends under the system bars
        // and the bars are painted transparent; on KitKat only the status bar is made translucent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams
                    .FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams
                    .FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams
                    .FLAG_TRANSLUCENT_STATUS);
        }
    }

    private void setupSystemUiVisibility() {
        // On KitKat and later the bars are hidden in sticky immersive mode.
        if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            final View decorView = getActivity().getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(new View
                    .OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // When the fullscreen bit is cleared, as when the system shows the bars again,
                    // the same flags are applied again to hide them.
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    }
                }
            });
        }
    }

    /**
     * Removing first leaves at most one pending hide, so each call restarts the timer. It does
     * nothing while the controls are hidden.
     */
    private void scheduleHideControls(int delay) {
        if (!controlsVisible) return;
        handler.removeCallbacks(hideControlsRunnable);
        handler.postDelayed(hideControlsRunnable, delay);
    }

    /**
     * Cancels any pending hide so the layer does not vanish right after being shown, and does
     * nothing if it is already visible.
     */
    private void showControls() {
        if (controlsVisible) return;
        handler.removeCallbacks(hideControlsRunnable);
        controlLayer.setVisibility(View.VISIBLE);
        controlsVisible = true;
    }
}
