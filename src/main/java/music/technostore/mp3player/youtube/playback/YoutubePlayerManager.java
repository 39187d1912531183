/*
 * Single process-wide owner of the embedded YouTube player view, tying it to the PlaylistManager
 * queue, screen and connectivity broadcasts, media buttons and the sleep timer. getPlayerView
 * creates the view lazily and starts its initialization as soon as the network is up. Its first
 * onReady hides the cover, which lets PlaylistManager.playWhenReady run the ready callback
 * installed by getPlaylistManager, and that callback loads the current video. Player state changes
 * advance the queue on ENDED, add to the total play time kept in PlayerStorage, and push ids into
 * currentVideoIdSubject, whose emissions refresh the media session. release tears down the view,
 * receivers and callbacks, so the next getPlayerView builds them again.
 */
package music.technostore.mp3player.youtube.playback;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.b.a.g_2;
import com.b.a.h.b.k;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zjsoft.firebase_analytics.FirebaseEventLogger;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import java.util.List;
import java.util.concurrent.TimeUnit;

import music.technostore.mp3player.utils.ActivityLifecycleHelper;
import music.technostore.mp3player.utils.Analytics2;
import music.technostore.mp3player.utils.AppPreferences;
import music.technostore.mp3player.utils.ConnectivityUtils;
import music.technostore.mp3player.utils.ContextHolder;
import music.technostore.mp3player.utils.DeviceUtils2;
import music.technostore.mp3player.utils.Logger;
import music.technostore.mp3player.utils.PermissionHelper;
import music.technostore.mp3player.utils.SleepTimer;
import music.technostore.mp3player.youtube.database.ComponentRegistry;
import music.technostore.mp3player.youtube.database.PlayerStorage;
import music.technostore.mp3player.youtube.helper.MediaButtonHelper;
import music.technostore.mp3player.youtube.helper.PowerSavingHelper;
import music.technostore.mp3player.youtube.helper.ThumbnailUrls;
import music.technostore.mp3player.youtube.model.VideoItem;

import musicplayer.youtube.player.IFrameYouTubePlayerView;
import musicplayer.youtube.player.constants.PlayerError;
import musicplayer.youtube.player.constants.PlayerState;
import musicplayer.youtube.player.listener.TrackChangeAdapter;

public class YoutubePlayerManager {
    private IFrameYouTubePlayerView playerView;
    /**
     * Set true by the player's onReady and false by release. PlaylistManager.playWhenReady keeps
     * retrying while this is false.
     */
    private boolean coverHidden;
    private PlaylistManager playlist;
    private boolean screenOn = true;
    /**
     * Deferred setup of the view. It stays non-null until it has run once, so networkReceiver can
     * run it when connectivity returns.
     */
    private Runnable startPlayback;
    /**
     * Set only by pauseTemporarily. The screen-on handler consumes it to resume what the
     * screen-off pause stopped.
     */
    private boolean pendingResume;
    private k<com.b.a.d.d.b.b_2> coverRequest;
    /**
     * -1 means no play interval is being timed.
     */
    private long playStartTime = -1;
    /**
     * Makes the success analytics fire once per loaded video; the ready callback resets it before
     * each load.
     */
    private boolean successLogged;
    /**
     * One-shot action run by the player's onReady; it clears itself after running.
     */
    private Runnable onReady;

    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Screen-on and user-present are ignored while the keyguard is locked, so a resume
            // waits for the unlock broadcast.
            if (Intent.ACTION_USER_PRESENT.equals(action) || Intent.ACTION_SCREEN_ON.equals(action)) {
                if (isKeyguardLocked()) {
                    return;
                }
                screenOn = true;
                if (pendingResume) {
                    resumePlayback();
                    pendingResume = false;
                    Activity currentActivity = ActivityLifecycleHelper.getInstance().getCurrentActivity();
                    if (!AppPreferences.getInstance(context).isPowerSavingTipHidden()) {
                        PowerSavingHelper.showPowerSavingTip(currentActivity);
                    }
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // Going dark pauses playback and marks it for resume, but only if something was
                // playing.
                screenOn = false;
                pauseTemporarily();
            }
        }
    };

    /**
     * Every media-button callback below returns early while this is true.
     */
    private boolean isKeyguardLocked() {
        KeyguardManager km = (KeyguardManager) ContextHolder.getInstance().getContext().getSystemService(Context.KEYGUARD_SERVICE);
        if (km.inKeyguardRestrictedInputMode()) {
            return true;
        }
        return false;
    }

    public a.b.j.b_2<String> currentVideoIdSubject = a.b.j.b_2.a();

    /**
     * Does nothing until a media session and the player view both exist. The track number is
     * 1-based: position 0 in a 10-item queue is published as track 1 of 10.
     */
    private void updateMediaSession() {
        MediaSessionCompat session = mediaSession.getSession();
        if (session == null || playerView == null) {
            return;
        }
        VideoItem video = getPlaylistManager().getCurrentItem();
        session.setMetadata(new MediaMetadataCompat.Builder()
                .putString("android.media.metadata.ARTIST", video.getArtist())
                .putString("android.media.metadata.TITLE", video.getTitle())
                .putLong("android.media.metadata.DURATION", video.getDuration())
                .putLong("android.media.metadata.TRACK_NUMBER", getPlaylistManager().getPosition() + 1)
                .putLong("android.media.metadata.NUM_TRACKS", getPlaylistManager().getItems().size())
                .build()
        );
        session.setPlaybackState(new PlaybackStateCompat.Builder()
                .setState(
                        isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED,
                        (long) playerView.getCurrentPosition(),
                        1f)
                .setActions(
                        PlaybackStateCompat.ACTION_PLAY
                                | PlaybackStateCompat.ACTION_PAUSE
                                | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                                | PlaybackStateCompat.ACTION_PLAY_PAUSE)
                .build());
        Log.d(YoutubePlayerManager.class.getSimpleName(), "Update media session");
    }

    private MediaButtonHelper.PlaybackCallback mediaCallback = new MediaButtonHelper.PlaybackCallback() {
        @Override
        public void onHeadsetDisconnected() {
            if (isKeyguardLocked()) {
                return;
            }
            if (playerView == null) {
                return;
            }
            DeviceUtils2 deviceUtils = DeviceUtils2.getInstance(ContextHolder.getInstance().getContext());
            if (deviceUtils.isAutoPauseEnabled() && playerView.isPlaying()) {
                playerView.pause();
            }
        }

        @Override
        public void togglePlayPause() {
            if (isKeyguardLocked()) {
                return;
            }
            YoutubePlayerManager.this.togglePlayPause();
        }

        @Override
        public void play() {
            if (isKeyguardLocked()) {
                return;
            }
            resumePlayback();
        }

        @Override
        public void pause() {
            if (isKeyguardLocked()) {
                return;
            }
            pausePlayback();
        }

        @Override
        public void next() {
            if (isKeyguardLocked()) {
                return;
            }
            playNext();
        }

        @Override
        public void previous() {
            if (isKeyguardLocked()) {
                return;
            }
            playPrevious();
        }
    };

    /**
     * Also counts as unavailable when the wifi-only preference is set and wifi is down. Example:
     * on mobile data with wifi-only on, this returns true.
     */
    private boolean isNetworkUnavailable(Context context) {
        return !ConnectivityUtils.isNetworkConnected(context)
                || (!ConnectivityUtils.isWifiConnected(context) && AppPreferences.getInstance(context).isWifiOnly());
    }

    /**
     * On each connectivity change, either pauses or runs the deferred view setup if a view was
     * created while offline.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isNetworkUnavailable(context)) {
                Log.d("Tracker", "No wifi connected , pause youtube play");
                pausePlayback();
            } else {
                if (startPlayback != null) {
                    startPlayback.run();
                }
            }
        }
    };
    private MediaButtonHelper mediaSession;
    /**
     * Set when the sleep timer reaches 3 with finishSongFirst on. The ready callback consumes it
     * so exactly one next video is not loaded.
     */
    private boolean stopAfterCurrent;

    /**
     * When the view has no video id yet, loads the current queue item instead of calling play.
     * Playback does not start while the network is unavailable, and nothing happens before
     * getPlaylistManager has filled the playlist field.
     */
    public void togglePlayPause() {
        if (playerView == null) {
            return;
        }
        if (playerView.isPlaying()) {
            playerView.pause();
        } else {
            if (isNetworkUnavailable(ContextHolder.getInstance().getContext())) {
                return;
            }
            if (TextUtils.isEmpty(playerView.getVideoId())) {
                if (playlist == null || playlist.getCurrentItem() == null) {
                    return;
                }
                playerView.loadVideo(playlist.getCurrentItem().getId(), playlist.getVolume());
            } else {
                playerView.play();
            }
        }
    }

    public List<VideoItem> getPlaylistItems() {
        return playlist.getItems();
    }

    /**
     * Requires an existing view and a current queue item; both are dereferenced without checks.
     */
    public void cueCurrentVideo() {
        Log.d("YoutubePlayerManager", "Cue video:" + playlist.getCurrentItem().getId());
        playerView.cueVideo(playlist.getCurrentItem().getId(), playlist.getVolume());
    }

    /**
     * Before the first onReady, installs a one-shot action that starts the queue once the player
     * is ready, and makes sure the view exists.
     */
    public void playShuffled(List<VideoItem> list) {
        if (!coverHidden) {
            onReady = () -> {
                if (getPlaylistManager().getCurrentItem() != null) {
                    getPlaylistManager().playWhenReady();
                }
                onReady = null;
            };
            getPlayerView(ContextHolder.getInstance().getContext());
        }
        getPlaylistManager().setPlaylist(list);
    }

    public void moveItem(int fromPosition, int toPosition) {
        getPlaylistManager().moveItem(fromPosition, toPosition);
    }

    public void removeItem(VideoItem item) {
        getPlaylistManager().removeItem(item);
    }

    public boolean isPlaying() {
        if (playerView == null) {
            return false;
        }
        final boolean playing = playerView.isPlaying();
        return playing;
    }

    /**
     * Holder idiom: the instance is built when getInstance first touches this class, and the JVM's
     * class initialization makes that creation thread-safe.
     */
    private static final class InstanceHolder {
        private static final YoutubePlayerManager instance = new YoutubePlayerManager();
    }

    public static YoutubePlayerManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * All field initializers, including sleepTimerDisposables and prefs, run before this body
     * whatever their textual position. This subscription is not cleared by release, so it lasts as
     * long as the instance.
     */
    private YoutubePlayerManager() {
        // Sleep timer: near the end, skip advancing to the next video; at zero, pause.
        sleepTimerDisposables.add(SleepTimer.getInstance().getCountdown().a(time -> {
            Log.d("YoutubePlayerManager", "Sleep time:" + time);
            if (time == 3 && SleepTimer.getInstance().finishSongFirst) {
                stopAfterCurrent = true;
            }
            if (time == 0) {
                pausePlayback();
            }
        }, error -> {
            Logger.error("YoutubePlayerManager", "Error consuming SleepTimer observable", error);
        }));
    }

    /**
     * Idempotent: returns at once when a view exists. The subclass returns false from
     * onTouchEvent, so the view does not handle touches itself.
     */
    private void initPlayerView(Context context) {
        if (playerView != null) {
            return;
        }
        playerView = new IFrameYouTubePlayerView(context.getApplicationContext()) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return false;
            }
        };

        // Attaches the listener, starts initialization, keeps the screen on, then nulls itself so
        // connectivity changes do not run it again.
        startPlayback = () -> {
            playerView.addListener(new TrackChangeAdapter() {
                @Override
                public void onReady() {
                    coverHidden = true;
                    Log.e("YoutubePlayerManager", "Hide Cover image");
                    // Clears the cover image request only when it has completed, then drops the
                    // image and hides the cover before any pending onReady action runs.
                    if (coverRequest != null && coverRequest.a() != null && coverRequest.a().isComplete()) {
                        g_2.a(coverRequest);
                    }
                    playerView.getCoverImage().setImageDrawable(null);
                    playerView.setCoverVisibility(View.GONE);
                    if (onReady != null) {
                        onReady.run();
                    }
                }

                @Override
                public void onError(PlayerError error) {
                    super.onError(error);
                    Analytics2.logEvent(context, "Online播放错误", error.name());
                }

                @Override
                public void onStateChange(PlayerState state) {
                    // First switch: loading indicator, once-per-load success events, a pause when
                    // overlay permission is missing, and queue advancement on ENDED.
                    switch (state) {
                        case BUFFERING:
                            playerView.setLoading(true);
                            break;
                        case PLAYING:
                            if (!successLogged) {
                                FirebaseEventLogger.logEvent(context, "总播放数", null, null);
                                FirebaseEventLogger.logEvent(context, "Online播放数", null, null);
                                Analytics2.trackEvent(context, "PlaySuccessPercent", "Online/Success", true);
                                successLogged = true;
                            }
                            playerView.setLoading(false);
                            if (!PermissionHelper.canDrawOverlays(ContextHolder.getInstance().getContext())) {
                                pausePlayback();
                            }
                            break;
                        case ENDED:
                            playlist.onPlaybackEnded();
                            break;
                    }
                    // Second switch: timing starts at the first PLAYING or BUFFERING and is added
                    // up on ENDED or PAUSED. Example: started at 10000 ms and paused at 75500 ms
                    // adds 65 s, because the division drops the extra 500 ms.
                    switch (state) {
                        case PLAYING:
                        case BUFFERING:
                            VideoItem item = getCurrentVideo();
                            if (item != null) {
                                currentVideoIdSubject.a_(item.getId());
                            }
                            if (playStartTime == -1) {
                                playStartTime = System.currentTimeMillis();
                            }
                            break;
                        case ENDED:
                        case PAUSED:
                            item = getCurrentVideo();
                            if (item != null) {
                                currentVideoIdSubject.a_(item.getId());
                            }
                            accumulatePlayTime();
                            break;
                    }
                }

                @Override
                public void onCurrentSecond(float second) {
                    playlist.setVolume(second);
                }

                @Override
                public void onVideoId(String videoId) {
                    // A video that starts loading while the screen is off is paused immediately;
                    // it is still recorded as played.
                    if (!screenOn) {
                        playerView.pause();
                    }
                    playlist.markPlayed(videoId);
                }
            });
            playerView.setLoading(true);
            playerView.initialize(item -> {
            });
            playerView.setKeepScreenOn(true);
            startPlayback = null;
        };
        // When offline, setup waits for networkReceiver. Receivers are registered either way.
        if (ConnectivityUtils.isNetworkConnected(context)) {
            startPlayback.run();
        }
        registerReceivers();
    }

    /**
     * Adds whole seconds, saves them, and resets the start time, so a second PAUSED or ENDED in a
     * row adds nothing.
     */
    private void accumulatePlayTime() {
        if (playStartTime != -1) {
            long delta = System.currentTimeMillis() - playStartTime;
            totalPlayedTime += (delta / 1000);
            savePlayTime();
            playStartTime = -1;
        }
    }

    /**
     * The running total is written as a string on an io-scheduler thread, so the preference write
     * stays off the caller's thread.
     */
    private void savePlayTime() {
        a.b.b_2.a(
                () -> prefs.put(Pair.create("TotalPlayedTime", "" + totalPlayedTime))
        ).b(Schedulers.io()).a(() -> {
        }, e -> ThrowableExtension.printStackTrace(e));
    }

    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        Context ctx = ContextHolder.getInstance().getContext();
        // Screen and connectivity receivers go on the holder context, which unregisterReceivers
        // must also use.
        ctx.registerReceiver(screenReceiver, intentFilter);
        mediaSession = MediaButtonHelper.attach(mediaCallback);
        mediaSession.start(ctx);
        ctx.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Each video id that gets through this pipeline triggers updateMediaSession; release
        // clears the subscription.
        disposables.add(currentVideoIdSubject.a(Schedulers.io())
                .b(1, TimeUnit.SECONDS)
                .a(videoId -> {
                            updateMediaSession();
                        },
                        e -> {
                            ThrowableExtension.printStackTrace(e);
                        }));
    }

    /**
     * Does nothing unless a video id is loaded and the network is acceptable.
     */
    public void resumePlayback() {
        if (playerView == null) {
            return;
        }
        if (TextUtils.isEmpty(playerView.getVideoId())) {
            return;
        }
        if (isNetworkUnavailable(ContextHolder.getInstance().getContext())) {
            return;
        }
        if (!playerView.isPlaying()) {
            playerView.play();
        }
    }

    public void pausePlayback() {
        if (playerView == null) {
            return;
        }
        if (TextUtils.isEmpty(playerView.getVideoId())) {
            return;
        }
        if (playerView.isPlaying()) {
            playerView.pause();
        }
    }

    /**
     * Unlike pausePlayback, remembers that playback was interrupted so screen-on can resume it.
     */
    public void pauseTemporarily() {
        if (playerView == null) {
            return;
        }
        if (TextUtils.isEmpty(playerView.getVideoId())) {
            return;
        }
        if (playerView.isPlaying()) {
            playerView.pause();
            pendingResume = true;
        }
    }

    private void unregisterReceivers() {
        Context context = ContextHolder.getInstance().getContext();
        context.unregisterReceiver(screenReceiver);
        context.unregisterReceiver(networkReceiver);
    }

    public IFrameYouTubePlayerView getPlayerView(Context context) {
        initPlayerView(context);
        return playerView;
    }

    private final PlayerStorage prefs = ComponentRegistry.getInstance().getPlayerStorage();

    /**
     * Read once at construction. This depends on prefs being declared above it, since field
     * initializers run in textual order.
     */
    private long totalPlayedTime = prefs.getLong("TotalPlayedTime", 0L);

    /**
     * Reinstalls the ready callback on every call, so the null set by release is replaced on next
     * use. The callback loads the current item at 0f and resets the success flag, unless the
     * sleep-timer flag asks it to skip one load.
     */
    public PlaylistManager getPlaylistManager() {
        if (playlist == null) {
            playlist = PlaylistManager.getInstance(ContextHolder.getInstance().getContext());
        }
        playlist.setReadyCallback(() -> {
            if (stopAfterCurrent) {
                stopAfterCurrent = false;
                return;
            }
            String videoId = playlist.getCurrentItem().getId();
            Log.e("YoutubePlayerManager", "Current video changed" + videoId);
            successLogged = false;
            Analytics2.trackEvent(ContextHolder.getInstance().getContext(), "PlaySuccessPercent", "Online/Start", true);
            playerView.loadVideo(videoId, 0f);
        });
        return playlist;
    }

    /**
     * Auto-play is requested only when the view, created here if missing, is not already playing.
     * Before the first onReady, a one-shot action is installed to start the queue.
     */
    public void setPlaylist(List<VideoItem> records, int play) {
        Context ctx = ContextHolder.getInstance().getContext();
        AppPreferences prefs = AppPreferences.getInstance(ctx);
        if (prefs.getPlayerType() == 0) {
            prefs.setPlayerType(1);
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("music.technostore.mp3player.player_type_change"));
        }
        if (!coverHidden) {
            onReady = () -> {
                if (getPlaylistManager().getCurrentItem() != null) {
                    getPlaylistManager().playWhenReady();
                }
                onReady = null;
            };
        }
        getPlaylistManager().setQueue(records, play, !getPlayerView(ctx).isPlaying());
    }

    /**
     * Plays the list from position (a tapped row): the list becomes the queue.
     */
    public void play(List<VideoItem> records, int position) {
        setPlaylist(records, position);
    }

    /**
     * Shuffle all: the list becomes the queue in shuffle mode, from a random track.
     */
    public void setPlaylist(List<VideoItem> records) {
        playShuffled(records);
    }

    public void removeFromQueue(VideoItem item) {
        removeItem(item);
    }

    public void playNext() {
        getPlaylistManager().playNext();
    }

    public void playPrevious() {
        getPlaylistManager().playPrevious();
    }

    public VideoItem getCurrentVideo() {
        return getPlaylistManager().getCurrentItem();
    }

    public void toggleLoopMode() {
        getPlaylistManager().cycleLoopMode();
    }

    public int getLoopMode() {
        return getPlaylistManager().getLoopMode();
    }

    public boolean isCoverHidden() {
        return coverHidden;
    }

    /**
     * Returns false before the view exists. The view is detached from any previous parent first,
     * because Android throws when adding a child that already has one. It is inserted at index 0,
     * behind the container's other children. A thumbnail cover is shown only until the player's
     * first onReady.
     */
    public boolean attachTo(FrameLayout container) {
        if (playerView == null) {
            return false;
        }
        playerView.isPlaying();
        if (playerView.getParent() != null) {
            ((ViewGroup) playerView.getParent()).removeView(playerView);
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        container.addView(playerView, 0);
        if (!coverHidden && getCurrentVideo() != null) {
            Log.d("YoutubePlayerManager", "Show cover image");
            playerView.setCoverVisibility(View.VISIBLE);
            coverRequest = g_2.b(playerView.getContext())
                    .a(ThumbnailUrls.getThumbnailUrl(getCurrentVideo().getId()))
                    .a(playerView.getCoverImage());
        }
        return true;
    }

    private CompositeDisposable disposables = new CompositeDisposable();

    private CompositeDisposable sleepTimerDisposables = new CompositeDisposable();

    /**
     * Play time is added up even when no view exists. The flags are reset so a later getPlayerView
     * starts with the cover shown and PlaylistManager waiting for the new onReady.
     */
    public void release() {
        accumulatePlayTime();
        if (playerView == null) {
            return;
        }
        disposables.clear();
        MediaButtonHelper.detach(ContextHolder.getInstance().getContext(), mediaCallback);
        if (playlist != null) {
            playlist.setReadyCallback(null);
            if (playlist.getCurrentItem() != null) {
                currentVideoIdSubject.a_(playlist.getCurrentItem().getId());
            }
        }
        playerView.setKeepScreenOn(false);
        playerView.release();
        playerView = null;
        unregisterReceivers();
        coverHidden = false;
        stopAfterCurrent = false;
        pendingResume = false;
    }
}
