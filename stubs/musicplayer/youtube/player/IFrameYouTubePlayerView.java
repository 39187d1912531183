// Stand-in for the YouTube player library's IFrameYouTubePlayerView (musicplayer.youtube.player): a plain view in place of the YouTube web renderer; a loaded video id goes through the player states and reports elapsed time, with no network.
package musicplayer.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import musicplayer.youtube.player.constants.PlayerError;
import musicplayer.youtube.player.constants.PlayerState;
import musicplayer.youtube.player.listener.TrackChangeListener;

/**
 * A black box showing the video id and the elapsed time, with the cover image and the loading
 * spinner over it. Times are in seconds. Everything runs on the main thread:
 * initialize reports onReady on the next turn; loadVideo reports the id and duration, BUFFERING,
 * then after BUFFERING_MILLIS PLAYING; while playing, the elapsed time is reported every
 * TICK_MILLIS, and at the video's end ENDED. A video plays for DEFAULT_DURATION seconds unless
 * {@link #setVideoDuration} gave it another length.
 */
public class IFrameYouTubePlayerView extends FrameLayout {

    public interface InitListener {
        void onInitialized(IFrameYouTubePlayerView player);
    }

    public static final float DEFAULT_DURATION = 180f;
    static final long BUFFERING_MILLIS = 300L;
    static final long TICK_MILLIS = 500L;

    private static final Map<String, Float> DURATIONS = new HashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<TrackChangeListener> listeners = new ArrayList<>();
    private final ImageView coverImage;
    private final ProgressBar loadingView;
    private final TextView screen;

    private String videoId;
    private PlayerState state = PlayerState.UNSTARTED;
    private float duration;
    /** Elapsed seconds when playing last started (or the current ones when not playing). */
    private float position;
    /** Uptime when playing last started. */
    private long playStart;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (state != PlayerState.PLAYING) {
                return;
            }
            float second = getCurrentPosition();
            if (second >= duration) {
                position = duration;
                reportSecond(duration);
                setState(PlayerState.ENDED);
                return;
            }
            reportSecond(second);
            showTime();
            handler.postDelayed(this, TICK_MILLIS);
        }
    };

    private final Runnable buffered = new Runnable() {
        @Override
        public void run() {
            startPlaying();
        }
    };

    public IFrameYouTubePlayerView(Context context) {
        this(context, null);
    }

    public IFrameYouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);

        screen = new TextView(context);
        screen.setTextColor(Color.WHITE);
        screen.setGravity(Gravity.CENTER);
        addView(screen, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        coverImage = new ImageView(context);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverImage.setVisibility(View.GONE);
        addView(coverImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        loadingView = new ProgressBar(context);
        loadingView.setVisibility(View.GONE);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
    }

    /**
     * For runs and tests: how long the video with this id plays, in seconds.
     */
    public static void setVideoDuration(String videoId, float seconds) {
        synchronized (DURATIONS) {
            DURATIONS.put(videoId, seconds);
        }
    }

    public void initialize(InitListener listener) {
        handler.post(() -> {
            for (TrackChangeListener l : copy()) {
                l.onReady();
            }
            listener.onInitialized(this);
        });
    }

    public void addListener(TrackChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(TrackChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Loads the video and plays it from startSeconds.
     */
    public void loadVideo(String videoId, float startSeconds) {
        if (!open(videoId, startSeconds) || state == PlayerState.PAUSED) {
            // paused by a listener while it heard of the new video
            return;
        }
        setState(PlayerState.BUFFERING);
        handler.postDelayed(buffered, BUFFERING_MILLIS);
    }

    /**
     * Loads the video at startSeconds without playing it.
     */
    public void cueVideo(String videoId, float startSeconds) {
        if (!open(videoId, startSeconds) || state == PlayerState.PAUSED) {
            return;
        }
        setState(PlayerState.VIDEO_CUED);
    }

    /**
     * Plays the loaded video, from the start again when it had ended.
     */
    public void play() {
        if (videoId == null || state == PlayerState.PLAYING) {
            return;
        }
        if (state == PlayerState.ENDED) {
            position = 0f;
        }
        startPlaying();
    }

    /**
     * Pauses the video, also one that is still loading.
     */
    public void pause() {
        if (videoId == null || (state != PlayerState.PLAYING && state != PlayerState.BUFFERING
                && state != PlayerState.UNSTARTED)) {
            return;
        }
        position = getCurrentPosition();
        handler.removeCallbacks(buffered);
        handler.removeCallbacks(tick);
        setState(PlayerState.PAUSED);
        showTime();
    }

    public void seekTo(float seconds) {
        position = Math.max(0f, Math.min(seconds, duration));
        playStart = SystemClock.uptimeMillis();
        reportSecond(position);
        showTime();
    }

    /**
     * Stops playing and reporting; the view takes no more videos.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        state = PlayerState.UNSTARTED;
        videoId = null;
    }

    public String getVideoId() {
        return videoId;
    }

    public boolean isPlaying() {
        return state == PlayerState.PLAYING;
    }

    /** Elapsed seconds. */
    public float getCurrentPosition() {
        if (state != PlayerState.PLAYING) {
            return position;
        }
        float elapsed = position + (SystemClock.uptimeMillis() - playStart) / 1000f;
        return Math.min(elapsed, duration);
    }

    /** Elapsed whole seconds. */
    public int getCurrentSecond() {
        return (int) getCurrentPosition();
    }

    /** The video's length in seconds, 0 before one is loaded. */
    public float getDuration() {
        return duration;
    }

    public boolean isLoading() {
        return loadingView.getVisibility() == View.VISIBLE;
    }

    public void setLoading(boolean loading) {
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * True while the view is on screen.
     */
    public boolean isShowing() {
        return isShown();
    }

    /**
     * Takes the view off the screen (it stays in its container, GONE).
     */
    public void hide() {
        setVisibility(View.GONE);
    }

    public ImageView getCoverImage() {
        return coverImage;
    }

    public void setCoverVisibility(int visibility) {
        coverImage.setVisibility(visibility);
    }

    /**
     * Takes the video; an empty id is an INVALID_PARAMETER_IN_REQUEST error.
     */
    private boolean open(String id, float startSeconds) {
        handler.removeCallbacks(buffered);
        handler.removeCallbacks(tick);
        if (id == null || id.isEmpty()) {
            for (TrackChangeListener l : copy()) {
                l.onError(PlayerError.INVALID_PARAMETER_IN_REQUEST);
            }
            return false;
        }
        videoId = id;
        state = PlayerState.UNSTARTED;
        synchronized (DURATIONS) {
            Float length = DURATIONS.get(id);
            duration = length != null ? length : DEFAULT_DURATION;
        }
        position = Math.max(0f, Math.min(startSeconds, duration));
        showTime();
        for (TrackChangeListener l : copy()) {
            l.onVideoId(id);
            l.onVideoChanged(id);
        }
        reportDuration();
        return true;
    }

    private void startPlaying() {
        playStart = SystemClock.uptimeMillis();
        setState(PlayerState.PLAYING);
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, TICK_MILLIS);
    }

    private void setState(PlayerState newState) {
        state = newState;
        PlayerConstants.PlayerState constant = PlayerConstants.PlayerState.valueOf(newState.name());
        for (TrackChangeListener l : copy()) {
            l.onStateChange(newState);
            l.onStateChanged(constant);
        }
    }

    private void reportDuration() {
        for (TrackChangeListener l : copy()) {
            l.onVideoDuration(duration);
            l.onDurationChanged(duration);
        }
    }

    private void reportSecond(float second) {
        for (TrackChangeListener l : copy()) {
            l.onCurrentSecond(second);
            l.onProgress(second);
        }
    }

    private void showTime() {
        int second = getCurrentSecond();
        screen.setText(videoId + "\n" + (second / 60) + ":" + String.format("%02d", second % 60)
                + " / " + ((int) duration / 60) + ":" + String.format("%02d", (int) duration % 60));
    }

    private List<TrackChangeListener> copy() {
        return new ArrayList<>(listeners);
    }
}
