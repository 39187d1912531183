package music.technostore.mp3player.youtube.playback;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import music.technostore.mp3player.utils.ContextHolder;
import music.technostore.mp3player.youtube.model.VideoItem;
import musicplayer.youtube.player.IFrameYouTubePlayerView;

/**
 * The online queue while the player screen is away (the "power-saving" background player): the
 * shared player view then plays in a one-pixel overlay window (hence the overlay permission the
 * callers check), and the listeners (FloatPlayerService's notification) hear of play state and
 * video changes. When the player screen comes back it takes the view again (pause), and closing
 * ends the background playback (close: the notification's delete button).
 * <p>
 * Everything runs on the main thread.
 */
public class OnlineQueue {
    private static final String TAG = "OnlineQueue";

    /**
     * Told on the main thread.
     */
    public interface PlaybackListener {
        void onPlayStateChanged(boolean isPlaying);

        void onQueueChanged();

        void onVideoChanged();

        void onClosed();
    }

    private final List<PlaybackListener> listeners = new CopyOnWriteArrayList<>();
    private FrameLayout floatingContainer;
    private Disposable stateSubscription;
    private String currentVideoId;
    private boolean playing;

    private OnlineQueue() {
    }

    private static final class InstanceHolder {
        private static final OnlineQueue instance = new OnlineQueue();
    }

    public static OnlineQueue getInstance() {
        return InstanceHolder.instance;
    }

    public void addListener(PlaybackListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        observePlayer();
    }

    public void removeListener(PlaybackListener listener) {
        listeners.remove(listener);
    }

    /**
     * Follows the player's state changes (YoutubePlayerManager.currentVideoIdSubject): a new
     * video id is a video change; isPlaying is read on each change.
     */
    private void observePlayer() {
        if (stateSubscription != null) {
            return;
        }
        YoutubePlayerManager manager = YoutubePlayerManager.getInstance();
        VideoItem current = manager.getCurrentVideo();
        currentVideoId = current != null ? current.getId() : null;
        playing = manager.isPlaying();
        stateSubscription = manager.currentVideoIdSubject.source
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(videoId -> {
                    if (!videoId.equals(currentVideoId)) {
                        currentVideoId = videoId;
                        for (PlaybackListener listener : listeners) {
                            listener.onVideoChanged();
                        }
                    }
                    boolean isPlaying = YoutubePlayerManager.getInstance().isPlaying();
                    if (isPlaying != playing) {
                        playing = isPlaying;
                        for (PlaybackListener listener : listeners) {
                            listener.onPlayStateChanged(isPlaying);
                        }
                    }
                }, e -> Log.e(TAG, "player state", e));
    }

    /**
     * Shuffle from now on (the played ids are kept).
     */
    public void enableShuffle() {
        YoutubePlayerManager.getInstance().getPlaylistManager().enableShuffle(false);
        notifyQueueChanged();
    }

    /**
     * Shuffle anew: shuffle mode, with the played ids forgotten so any track may come next.
     */
    public void shuffle() {
        YoutubePlayerManager.getInstance().getPlaylistManager().enableShuffle(true);
        notifyQueueChanged();
    }

    /**
     * Forgets which tracks of the queue were played, so shuffle starts afresh; the queue and the
     * mode stay.
     */
    public void clear() {
        YoutubePlayerManager.getInstance().getPlaylistManager().clearPlayedIds();
        notifyQueueChanged();
    }

    private void notifyQueueChanged() {
        for (PlaybackListener listener : listeners) {
            listener.onQueueChanged();
        }
    }

    /**
     * The player screen is away: the player view goes into the overlay window, so what plays
     * goes on playing. Does nothing while the queue is empty.
     */
    public void resume() {
        YoutubePlayerManager manager = YoutubePlayerManager.getInstance();
        if (manager.getCurrentVideo() == null) {
            return;
        }
        Context context = ContextHolder.getInstance().getContext();
        IFrameYouTubePlayerView playerView = manager.getPlayerView(context);
        if (floatingContainer == null) {
            FrameLayout container = new FrameLayout(context);
            try {
                getWindowManager(context).addView(container, createWindowParams());
            } catch (RuntimeException e) {
                // refused without the overlay permission
                Log.e(TAG, "no floating window: " + e);
                return;
            }
            floatingContainer = container;
        }
        if (playerView.getParent() != floatingContainer) {
            manager.attachTo(floatingContainer);
        }
    }

    /**
     * The player screen is back (or playback stops): the overlay window goes; pausePlayer also
     * pauses the video.
     */
    public void pause(boolean pausePlayer) {
        removeFloatingWindow();
        if (pausePlayer) {
            YoutubePlayerManager.getInstance().pausePlayback();
        }
    }

    /**
     * Ends the background playback: as pause, then the listeners are told (the notification
     * service stops).
     */
    public void close(boolean pausePlayer) {
        pause(pausePlayer);
        for (PlaybackListener listener : listeners) {
            listener.onClosed();
        }
    }

    private void removeFloatingWindow() {
        if (floatingContainer == null) {
            return;
        }
        Context context = ContextHolder.getInstance().getContext();
        // The player screen may have taken the view already; else it leaves with the window.
        if (floatingContainer.getChildCount() > 0) {
            floatingContainer.removeAllViews();
        }
        try {
            getWindowManager(context).removeView(floatingContainer);
        } catch (RuntimeException e) {
            Log.e(TAG, "floating window already gone: " + e);
        }
        floatingContainer = null;
    }

    private static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    private static WindowManager.LayoutParams createWindowParams() {
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(1, 1, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        return params;
    }
}
