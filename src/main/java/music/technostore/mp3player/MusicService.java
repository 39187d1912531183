/*
 * Runs the app's background music playback as a bound and started Android service that owns the
 * play queue, a two-player wrapper, the media session, the track notification and the sleep timer.
 * Binder calls, broadcast commands, media-session callbacks and notification buttons lead into
 * play, pause, next, previous, seek and queue-editing methods, which often hop onto a background
 * executor or onto the single service scheduler first. Player completion, player errors,
 * audio-focus changes and volume fades run on a playback HandlerThread. Messages posted to a
 * second handler carry codes that onMessage handles: broadcasts, notification and media-session
 * refreshes, next-track preparation and sleep-timer ticks, each debounced by delay. The queue,
 * position, modes and seek offset are saved to shared preferences and a playlist store, and
 * reloaded on creation or when the card is remounted. An idle service schedules its own stop five
 * minutes ahead, and binding or starting playback cancels that.
 */
package music.technostore.mp3player;

import a.b.u;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.Process;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.TimingLogger;
import android.widget.RemoteViews;

import com.bumptech.glide.request.target.NotificationTarget;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yalantis.ucrop.util.FileUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Random;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import music.technostore.mp3player.activities.LockScreenActivity;
import music.technostore.mp3player.activities.MainActivity;
import music.technostore.mp3player.helpers.MediaButtonIntentReceiver;
import music.technostore.mp3player.helpers.QueueItem;
import music.technostore.mp3player.helpers.RepeatMode;
import music.technostore.mp3player.helpers.ServiceHandler;
import music.technostore.mp3player.http.lastfmapi.LastfmApi;
import music.technostore.mp3player.http.lastfmapi.models.LastfmUserSession;
import music.technostore.mp3player.http.lastfmapi.models.ScrobbleQuery;
import music.technostore.mp3player.model.Song;
import music.technostore.mp3player.provider.ArtCache;
import music.technostore.mp3player.provider.MediaUris;
import music.technostore.mp3player.provider.MetaCache;
import music.technostore.mp3player.provider.PlaylistStore;
import music.technostore.mp3player.threading.BackgroundExecutor;
import music.technostore.mp3player.utils.Analytics;
import music.technostore.mp3player.utils.Analytics2;
import music.technostore.mp3player.utils.DeviceUtils;
import music.technostore.mp3player.utils.DeviceUtils2;
import music.technostore.mp3player.utils.FileExtensions;
import music.technostore.mp3player.utils.FormatUtils;
import music.technostore.mp3player.utils.Logger;
import music.technostore.mp3player.utils.Navigator;
import music.technostore.mp3player.utils.PermissionHelper;
import music.technostore.mp3player.utils.ThreadUtils;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Service that plays the queue. State shared across threads (playlist, position, nextPosition,
 * song, modes) is read and changed mostly inside synchronized (this) blocks, so queue edits from
 * binder, executor and handler threads do not interleave. Player work is done through
 * MediaPlayerWrapper, and most state changes end in scheduleBroadcast so listeners and the saved
 * queue follow.
 */
@SuppressLint("NewApi")
public class MusicService extends Service implements ServiceHandler.Callback {
    /**
     * Static so that the static nested player wrapper can log without holding a service reference;
     * it is assigned in onCreate.
     */
    private static Logger logger;
    /**
     * One random picker for the whole process, used by shuffle choices in getNextPosition, by
     * auto-shuffle fills and by the random start position in openQueue, so its memory of recent
     * picks is shared by those callers.
     */
    private static final ShuffleSelector shuffler = new ShuffleSelector();
    /**
     * The single Rx thread of the service's own process (":main"). Binder calls wait for work they
     * queue here, and screens make those calls from the app's single Rx thread.
     */
    private static final io.reactivex.Scheduler serviceThread = new io.reactivex.internal.schedulers.SingleScheduler();
    /**
     * Static record of queue positions left while shuffling (moveTo appends the old position),
     * capped at 1000 entries. In auto-shuffle fillRandomQueue also appends the library indices it
     * picks. Being static, it outlives a single service instance in the same process.
     */
    private static LinkedList<Integer> playedHistory = new LinkedList<>();
    /**
     * Queue positions whose files did not exist when openCurrentAndMaybeNext tried them;
     * getNextPosition gives these the highest play count so shuffle steers away from them.
     * openFile and openQueue clear it when a new queue starts.
     */
    private static LinkedList<Integer> skipHistory = new LinkedList<>();
    /**
     * Returned from onBind and onRebind; the binder holds the service only weakly.
     */
    private final IBinder binder = new ServiceBinder(this);
    /**
     * 播放列表
     */
    private final ArrayList<QueueItem> playlist = new ArrayList<>(100);
    /**
     * 是否绑定在其他Activity
     */
    private boolean bound = false;
    /**
     * 是否正在播放
     */
    private boolean playing = false;
    /**
     * Set after playInternal has really started the player and cleared whenever
     * setPlayingState(false) runs. setPlayingState compares it with playing, so the second
     * setPlayingState(true, true) in playInternal still passes its change check and sends
     * playstatechanged even though playing was already set true earlier in the same call.
     */
    private boolean started = false;
    /**
     * 通知模式
     * 0: Mode_Hide
     * 1: Mode_StartForeground
     * 2: Mode_Notify
     */
    private int notifyMode = 2;
    /**
     * 通知的开始时间
     */
    private long notifyTime = 0L;
    /**
     * 判断媒体是否准备好了
     */
    private boolean mediaReady = true;
    private ContentObserver mediaObserver;
    /**
     * True when a transient focus loss paused a playing track. A later focus gain resumes playback
     * only in that case; user pauses set it false. onUnbind and stopIfIdle treat it like playing,
     * so the service stays up while waiting to regain focus.
     */
    private boolean pausedByFocus = false;
    private boolean playingFlag = false;
    /**
     * Index of the current track in playlist, or -1 when there is none; removals, moves and
     * inserts shift it to keep it on the same item where possible.
     */
    private int position = -1;
    /**
     * Queue index the next player will be prepared for, -1 for none. prepareNextTrack reads it
     * when its delayed message runs, so a value written before then is the one that takes effect.
     */
    private int nextPosition = -1;
    /**
     * Counts failed opens in openCurrentAndMaybeNext; after 30 it stops trying other tracks. A
     * successful openFile resets it to 0, and restorePosition sets it to 30 so a restored track
     * that fails is not replaced by a neighbour.
     */
    private int retryCount = 0;
    /**
     * Incremented on each ACTION_MEDIA_MOUNTED broadcast and reported through the binder.
     */
    private int mountCount = 0;
    /**
     * 0 plays the queue in order, 1 picks queue entries by least play count, 2 fills the queue
     * with random tracks from the whole library; see getNextPosition.
     */
    private int shuffleMode = 0;
    /**
     * 0 stops after the last queue entry, 1 repeats the current track, 2 wraps back to the first
     * entry; getRepeatState maps them to LOOP_NONE, LOOP_ONE and LOOP_ALL.
     */
    private int repeatMode = 0;
    /**
     * The latest start id from onStartCommand, passed to stopSelf(int), which the platform ignores
     * if a newer start request has arrived since.
     */
    private int lastStartId = -1;
    /**
     * 休眠时的时间
     */
    private long sleepTimerEnd = -1L;
    /**
     * Track id whose end is the sleep deadline; -1 means a fixed-time timer or no timer at all.
     */
    private long sleepTimerSong = -1L;
    /**
     * Lets restorePosition try a failed metadata lookup once more, three seconds later through
     * message 111; each media mount resets it.
     */
    private boolean restoreRetried = false;
    /**
     * A separate monitor for clients, so sending messages to clients does not wait on the service
     * lock used by queue edits.
     */
    private byte[] clientsLock = new byte[0];
    private ArrayList<Messenger> clients;
    /**
     * Ids of music files in external storage, loaded by makeAutoShuffleList; auto-shuffle picks
     * indices into this array.
     */
    private long[] allSongIds = null;
    /**
     * Total listening time in whole seconds, persisted under played_time.
     */
    private long playedTime;
    /**
     * Wall-clock second of the last accrual into playedTime while playing, -1 while stopped.
     */
    private long lastTickSeconds;
    /**
     * Millisecond time at which playback last stopped; isInRecentPause measures five minutes from
     * here.
     */
    private long idleSince;
    /**
     * playerThread runs PlaybackHandler for player events; dbThread runs the handler whose
     * messages onMessage handles. Both are quit in onDestroy.
     */
    private HandlerThread playerThread;
    private PlaybackHandler playerHandler;
    private ServiceHandler<MusicService> dbHandler;
    private Handler mainHandler;
    /**
     * Built on a background executor in onCreate, so for a short time after creation it is null;
     * PlaybackHandler and notifyChange check for that before using it.
     */
    private MediaPlayerWrapper player;
    private MediaSessionCompat mediaSession;
    private NotificationManagerCompat notificationManager;
    private ComponentName mediaButtonReceiver;
    private PlaylistStore playlistStore;
    private MetaCache metaCache;
    private ArtCache artCache;
    /**
     * Audio session the equalizer was last attached to, -1 before the first attach; applyEqualizer
     * compares against it to avoid reattaching to the same session.
     */
    private int lastAudioSession = -1;
    /**
     * Set after the first startLegacyForeground call in onCreate and cleared at the end of
     * onStartCommand; while set, startLegacyForeground returns at once.
     */
    private boolean creating;
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * An in-process five-minute idle timer kept alongside the alarm; scheduleDelayedShutdown
     * replaces it and cancelShutdown drops it.
     */
    private a.b.b.b_2 shutdownTimer;
    private boolean shutdownScheduled;
    private AlarmManager alarmManager;
    private PendingIntent shutdownIntent;
    /**
     * Partial wake lock taken for up to 30 seconds when a track ends without a chained next
     * player, covering the gap until the next one starts.
     */
    private PowerManager.WakeLock wakeLock;
    private String currentPath;
    /**
     * Metadata of the current track, filled by updateCursor from the media store. The getters read
     * it and return null or -1 while it is absent.
     */
    private Song song;
    Equalizer equalizer;
    NotificationTarget coverTarget;
    /**
     * Direction in which openCurrentAndMaybeNext looks for another track when a file fails to
     * open; playPrevious sets it false and that open resets it to true.
     */
    private boolean forward = true;
    /**
     * Sends focus changes to the playback thread as FOCUS_CHANGE messages, so pauses, resumes and
     * fades run there in order with other player events.
     */
    private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            playerHandler.obtainMessage(PlaybackHandler.FOCUS_CHANGE, focusChange, 0)
                    .sendToTarget();
        }
    };
    private AudioManager audioManager;
    private HandlerThread dbThread;
    private BroadcastReceiver mediaMountReceiver = null;
    private SharedPreferences settings;
    private BroadcastReceiver headsetReceiver;
    private BroadcastReceiver noisyReceiver;
    /**
     * Id of the mounted external volume. saveQueue stores it with the queue, and reloadPlaylist
     * restores the queue only when the saved id matches the current card.
     */
    private int cardId;
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // With the screen off and music playing the lock-screen activity opens. Otherwise
                // message 8192 goes to registered clients, unless the pause is recent and a
                // notification is still shown.
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    if (isPlaying()) {
                        Intent locker = new Intent(MusicService.this,
                                LockScreenActivity.class);
                        locker.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(locker);
                    } else {
                        if (!isInRecentPause() || notifyTime == 0L) {
                            Message msg = Message.obtain(null, 8192);
                            forwardMessage(MusicService.this, msg);
                        }
                    }
                } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                    Log.e("MusicPlaybackService", "User Present");
                    KeyguardManager myKM = (KeyguardManager) MusicService.this
                            .getSystemService(Context.KEYGUARD_SERVICE);
                    if (myKM.isKeyguardSecure()) {
                        context.sendBroadcast(new Intent("music.technostore.mp3player.user_present"));
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    };

    /**
     * Runs broadcast commands through handleCommandIntent off the main thread; the task is added
     * to disposables so onDestroy can drop work still pending.
     */
    private final BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            disposables.add(BackgroundExecutor.execute(() -> handleCommandIntent(intent)));
        }
    };

    private Runnable notifyDelayTask = () -> notificationManager.cancel(1000);

    /**
     * Binder stub used by the app's screens. Calls that change the queue or the modes queue their
     * work on serviceThread and block on a CountDownLatch until it finishes, so the caller sees
     * the new state on return. The rest call the service directly on the binder thread or hand off
     * to BackgroundExecutor and return at once.
     */
    private static final class ServiceBinder extends MusicService2.MusicServiceStub {
        /**
         * Weak so that a binder a client keeps hold of does not keep a destroyed service alive.
         */
        private final WeakReference<MusicService> service;

        /**
         * Results of queued work are stored here because the lambdas cannot assign locals; each
         * call resets the field first, so a failed call returns the default.
         */
        int lastResult = 0;
        int lastRepeatState = 0;

        private ServiceBinder(final MusicService service) {
            this.service = new WeakReference<>(service);
        }

        /**
         * Opens a path on the service thread and waits. Both callbacks count the latch down, so an
         * exception in openFile releases the waiting caller as well.
         */
        @Override
        public void openFile(final String path) throws RemoteException {
            final CountDownLatch latch = new CountDownLatch(1);
            a.b.b_2.a(() -> service.get().openFile(path))
                    .b(serviceThread)
                    .a(() -> latch.countDown(), throwable -> {
                        latch.countDown();
                        ThrowableExtension.printStackTrace(throwable);
                    });
            try {
                // Waits with no timeout. An interrupt ends the wait early and the call returns
                // while the queued work may still be running.
                latch.await();
            } catch (InterruptedException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        /**
         * Goes through openQueue, with action passed as the start position: a negative value picks
         * a random start. The caller waits until the queue is open.
         */
        @Override
        public void enqueue(final long[] list, final int action, final long sourceId,
                            final int sourceType) throws RemoteException {
            final CountDownLatch latch = new CountDownLatch(1);
            a.b.b_2.a(() -> service.get().openQueue(list, action, sourceId, DeviceUtils.SourceType.fromValue(sourceType)))
                    .b(serviceThread)
                    .a(() -> latch.countDown(), throwable -> {
                        latch.countDown();
                        ThrowableExtension.printStackTrace(throwable);
                    });
            try {
                latch.await();
            } catch (InterruptedException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        /**
         * Stops playback on a background thread and returns without waiting.
         */
        @Override
        public void prepare2() throws RemoteException {
            BackgroundExecutor.execute(() -> service.get().stop());
        }

        @Override
        public void clearQueue() throws RemoteException {
            // The app's own pause button: as with the other user pauses, a focus gain won't undo it.
            service.get().pausedByFocus = false;
            service.get().pauseAsync();
        }

        /**
         * Starts playback asynchronously; the caller does not wait.
         */
        @Override
        public void resume() throws RemoteException {
            service.get().playAsync();

        }

        /**
         * Steps to the previous track in the background, passing the flag as playPrevious's forced
         * argument.
         */
        @Override
        public void setShuffle(boolean shuffle) throws RemoteException {
            BackgroundExecutor.execute(() -> service.get().playPrevious(shuffle));
        }

        /**
         * Skips to the next track in the background, forced, so repeat-one and the end of a
         * non-repeating queue still move on.
         */
        @Override
        public void reset() throws RemoteException {
            BackgroundExecutor.execute(() -> service.get().playNext(true));
        }

        /**
         * Inserts ids through enqueue, where position carries the action code: 2 or 4 insert after
         * the current track and 4 also plays the first of them, other values append. The caller
         * waits.
         */
        @Override
        public void setQueue(final long[] list, final int position, final long sourceId,
                             final int sourceType) throws RemoteException {
            final CountDownLatch latch = new CountDownLatch(1);
            a.b.b_2.a(() -> service.get().enqueue(list, position, sourceId, DeviceUtils.SourceType.fromValue(sourceType)))
                    .b(serviceThread)
                    .a(() -> latch.countDown(), throwable -> {
                        latch.countDown();
                        ThrowableExtension.printStackTrace(throwable);
                    });
            try {
                latch.await();
            } catch (InterruptedException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        /**
         * Runs on the binder thread under the service lock rather than on serviceThread.
         */
        @Override
        public void moveQueueItem(final int from, final int to) throws RemoteException {
            service.get().moveQueueItem(from, to);
        }

        /**
         * Only schedules a refresh broadcast; the queue itself is not touched.
         */
        @Override
        public void shuffleQueue() throws RemoteException {
            service.get().refresh();
        }

        /**
         * Schedules the playlistchanged broadcast.
         */
        @Override
        public void saveState() throws RemoteException {
            service.get().notifyPlaylistChanged();
        }

        /**
         * Reports whether playback is on.
         */
        @Override
        public boolean isLooping() throws RemoteException {
            return service.get().isPlaying();
        }

        /**
         * Returns a copy of the queue ids taken under the service lock.
         */
        @Override
        public long[] getQueueIds() throws RemoteException {
            return service.get().getQueueIds();
        }

        /**
         * Queue id at the index, -1 when out of range.
         */
        @Override
        public long getTrackIdAt(final int position) throws RemoteException {
            return service.get().getQueueIdAt(position);
        }

        /**
         * Returns the number of queue entries.
         */
        @Override
        public int getNowPlayingIndex() throws RemoteException {
            return service.get().getQueueSize();
        }

        /**
         * Entry of playedHistory at the index, -1 when out of range.
         */
        @Override
        public int getPlayCountAt(final int index) throws RemoteException {
            return service.get().getHistoryItem(index);
        }

        /**
         * Number of entries in playedHistory.
         */
        @Override
        public int getSessionCount() throws RemoteException {
            return service.get().getHistorySize();
        }

        /**
         * Returns playedHistory copied into an int array.
         */
        @Override
        public int[] getCachedIndices() throws RemoteException {
            return service.get().getHistoryArray();
        }

        /**
         * Duration of the current track in ms, 0 when no track is prepared.
         */
        @Override
        public long getCurrentTime() throws RemoteException {
            return service.get().getDurationMs();
        }

        /**
         * Current playback position in ms, 0 when no track is prepared.
         */
        @Override
        public long getLastPosition() throws RemoteException {
            return service.get().getPositionMs();
        }

        /**
         * Seeks to an absolute time clamped into the track and returns it, or -1 when no track is
         * prepared.
         */
        @Override
        public long getTimeAt(final long time) throws RemoteException {
            return service.get().seekTo(time);
        }

        /**
         * Seeks by a relative amount in the background; seekBy moves into the neighbouring track
         * when the result falls outside the current one.
         */
        @Override
        public void setSleepTimer(final long time) throws RemoteException {
            BackgroundExecutor.execute(() -> service.get().seekBy(time));
        }

        /**
         * Returns the current track id, -1 without a track.
         */
        @Override
        public long getDurationMillis() throws RemoteException {
            return service.get().getCurrentTrackId();
        }

        /**
         * Current queue item, or null while the player is not prepared.
         */
        @Override
        public QueueItem getCurrentSongInfo() throws RemoteException {
            return service.get().getCurrentQueueItem();
        }

        /**
         * Queue item at the index, or null when out of range or while the player is not prepared.
         */
        @Override
        public QueueItem getSongInfoAt(final int currentIndex) throws RemoteException {
            return service.get().getQueueItem(currentIndex);
        }


        /**
         * Id at nextPosition, -1 when unset or the player is not prepared.
         */
        @Override
        public long getElapsedTime() throws RemoteException {
            return service.get().getNextSongId();
        }

        /**
         * Id at the previous position, found without removing anything from the shuffle history.
         */
        @Override
        public long getStartTime() throws RemoteException {
            return service.get().getUpcomingSongId();
        }

        /**
         * Returns the current artist id.
         */
        @Override
        public long getEndTime() throws RemoteException {
            return service.get().getCurrentArtistId();
        }

        /**
         * Returns the current album id.
         */
        @Override
        public long getTotalTime() throws RemoteException {
            return service.get().getCurrentAlbumId();
        }

        @Override
        public void setRepeatFlag(boolean flag) throws RemoteException {

        }

        /**
         * Returns the current artist name.
         */
        @Override
        public String getTitle() throws RemoteException {
            return service.get().getCurrentArtist();
        }

        /**
         * Returns the current title.
         */
        @Override
        public String getArtist() throws RemoteException {
            return service.get().getCurrentTitle();
        }

        @Override
        public String getAlbum() throws RemoteException {
            return service.get().getCurrentAlbum();
        }

        /**
         * Returns the file path of the current track.
         */
        @Override
        public String getPath2() throws RemoteException {
            return service.get().getCurrentPath();
        }

        /**
         * getCurrentSong refreshes the song's duration from the player before returning it.
         */
        @Override
        public Song getCurrentSong() throws RemoteException {
            return service.get().getCurrentSong();
        }

        @Override
        public int getVolume() throws RemoteException {
            return 0;
        }

        /**
         * Returns the current queue position.
         */
        @Override
        public int getFavoriteCount() throws RemoteException {
            return service.get().getPosition();
        }

        /**
         * Jumps to a queue index and starts it, waiting until the switch is done.
         */
        @Override
        public void setQueuePosition(final int index) throws RemoteException {
            final CountDownLatch latch = new CountDownLatch(1);
            a.b.b_2.a(() -> service.get().playAt(index))
                    .b(serviceThread)
                    .a(() -> latch.countDown(), throwable -> {
                        latch.countDown();
                        ThrowableExtension.printStackTrace(throwable);
                    });
            try {
                latch.await();
            } catch (InterruptedException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        @Override
        public int getRepeatMode() throws RemoteException {
            return 0;
        }

        @Override
        public int getShuffleMode() throws RemoteException {
            return 0;
        }

        /**
         * Returns shuffleMode (0, 1 or 2).
         */
        @Override
        public int getShuffleModeIndex() throws RemoteException {
            return service.get().getShuffleMode();
        }

        /**
         * Sets shuffleMode to the given value on the service thread and waits; mode 2 replaces the
         * queue with random library tracks.
         */
        @Override
        public void setSpeed(final int percent) throws RemoteException {
            final CountDownLatch latch = new CountDownLatch(1);
            a.b.b_2.a(() -> service.get().setShuffleMode(percent))
                    .b(serviceThread)
                    .a(() -> latch.countDown(), throwable -> {
                        latch.countDown();
                        ThrowableExtension.printStackTrace(throwable);
                    });
            try {
                latch.await();
            } catch (InterruptedException e) {
                ThrowableExtension.printStackTrace(e);
            }

        }

        /**
         * Returns repeatMode (0, 1 or 2).
         */
        @Override
        public int getAudioSessionId() throws RemoteException {
            return service.get().getRepeatMode();
        }

        /**
         * Sets repeatMode on the service thread and waits.
         */
        @Override
        public void setEqualizerBand(final int band) throws RemoteException {
            final CountDownLatch latch = new CountDownLatch(1);
            a.b.b_2.a(() -> service.get().setRepeatMode(band))
                    .b(serviceThread)
                    .a(() -> latch.countDown(), throwable -> {
                        latch.countDown();
                        ThrowableExtension.printStackTrace(throwable);
                    });
            try {
                latch.await();
            } catch (InterruptedException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        @Override
        public void setEqualizerPreset(int preset) throws RemoteException {

        }

        @Override
        public void setEqualizerGain(int band, int gain) throws RemoteException {

        }

        @Override
        public int getQueueSizeValue() throws RemoteException {
            return 0;
        }

        @Override
        public int getSeekPosition() throws RemoteException {
            return 0;
        }

        @Override
        public int getPlaylistId() throws RemoteException {
            return 0;
        }

        @Override
        public int getAlbumId() throws RemoteException {
            return 0;
        }

        @Override
        public int getArtistId() throws RemoteException {
            return -1;
        }

        @Override
        public void setVolumeLevel(int level) throws RemoteException {

        }

        @Override
        public void setMute(boolean mute) throws RemoteException {

        }

        @Override
        public int getRatingAt(int i) throws RemoteException {
            return 0;
        }

        @Override
        public String getTitleAt(int i) throws RemoteException {
            return "";
        }

        @Override
        public void setCrossfade(int i) throws RemoteException {

        }

        @Override
        public void setFavorite(int position) throws RemoteException {

        }

        /**
         * Removes queue entries index0 through index1 inclusive on the service thread and returns
         * how many were removed, 0 when the work fails.
         */
        @Override
        public int compareItems(final int index0, final int index1) throws RemoteException {
            final CountDownLatch latch = new CountDownLatch(1);
            lastResult = 0;
            u.b(() -> service.get().removeRange(index0, index1))
                    .b(serviceThread)
                    .a((Integer value) -> {
                        lastResult = value;
                        latch.countDown();
                    }, throwable -> {
                        ThrowableExtension.printStackTrace(throwable);
                        latch.countDown();
                    });
            try {
                latch.await();
            } catch (InterruptedException e) {
                ThrowableExtension.printStackTrace(e);
            }
            return lastResult;
        }

        /**
         * Removes the queue entries holding this track id and returns the count, 0 on failure.
         */
        @Override
        public int indexOfTrack(final long id) throws RemoteException {
            final CountDownLatch latch = new CountDownLatch(1);
            lastResult = 0;
            u.b(() -> service.get().removeSongById(id))
                    .b(serviceThread)
                    .a((Integer value) -> {
                        lastResult = value;
                        latch.countDown();
                    }, throwable -> {
                        ThrowableExtension.printStackTrace(throwable);
                        latch.countDown();
                    });
            try {
                latch.await();
            } catch (InterruptedException e) {
                ThrowableExtension.printStackTrace(e);
            }
            return lastResult;
        }

        /**
         * Removes the entry at the index given as the second argument, provided it still holds id;
         * returns false when it does not.
         */
        @Override
        public boolean removeFromQueue(final long id, final int sourceType) throws RemoteException {
            return service.get().removeSongAt(id, sourceType);
        }

        /**
         * Returns how many media mounts were seen.
         */
        @Override
        public int getQueueSize() throws RemoteException {
            return service.get().getMountCount();
        }

        /**
         * Returns the player's audio session id.
         */
        @Override
        public int getPosition() throws RemoteException {
            return service.get().getAudioSessionId();
        }

        @Override
        public int getBufferPercent() throws RemoteException {
            return MusicPlayerConstants.getBufferPercent();
        }

        @Override
        public int getState() throws RemoteException {
            return MusicPlayerConstants.getState();
        }

        @Override
        public boolean isPlaying() throws RemoteException {
            return service.get().playingFlag;
        }

        /**
         * Sets the sleep timer: a positive value ends playback that many ms from now, a negative
         * value ends it with the current track, and zero clears it.
         */
        @Override
        public void removeTrack(final long id) throws RemoteException {
            service.get().setSleepTimer(id);
        }

        /**
         * Milliseconds left on the sleep timer; negative when no timer is set.
         */
        @Override
        public long getTrackId() throws RemoteException {
            return service.get().getSleepRemaining();
        }

        /**
         * Registered messengers receive the messages sent by broadcastMessage.
         */
        @Override
        public void registerCallback(final Messenger messenger) throws RemoteException {
            service.get().addClient(messenger);
        }

        @Override
        public void unregisterCallback(final Messenger messenger) throws
                RemoteException {
            service.get().removeClient(messenger);
        }

        /**
         * Total listening seconds, brought up to date first.
         */
        @Override
        public long getSleepTimer() throws RemoteException {
            return service.get().getPlayedTime();
        }

        /**
         * Turns the media session on or off directly.
         */
        @Override
        public void setScrobbling(final boolean enabled) throws RemoteException {
            service.get().setMediaSessionActive(enabled);
        }

        /**
         * Re-reads the current track's metadata from the media store without touching playback.
         */
        @Override
        public void play() throws RemoteException {
            service.get().reloadCurrentSong();
        }

        /**
         * This and the next four calls forward straight to the Equalizer object on the binder
         * thread.
         */
        @Override
        public void stopEqualizer() throws RemoteException {
            service.get().equalizerStopEffect();
        }

        @Override
        public void stop() throws RemoteException {
            service.get().equalizerStop();
        }

        @Override
        public void next() throws RemoteException {
            service.get().equalizerNext();
        }

        @Override
        public void previous() throws RemoteException {
            service.get().equalizerPrevious();
        }

        @Override
        public void rewind() throws RemoteException {
            service.get().equalizerRewind();
        }

        /**
         * Advances to the next combined repeat and shuffle state and waits.
         */
        @Override
        public void fastForward() throws RemoteException {
            final CountDownLatch latch = new CountDownLatch(1);
            a.b.b_2.a(() -> service.get().toggleRepeatState())
                    .b(serviceThread)
                    .a(() -> latch.countDown(), throwable -> {
                        ThrowableExtension.printStackTrace(throwable);
                        latch.countDown();
                    });
            try {
                latch.await();
            } catch (InterruptedException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        /**
         * Applies a combined state by its ordinal. The array lookup runs inside the queued work,
         * so an ordinal outside RepeatMode throws there and ends in the error callback, which
         * releases the latch.
         */
        @Override
        public void setRepeat(final int repeatMode) throws RemoteException {
            final CountDownLatch latch = new CountDownLatch(1);
            a.b.b_2.a(() -> service.get().setRepeatState(RepeatMode.values()[repeatMode]))
                    .b(serviceThread)
                    .a(() -> latch.countDown(), throwable -> {
                        ThrowableExtension.printStackTrace(throwable);
                        latch.countDown();
                    });
            try {
                latch.await();
            } catch (InterruptedException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        /**
         * Reads the combined state on the service thread. getRepeatState can itself change the
         * modes when auto-shuffle is on; LOOP_NONE is returned if the work fails.
         */
        @Override
        public int getError() throws RemoteException {
            final CountDownLatch latch = new CountDownLatch(1);
            lastRepeatState = RepeatMode.LOOP_NONE.ordinal();
            u.b(() -> service.get().getRepeatState())
                    .b(serviceThread)
                    .a((RepeatMode value) -> {
                        lastRepeatState = value.ordinal();
                        latch.countDown();
                    }, throwable -> {
                        ThrowableExtension.printStackTrace(throwable);
                        latch.countDown();
                    });
            try {
                latch.await();
            } catch (InterruptedException e) {
                ThrowableExtension.printStackTrace(e);
            }
            return lastRepeatState;
        }

        /**
         * Builds the track notification on the handler thread and makes the service foreground
         * with it, provided a song is loaded.
         */
        @Override
        public void releaseResources() throws RemoteException {
            service.get().showForegroundNotification();
        }
    }

    /**
     * Random index source that keeps a record of its recent picks in a list and a matching set.
     */
    private static final class ShuffleSelector {
        private final LinkedList<Integer> recent = new LinkedList<>();
        private final TreeSet<Integer> recentSet = new TreeSet<>();
        private final Random random = new Random();
        private int lastPick;

        public ShuffleSelector() {
        }

        /**
         * Draws in [0, maxValue), so maxValue must be positive, as Random.nextInt requires. The
         * pick is recorded in the list and the set before trimming.
         */
        public int pick(final int maxValue) {
            int next;
            do {
                next = random.nextInt(maxValue);
            } while (next == lastPick && maxValue > 1 && !recentSet.contains(next));
            lastPick = next;
            recent.add(lastPick);
            recentSet.add(lastPick);
            trimRecent();
            return next;
        }

        /**
         * Once the list reaches 1000 picks, the oldest 500 are removed from it and from the set.
         */
        private void trimRecent() {
            if (recent.isEmpty() || recent.size() < 1000) {
                return;
            }
            final int trimCount = Math.max(1, 500);
            for (int i = 0; i < trimCount; i++) {
                int val = recent.removeFirst();
                recentSet.remove(val);
            }
        }
    }

    /**
     * Watches the internal and external audio tables and turns a burst of changes into one
     * refresh.
     */
    private class MediaChangeObserver extends ContentObserver implements Runnable {

        private Handler handler;

        public MediaChangeObserver(final Handler handler) {
            super(handler);
            this.handler = handler;
        }

        @Override
        public void onChange(final boolean selfChange) {
            // if a change is detected, remove any scheduled callback
            // then post a new one. This is intended to prevent excessive
            // refreshes
            handler.removeCallbacks(this);
            // Ten changes 100 ms apart reschedule the task ten times, so one refresh runs 500 ms
            // after the last change.
            handler.postDelayed(this, 500L);
        }

        @Override
        public void run() {
            Log.e("ELEVEN", "calling refresh!");
            // refresh only schedules a refresh broadcast.
            MusicService.this.refresh();
        }
    }

    /**
     * Id and title saved when the player server died, carried in message 4 so the handler can
     * report and drop that track.
     */
    private static final class TrackInfo {
        public long id;
        public String title;

        public TrackInfo(final long id, final String title) {
            this.id = id;
            this.title = title;
        }
    }

    /**
     * Holds a main player and a prepared next player linked through setNextMediaPlayer, so the
     * next track starts without a gap. Each can be the platform player or the IJK player: a file
     * that fails on one is tried on the other, and paths that failed during platform playback are
     * remembered so open goes straight to IJK until a track completes.
     */
    private static final class MediaPlayerWrapper implements IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener {

        private final WeakReference<MusicService> serviceRef;
        /**
         * Path of the prepared next player, null when none is linked.
         */
        private String currentPath;
        private IMediaPlayer mainPlayer;
        /**
         * True once the main player has prepared; the service checks it through isInitialized
         * before touching the player.
         */
        private boolean prepared = false;
        /**
         * Written by the prepare callbacks and read after the wait in prepare.
         */
        private boolean readyFlag = false;
        private Handler playerHandler;
        /**
         * True while open is preparing; for IJK, getDuration and getPosition return 0 during that
         * time. Volatile because those reads come from other threads.
         */
        private volatile boolean seeking = false;
        private IMediaPlayer nextPlayer;
        /**
         * True once nextPlayer is prepared and linked; playNextTrack waits for it.
         */
        private boolean nextReady = false;
        private String requestedPath;
        /**
         * Paths whose platform playback raised an error; onCompletion empties it.
         */
        private List<String> failedPaths = new ArrayList<>();

        public MediaPlayerWrapper(final MusicService service) {
            serviceRef = new WeakReference<>(service);
            // The first main player is a platform player.
            mainPlayer = createPlayer(false, service);
        }

        /**
         * Partial wake mode keeps the CPU running while this player plays with the screen off.
         */
        private IMediaPlayer createPlayer(boolean useIJK, MusicService service) {
            IMediaPlayer player;
            if (useIJK) {
                player = new IjkMediaPlayer();
            } else {
                player = new AndroidMediaPlayer();
            }
            player.setWakeMode(service, PowerManager.PARTIAL_WAKE_LOCK);
            return player;
        }

        private boolean isFailedPath(String path) {
            return failedPaths.contains(path);
        }

        /**
         * Opens with IJK at once if this path failed on the platform player before.
         */
        public void open(final String path) {
            open(path, isFailedPath(path));
        }

        public void open(final String path, boolean forceIJK) {
            try {
                seeking = true;
                requestedPath = path;
                // Unless IJK is forced, an IJK main player is swapped for a platform one, so an
                // open tries the platform player first.
                if (!forceIJK && mainPlayer instanceof IjkMediaPlayer) {
                    mainPlayer.release();
                    mainPlayer = createPlayer(false, serviceRef.get());
                }
                // prepare blocks for up to 1.5 s while the file is prepared.
                prepared = prepare(mainPlayer, path);
                seeking = false;
                if (prepared) {
                    // Drops any old next player; the service prepares a new one later through
                    // prepareNextTrack.
                    prepareNext(null);
                } else if (!forceIJK && mainPlayer instanceof AndroidMediaPlayer) {
                    //重新用IJK 播放
                    mainPlayer.release();
                    // The recursive call passes forceIJK true, so it takes neither the swap nor
                    // this branch and cannot recurse again.
                    mainPlayer = createPlayer(true, serviceRef.get());
                    open(requestedPath, true);
                }
            } catch (IllegalStateException e) {
                logger.log(e, true);
                ThrowableExtension.printStackTrace(e);
            }
        }

        /**
         * Resets the player, sets the source and waits up to 1500 ms for the prepared or error
         * callback, returning whether it prepared. On the platform player, ape, ac3, wma and mp2
         * files return false straight away, so callers move on to IJK.
         */
        private boolean prepare(IMediaPlayer player, final String path) {
            try {
                player.reset();
                // IJK is told not to start by itself once prepared, since starting is left to the
                // service, and its mediacodec option is turned on.
                if (player instanceof IjkMediaPlayer) {
                    ((IjkMediaPlayer) player).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0L);
                    ((IjkMediaPlayer) player).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1L);
                    logger.log("prepare(IJK):" + path);
                } else {
                    logger.log("prepare(MediaPlayer):" + path);
                    String ext = FileExtensions.getExtension(path);
                    if ("ape".equalsIgnoreCase(ext)
                            || "ac3".equalsIgnoreCase(ext)
                            || "wma".equalsIgnoreCase(ext)
                            || "mp2".equalsIgnoreCase(ext)
                            ) {
                        return false;
                    }
                }

                // Reset before prepareAsync so a true left from an earlier prepare cannot be
                // mistaken for this one.
                readyFlag = false;
                CountDownLatch latch = new CountDownLatch(1);
                player.setOnPreparedListener((mp) -> {
                    logger.log("music prepared:" + path);
                    readyFlag = true;
                    latch.countDown();
                });
                if (path.startsWith("content://")) {
                    player.setDataSource(serviceRef.get(), Uri.parse(path));
                } else {
                    player.setDataSource(path);
                }
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // Returning true marks the error as handled by this listener.
                player.setOnErrorListener((mp, what, extra) -> {
                    if (serviceRef != null) {
                        Analytics2.logEvent(serviceRef.get(), "Prepare失败", what + "/" + extra);
                    }
                    logger.log("music prepare failed:" + path + ",reason:" + what + "/" + extra);
                    readyFlag = false;
                    latch.countDown();
                    return true;
                });
                player.prepareAsync();
                // await returns false on timeout. readyFlag is then normally still false, so the
                // method reports failure unless the prepared callback lands before the flag is
                // read below.
                boolean timeOut = latch.await(1500L, TimeUnit.MILLISECONDS);
                if (!timeOut && serviceRef != null) {
                    logger.log("music prepare failed:" + path + ",reason:" + "Prepare超过1500ms");
                    Analytics2.logEvent(serviceRef.get(), "Prepare失败", "Prepare超过1500ms");
                }
            } catch (final IOException ex) {
                logPrepareError(ex, path);
                return false;
            } catch (final IllegalArgumentException ex) {
                logPrepareError(ex, path);
                return false;
            } catch (Throwable e) {
                logPrepareError(e, path);
                return false;
            }

            // Prepare-time listeners are replaced by the wrapper's completion and error handlers
            // only when the wait ended without an exception.
            player.setOnPreparedListener(null);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);

            return readyFlag;
        }

        /**
         * Logs the exception's simple class name and message next to the path and sends the same
         * text as an analytics event.
         */
        private void logPrepareError(Throwable ex, String path) {
            ThrowableExtension.printStackTrace(ex);
            if (serviceRef != null) {
                StringBuilder sb = new StringBuilder("music prepare failed:" + path + ",reason:");
                StringBuilder eb = new StringBuilder(ex.getClass().getSimpleName());
                String errorMsg = ex.getMessage();
                if (!TextUtils.isEmpty(errorMsg)) {
                    eb.append(" ").append(errorMsg);
                }
                sb.append(eb.toString());
                logger.log(sb.toString());
                Analytics2.logEvent(serviceRef.get(), "Prepare失败", eb.toString());
            }
        }

        /**
         * prepareNext(null) clears the chain without preparing anything.
         */
        public void prepareNext(final String path) {
            prepareNext(path, false);
        }

        /**
         * Unlinks and releases the old next player, then, for a non-null path, prepares a new one
         * on the main player's audio session. If that fails it tries the other player type once,
         * and on success links it with setNextMediaPlayer.
         */
        public void prepareNext(final String path, boolean forceIJK) {
            currentPath = null;
            if (mainPlayer == null) {
                return;
            }
            try {
                // Unlinking first ensures the main player never points at a player about to be
                // released.
                mainPlayer.setNextMediaPlayer(null);
            } catch (final IllegalArgumentException e) {
                Log.i("MusicPlaybackService", "Next media player is current one, continuing");
            } catch (final IllegalStateException e) {
                // A main player in the wrong state cannot take a next player, so nothing is
                // prepared.
                Log.d("MusicPlaybackService", "Media player not initialized!");
                return;
            }
            if (nextPlayer != null) {
                nextPlayer.release();
                nextPlayer = null;
            }

            boolean success = false;
            nextReady = false;
            // A null path leaves the chain empty, with nextReady false.
            if (path == null) {
                return;
            }

            nextPlayer = createPlayer(forceIJK, serviceRef.get());
            // Sharing the main player's session keeps equalizer effects on the new player after
            // the switch.
            nextPlayer.setAudioSessionId(getAudioSessionId());

            try {
                success = prepare(nextPlayer, path);
                if (!success) {
                    if (nextPlayer instanceof AndroidMediaPlayer) {
                        //重新用IJK 播放
                        nextPlayer.release();
                        nextPlayer = createPlayer(true, serviceRef.get());
                        nextPlayer.setAudioSessionId(getAudioSessionId());
                        success = prepare(nextPlayer, path);
                    } else if (nextPlayer instanceof IjkMediaPlayer) {
                        //重新用MediaPlayer 播放
                        nextPlayer.release();
                        nextPlayer = createPlayer(false, serviceRef.get());
                        nextPlayer.setAudioSessionId(getAudioSessionId());
                        success = prepare(nextPlayer, path);
                    }
                    if (!success) {
                        if (nextPlayer != null) {
                            nextPlayer.release();
                            nextPlayer = null;
                        }
                        return;
                    }
                }
                currentPath = path;
                // From here the platform chains playback into nextPlayer when the main player
                // finishes.
                mainPlayer.setNextMediaPlayer(nextPlayer);
                nextReady = true;
            } catch (IllegalStateException | IllegalArgumentException ex) {
                ThrowableExtension.printStackTrace(ex);
            }
        }

        public void setHandler(final Handler handler) {
            playerHandler = handler;
        }

        public boolean isInitialized() {
            return prepared;
        }

        /**
         * Exceptions from start are logged and swallowed, so callers cannot tell a failed start
         * from a successful one.
         */
        public void start() {
            try {
                mainPlayer.start();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        /**
         * reset returns the player to idle, and prepared false makes the service treat it as empty
         * until the next open.
         */
        public void stop() {
            if (mainPlayer != null) {
                mainPlayer.reset();
            }
            prepared = false;
        }

        /**
         * Stops and releases both players; the wrapper needs open again, with a new main player,
         * before it can play.
         */
        public void release() {
            if (mainPlayer != null) {
                if (mainPlayer.isPlaying()) {
                    mainPlayer.stop();
                }
                mainPlayer.release();
            }
            if (nextPlayer != null) {
                nextPlayer.release();
                nextPlayer = null;
            }
            prepared = false;
        }

        public void pause() {
            if (mainPlayer == null) {
                return;
            }
            try {
                if (mainPlayer.isPlaying()) {
                    mainPlayer.pause();
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        /**
         * Returns 0 without a player, while an IJK player is mid-prepare, or when the call throws.
         */
        public long getDuration() {
            if (mainPlayer == null) {
                return 0L;
            }
            long duration = 0L;
            try {
                if (mainPlayer instanceof IjkMediaPlayer && seeking) {
                    duration = 0L;
                } else {
                    duration = mainPlayer.getDuration();
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            return duration;
        }

        /**
         * Same rules as getDuration: 0 without a player, during an IJK prepare, or on an
         * exception.
         */
        public long getPosition() {
            if (mainPlayer == null) {
                return 0L;
            }
            long position = 0L;
            try {
                if (mainPlayer instanceof IjkMediaPlayer && seeking) {
                     position = 0L;
                } else {
                     position = mainPlayer.getCurrentPosition();
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            return position;
        }

        /**
         * Returns the requested time, not the player's resulting position.
         */
        public long seek(final long whereto) {
            if (mainPlayer == null) {
                return whereto;
            }
            try {
                mainPlayer.seekTo((int) whereto);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            return whereto;
        }

        /**
         * Sets both channels to the same level.
         */
        public void setVolume(float vol) {
            Log.e("MusicPlaybackService", "change volume:" + vol);
            if (mainPlayer == null) {
                return;
            }
            try {
                mainPlayer.setVolume(vol, vol);
            } catch (IllegalStateException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        /**
         * Returns 0 without a player or when the call throws.
         */
        public int getAudioSessionId() {
            if (mainPlayer == null) {
                return 0;
            }

            int sessionId = 0;
            try {
                sessionId = mainPlayer.getAudioSessionId();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            return sessionId;
        }

        /**
         * Errors on the platform player switch to IJK on a background thread and reopen the
         * current track, resuming if it was playing. IJK errors are reported; a server-died error
         * rebuilds a platform player and sends message 4 two seconds later, while other IJK errors
         * return false.
         */
        @Override
        public boolean onError(IMediaPlayer mp, final int what, final int extra) {
            logger.log("Music Server Error what: " + what + " extra:" + "(" + (mp instanceof IjkMediaPlayer ? "IJK" : "MP") + ")");
            final MusicService service = serviceRef.get();
            if (service == null) {
                return false;
            }

            if (!(mp instanceof IjkMediaPlayer)) { //通过 MediaPlayer 播放出错时，用IJK 重试
                service.disposables.add(BackgroundExecutor.execute(() -> {
                    logger.log("play error with MediaPlayer, try with IJKPlayer");
                    // Recording the path makes later opens of it go to IJK directly, until a track
                    // completes.
                    failedPaths.add(mainPlayer.getDataSource());
                    prepared = false;
                    if (mainPlayer != null) {
                        mainPlayer.release();
                        mainPlayer = null;
                    }
                    mainPlayer = createPlayer(true, service);
                    // openCurrentAndNext reopens the queue's current position, and open uses IJK
                    // for the path just recorded.
                    service.openCurrentAndNext();
                    if (service.isPlaying()) {
                        service.play();
                    }
                }));
                return true;
            }

            Analytics2.logError(service, "Local播放出错", "播放异常");
            Analytics2.logEvent(service, "播放出错", (mp instanceof IjkMediaPlayer ? "IJK" : "MP") + what + "/" + extra, true);

            if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                // The track is captured before the player is released, so the delayed message
                // names the track that failed.
                final TrackInfo info = new TrackInfo(service.getCurrentTrackId(), service
                        .getCurrentTitle());
                prepared = false;
                if (mainPlayer != null) {
                    mainPlayer.release();
                    mainPlayer = null;
                }
                service.disposables.add(BackgroundExecutor.execute(() -> {
                    mainPlayer = createPlayer(false, service);
                    final Message msg = playerHandler.obtainMessage(4, info);
                    // The two-second delay gives the new player time before message 4 decides
                    // between dropping the track and reopening it.
                    playerHandler.sendMessageDelayed(msg, 2000L);
                }));
                return true;
            }
            return false;
        }

        @Override
        public void onCompletion(IMediaPlayer mp) {
            logger.log("Play complete");
            // A completed track empties the failure list, so those paths get another platform
            // attempt later.
            failedPaths.clear();
            // With a chained next player the platform has moved on already, so the old main player
            // is released on a background thread and the wrapper adopts the next one.
            if (mp == mainPlayer && nextPlayer != null) {
                logger.log("Play next song");
                BackgroundExecutor.execute(() -> {
                    // forceIJK is false only when both players are platform players; playNextTrack
                    // uses it to decide whether a next player that is not playing gets logged.
                    boolean forceIJK = true; //在播放下一首时，保持同样的播放方式。如果之前是MP切换过来，则使用IJK
                    if (mainPlayer instanceof AndroidMediaPlayer && nextPlayer instanceof AndroidMediaPlayer) {
                        forceIJK = false;
                    }
                    if (mainPlayer != null) {
                        mainPlayer.release();
                        mainPlayer = null;
                    }
                    playNextTrack(forceIJK);
                });
            } else {
                logger.log("track end");
                // A 30-second timeout bounds the wake lock; the RELEASE_WAKELOCK queued behind
                // TRACK_ENDED ends it once the handler has passed the track end on to a background
                // task.
                serviceRef.get().wakeLock.acquire(30000L);
                playerHandler.sendEmptyMessage(PlaybackHandler.TRACK_ENDED);
                playerHandler.sendEmptyMessage(PlaybackHandler.RELEASE_WAKELOCK);
            }
        }

        /**
         * Makes the prepared next player the main one, starts it if the chain did not, and tells
         * the service with TRACK_WENT_TO_NEXT.
         */
        private void playNextTrack(boolean forceIJK) {
            try {
                if (nextPlayer != null) {
                    if (!nextReady) {
                        logger.log("Next player is not ready, try again 1 seconds later");
                        // A next player not yet prepared is retried after one second on
                        // serviceThread instead of blocking this thread.
                        a.b.b_2.a(1L, TimeUnit.SECONDS)
                                .a(serviceThread)
                                .a(() -> playNextTrack(forceIJK), throwable -> ThrowableExtension.printStackTrace(throwable));
                        return;
                    }
                    // The new main player has a different audio session, so applyEqualizer below
                    // moves the effects to it.
                    mainPlayer = nextPlayer;
                    if (!forceIJK && !mainPlayer.isPlaying()) {
                        Analytics2.logEvent(serviceRef.get(), "播放暂停", "MediaPlayer续播出错");
                        logger.log("Media player failed to play next song");
                    }
                    if (serviceRef.get() != null) {
                        serviceRef.get().applyEqualizer();
                    }
                    try {
                        if (!mainPlayer.isPlaying()) {
                            // A chained player normally starts on its own; start is called in case
                            // it has not.
                            mainPlayer.start();
                        }
                    } catch (Exception ex) {
                        ThrowableExtension.printStackTrace(ex);
                        Analytics.log(ex);
                    }
                    currentPath = null;
                    nextPlayer = null;
                    nextReady = false;
                }
                // Sent even when there was no next player, so the service still moves its position
                // forward.
                playerHandler.sendEmptyMessage(PlaybackHandler.TRACK_WENT_TO_NEXT);
            } catch (Exception ex) {
                ThrowableExtension.printStackTrace(ex);
            }
        }
    }

    /**
     * Runs on playerThread and handles player and focus events one at a time: volume fades, focus
     * changes, track end, chaining to the next track, the wake-lock release, and message 4 for a
     * dead player.
     */
    private static final class PlaybackHandler extends Handler {

        private static final int TRACK_WENT_TO_NEXT = 2;
        private static final int TRACK_ENDED = 1;
        private static final int RELEASE_WAKELOCK = 3;
        private static final int FOCUS_CHANGE = 5;
        private static final int FADE_DOWN = 6;
        private static final int FADE_UP = 7;
        /**
         * Fade level last given to the player; fades keep it between 0.2 and 1.0.
         */
        private float volume = 1.0f;
        private final WeakReference<MusicService> serviceRef;

        public PlaybackHandler(final MusicService service, final Looper looper) {
            super(looper);
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(final Message msg) {
            final MusicService service = serviceRef.get();
            // Every message is dropped while the service is gone or the player is missing, and
            // every one but 4 while it is not prepared. That includes focus changes and
            // RELEASE_WAKELOCK, so the 30-second timeout in onCompletion is what bounds the wake
            // lock in that case.
            if (service == null || service.player == null || (msg.what != 4 && !service.player.isInitialized())) {
                return;
            }

            switch (msg.what) {
                // Steps down 0.05 every 10 ms with a floor of 0.2; starting from 1.0 that is 16
                // steps, about 160 ms.
                case FADE_DOWN:
                    volume -= .05f;
                    if (volume > .2f) {
                        sendEmptyMessageDelayed(FADE_DOWN, 10L);
                    } else {
                        volume = .2f;
                    }
                    service.player.setVolume(volume);
                    break;
                // Steps up 0.01 every 10 ms to 1.0; starting from 0.2 that is 80 steps, about 800
                // ms.
                case FADE_UP:
                    volume += .01f;
                    if (volume < 1.0f) {
                        sendEmptyMessageDelayed(FADE_UP, 10L);
                    } else {
                        volume = 1.0f;
                    }
                    service.player.setVolume(volume);
                    break;
                case FOCUS_CHANGE:
                    switch (msg.arg1) {
                        // Regaining focus resumes from silence only if a transient loss caused the
                        // pause; otherwise a ducked level fades back up.
                        case AudioManager.AUDIOFOCUS_GAIN:
                            if (!service.isPlaying() && service.pausedByFocus) {
                                service.pausedByFocus = false;
                                volume = 0f;
                                service.player.setVolume(volume);
                                service.playAsync();
                            } else {
                                removeMessages(FADE_DOWN);
                                sendEmptyMessage(FADE_UP);
                            }
                            break;
                        // Ducking fades down instead of pausing, and stops any fade-up in
                        // progress.
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            removeMessages(FADE_UP);
                            sendEmptyMessage(FADE_DOWN);
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS:
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            if (msg.arg1 == AudioManager.AUDIOFOCUS_LOSS) {
                                Analytics2.logEvent(service, "AudioFocus丢失", "");
                            }
                            if (service.isPlaying()) {
                                // A transient loss while playing marks the pause as focus-driven;
                                // a permanent loss sets the flag false, so regaining focus does
                                // not resume.
                                service.pausedByFocus = msg.arg1 == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT;
                            }
                            service.pauseAsync();
                            break;
                        default:
                            break;
                    }
                    break;
                // Track ended with no chained next player: repeat-one restarts the same track,
                // otherwise playNext(false) follows repeat and shuffle rules and may stop at the
                // end.
                case TRACK_ENDED:
                    serviceRef.get().scrobble();
                    BackgroundExecutor.execute(() -> {
                        if (service.repeatMode == 1) {
                            service.seekTo(0L);
                            service.play();
                        } else {
                            service.playNext(false);
                        }
                    });
                    break;
                case TRACK_WENT_TO_NEXT:
                    BackgroundExecutor.execute(() -> {
                        // A sleep timer tied to the end of a repeating track stops playback here
                        // and clears the timer.
                        if (service.sleepTimerSong > 0L
                                && service.repeatMode == 1) {
                            service.stop();
                            service.sleepTimerSong = -1L;
                            service.sleepTimerEnd = -1L;
                        }

                        serviceRef.get().scrobble();
                        // position becomes the index the next player was prepared for, and a new
                        // next track is chosen from there.
                        service.moveTo(service.nextPosition);
                        service.setNextTrack();
                        if (service.position >= 0 && service.position < service.playlist.size()) {
                            // Loads metadata for the new current entry so the broadcast and
                            // notification show it.
                            service.updateCursorForId(service.playlist.get(service.position).id);
                        }
                        service.scheduleBroadcast("music.technostore.mp3player.metachanged");
                        service.scheduleNotificationUpdate();
                    });
                    break;
                // Releases the lock taken in onCompletion; it is not reference counted, so one
                // release is enough.
                case RELEASE_WAKELOCK:
                    service.wakeLock.release();
                    break;
                // Dead-player retry: while playing, the track is reported and removed from the
                // queue; otherwise the current entry is opened again.
                case 4:
                    final TrackInfo trackInfo = (TrackInfo) msg.obj;
                    BackgroundExecutor.execute(() -> {
                        if (service.isPlaying()) {
                            service.broadcastTrackError(trackInfo.title);
                            service.removeSongById(trackInfo.id);
                        } else {
                            service.openCurrentAndNext();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sends msg to the registered client messengers; broadcastMessage recycles it afterwards.
     */
    static void forwardMessage(MusicService service, Message msg) {
        service.broadcastMessage(msg);
    }

    /**
     * Binding cancels a pending idle stop.
     */
    @Override
    public IBinder onBind(final Intent intent) {
        cancelShutdown();
        bound = true;
        return binder;
    }

    /**
     * Saves the queue, then, when neither playing nor waiting to regain focus, stops now if the
     * queue is empty and no track end is pending, or else schedules the idle stop. Returning true
     * has the platform call onRebind on the next bind.
     */
    @Override
    public boolean onUnbind(final Intent intent) {
        bound = false;

        BackgroundExecutor.execute(() -> saveQueue(true));
        if (!playing && !pausedByFocus) {
            if (playlist.size() > 0 || playerHandler.hasMessages(PlaybackHandler.TRACK_ENDED)) {
                scheduleDelayedShutdown();
                return true;
            }
            stopServiceNow();
        }
        return true;
    }

    @Override
    public void onRebind(final Intent intent) {
        cancelShutdown();
        bound = true;
    }

    /**
     * Creates the two handler threads first, because the receivers, the observer and the shutdown
     * code post to their handlers. Player creation, queue reload and receiver registration then
     * run on background tasks.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Analytics.log("Music service onCreate");
        mainHandler = new Handler(Looper.getMainLooper());
        playerThread = new HandlerThread("MusicPlayerHandler", Process.THREAD_PRIORITY_BACKGROUND);
        playerThread.start();
        dbThread = new HandlerThread("MusicPlayerDbPlayHandler", Process.THREAD_PRIORITY_BACKGROUND);
        dbThread.start();
        playerHandler = new PlaybackHandler(this, playerThread.getLooper());
        dbHandler = new ServiceHandler<>(this, dbThread.getLooper());
        // creating is still false here, so this call goes ahead; after the next line later calls
        // return early until onStartCommand clears the flag.
        startLegacyForeground();

        creating = true;
        logger = Logger.getInstance(this);
        logger.log("Music service on create");
        notificationManager = NotificationManagerCompat.from(this);
        playlistStore = PlaylistStore.getInstance();
        metaCache = MetaCache.getInstance();
        artCache = ArtCache.getInstance();
        clients = new ArrayList<>(4);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setupMediaSession();
        }

        // Played time is restored from the Service preferences; lastTickSeconds starts at -1 until
        // playback starts.
        settings = new com.zjsoft.simplecache.a_2(getSharedPreferences("Service", 0));
        playedTime = settings.getLong("played_time", 0L);
        lastTickSeconds = -1L;

        disposables.add(BackgroundExecutor.execute(() -> {
            // The player and equalizer exist only once this task has run; the queue reload that
            // follows needs both.
            player = new MediaPlayerWrapper(this);
            player.setHandler(playerHandler);
            equalizer = new Equalizer(this);
            reloadQueueIfPermitted();
        }));

        disposables.add(BackgroundExecutor.execute(() -> {
            registerMediaButton();
            registerMountReceiver();
            registerCommandReceiver();
            registerScreenReceiver();
            registerHeadsetReceiver();
            registerNoisyReceiver();
            registerMediaObserver();
        }));

        wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        // Not reference counted, so several acquires are undone by a single release.
        wakeLock.setReferenceCounted(false);
        setupShutdownAlarm();
    }

    private void registerHeadsetReceiver() {
        if (headsetReceiver == null) {
            headsetReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent == null) return;
                    if (intent.hasExtra("state")) {
                        // A state of 0 in the headset broadcast means the headset was unplugged;
                        // playback pauses only if the user setting asks for it.
                        if (intent.getIntExtra("state", 0) == 0) { //拔出耳机
                            if (DeviceUtils2.getInstance(context).pauseOnHeadsetUnplug() && isPlaying()) {
                                BackgroundExecutor.execute(() -> pause());
                            }
                        }
                    }
                }
            };
            registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        }
    }

    private void unregisterHeadsetReceiver() {
        if (headsetReceiver != null) {
            unregisterReceiver(headsetReceiver);
            headsetReceiver = null;
        }
    }

    private void registerNoisyReceiver() {
        if (noisyReceiver == null) {
            noisyReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent == null) return;
                    String action = intent.getAction();
                    // Audio becoming noisy follows the same user setting as a headset unplug.
                    if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                        if (DeviceUtils2.getInstance(context).pauseOnHeadsetUnplug() && isPlaying()) {
                            BackgroundExecutor.execute(() -> pause());
                        }
                    }
                }
            };
            registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        }
    }

    private void unregisterNoisyReceiver() {
        if (noisyReceiver != null) {
            unregisterReceiver(noisyReceiver);
            noisyReceiver = null;
        }
    }

    /**
     * Actions that also come from notification buttons, widgets and other components;
     * handleCommandIntent interprets them.
     */
    private void registerCommandReceiver() {
        final IntentFilter commandFilter = new IntentFilter();
        commandFilter.addAction("music.technostore.mp3player.musicservicecommand");
        commandFilter.addAction("music.technostore.mp3player.togglepause");
        commandFilter.addAction("music.technostore.mp3player.pause");
        commandFilter.addAction("music.technostore.mp3player.stop");
        commandFilter.addAction("music.technostore.mp3player.next");
        commandFilter.addAction("music.technostore.mp3player.previous");
        commandFilter.addAction("music.technostore.mp3player.previous.force");
        commandFilter.addAction("music.technostore.mp3player.repeat");
        commandFilter.addAction("music.technostore.mp3player.shuffle");
        registerReceiver(commandReceiver, commandFilter);
    }

    private void registerMediaButton() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mediaButtonReceiver = new ComponentName(getPackageName(), MediaButtonIntentReceiver.class.getName());
        // Registers the legacy media-button receiver; playInternal registers it again on each play
        // so it takes the buttons back after another app.
        audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
    }

    private void registerScreenReceiver() {
        final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenReceiver, filter);
    }

    /**
     * The alarm starts the service with the shutdown action, which onStartCommand turns into
     * stopIfIdle; it is armed for five minutes right away.
     */
    private void setupShutdownAlarm() {
        final Intent shutdownIntent = new Intent(this, MusicService.class);
        shutdownIntent.setAction("music.technostore.mp3player.shutdown");

        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        this.shutdownIntent = PendingIntent.getService(this, 0, shutdownIntent, 0);

        scheduleDelayedShutdown();
    }

    /**
     * Observes both audio tables on playerHandler, so the debounced refresh runs on the playback
     * thread.
     */
    private void registerMediaObserver() {
        mediaObserver = new MediaChangeObserver(playerHandler);
        getContentResolver().registerContentObserver(
                MediaStore.Audio.Media.INTERNAL_CONTENT_URI, true, mediaObserver);
        getContentResolver().registerContentObserver(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, mediaObserver);


    }

    private void updateCardId() {
        cardId = getCardId();
    }


    /**
     * A session whose constructor throws IllegalArgumentException leaves mediaSession null; later
     * uses check for null.
     */
    private void setupMediaSession() {
        try {
            mediaSession = new MediaSessionCompat(this, "Music Player");
            mediaSession.setCallback(new MediaControllerCallback());
            mediaSession.setFlags(3);
        } catch (IllegalArgumentException ex) {
        }
    }

    /**
     * Transport controls from the session; each handler runs on a background thread like the other
     * command paths.
     */
    private class MediaControllerCallback extends MediaSessionCompat.Callback {

        @Override
        public void onPlay() {
            BackgroundExecutor.execute(() -> play());
        }

        @Override
        public void onPause() {
            BackgroundExecutor.execute(() -> {
                pause();
                pausedByFocus = false;
            });
        }

        @Override
        public void onSkipToNext() {
            BackgroundExecutor.execute(() -> playNext(true));
        }

        @Override
        public void onSkipToPrevious() {
            BackgroundExecutor.execute(() -> playPrevious(false));
        }

        @Override
        public void onStop() {
            BackgroundExecutor.execute(() -> {
                pause();
                pausedByFocus = false;
                seekTo(0L);
                stopIfIdle();
            });
        }

        @Override
        public void onSeekTo(long position) {
            BackgroundExecutor.execute(() -> seekTo(position));
        }

        /**
         * Session media-button events are re-sent as a broadcast to the media-button receiver, so
         * they take the same path as legacy button presses.
         */
        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
            Intent intent = new Intent(mediaButtonEvent);
            intent.setComponent(mediaButtonReceiver);
            sendBroadcast(intent);
            return true;
        }
    }

    /**
     * Remembers the start id, keeps the service foreground on API 26+ for starts that do not come
     * from the notification, runs the command with storage permission, and pushes the idle stop
     * back five minutes. START_NOT_STICKY means a killed service is not restarted with a null
     * intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastStartId = startId;
        if (intent == null) {
            startLegacyForeground();
        } else {
            String action = intent.getAction();
            String sender = intent.getStringExtra("Sender");
            if (action == null) {
                startLegacyForeground();
            } else {
                // The idle alarm fires here; stopIfIdle decides whether the service really stops.
                if ("music.technostore.mp3player.shutdown".equals(action)) {
                    shutdownScheduled = false;
                    disposables.add(BackgroundExecutor.execute(() -> stopIfIdle()));
                    return START_NOT_STICKY;
                } else if ("music.technostore.mp3player.refresh".equals(action)) {
                    startLegacyForeground();
                } else if ("music.technostore.mp3player.ui_recreated".equals(action)) {
                    startLegacyForeground();
                } else if (intent.getBooleanExtra("frommediabutton", false)) {
                    startLegacyForeground();
                } else if ("Bind".equals(action)) {
                    startLegacyForeground();
                } else if (!TextUtils.isEmpty(sender) && !"Notification".equals(sender)) {
                    startLegacyForeground();
                }
            }
            // Without storage permission the command is dropped, since the media store cannot be
            // read.
            if (PermissionHelper.hasStoragePermission(this)) {
                disposables.add(BackgroundExecutor.execute(() -> handleCommandIntent(intent)));
            }
        }

        creating = false;
        // Any start command resets the five-minute idle window.
        disposables.add(BackgroundExecutor.execute(() -> scheduleDelayedShutdown()));

        if (intent != null && intent.getBooleanExtra("frommediabutton",
                false)) {
            // Lets the media-button receiver finish the work it began for this intent.
            MediaButtonIntentReceiver.finishIntent(intent);
        }
        return START_NOT_STICKY;
    }

    /**
     * Sends a scrobble only when a user session exists. The timestamp is now minus the track
     * duration, in seconds: a 240000 ms track gives a start time 240 s ago.
     */
    void scrobble() {
        if (LastfmUserSession.getSession(this) != null) {
            Log.d("Scrobble", "to LastFM");
            LastfmApi lastfm = LastfmApi.getInstance(this);
            lastfm.scrobble(new ScrobbleQuery(getCurrentArtist(), getCurrentTitle(), (System.currentTimeMillis() - getDurationMs()) / 1000L));
        }
    }

    /**
     * Tears down in order: pending tasks, foreground state, cover load, effects and players,
     * played time, alarm, handler queues and threads, focus, session, observer, receivers, clients
     * and equalizer. Errors are logged so the wake-lock release and super.onDestroy still run.
     */
    @Override
    public void onDestroy() {
        logger.log("Destroying service");
        try {
            disposables.clear();
            stopForeground(true);
            if (coverTarget != null) {
                com.b.a.g_2.a(coverTarget);
            }
            if (player != null) {
                if (equalizer != null) {
                    equalizer.detachSession(getAudioSessionId());
                }
                player.release();
            }
            // Flushes the listening time to preferences before the service goes away.
            updatePlayedTime(playing, false, true);

            alarmManager.cancel(shutdownIntent);
            playerHandler.removeCallbacksAndMessages(null);
            dbHandler.removeCallbacksAndMessages(null);
            mainHandler.removeCallbacksAndMessages(null);
            // The threads quit after their queues are emptied above, so no further handler
            // messages run.
            if (DeviceUtils.canQuitSafely()) {
                playerThread.quitSafely();
                dbThread.quitSafely();
            } else {
                playerThread.quit();
                dbThread.quit();
            }
            if (audioManager != null) {
                audioManager.abandonAudioFocus(focusListener);
            }
            if (mediaSession != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mediaSession.release();
            }
            if (mediaObserver != null) {
                getContentResolver().unregisterContentObserver(mediaObserver);
            }
            closeCursor();
            try {
                unregisterReceiver(commandReceiver);
                unregisterReceiver(screenReceiver);
                unregisterHeadsetReceiver();
                unregisterNoisyReceiver();
            } catch (Throwable ex) {
                ThrowableExtension.printStackTrace(ex);
            }
            if (mediaMountReceiver != null) {
                unregisterReceiver(mediaMountReceiver);
                mediaMountReceiver = null;
            }
            synchronized (clientsLock) {
                clients.clear();
            }
            if (equalizer != null) {
                equalizer.release();
            }
        } catch (Throwable ex) {
            ThrowableExtension.printStackTrace(ex);
            Analytics.log(ex);
        }

        wakeLock.release();
        super.onDestroy();
    }

    /**
     * Does nothing while playing, while waiting to regain focus, or with a track end pending.
     * Otherwise it drops the notification, focus and session, and when unbound saves the queue on
     * serviceThread and then stops the service on the main thread, even if saving fails.
     */
    private void stopIfIdle() {
        if (isPlaying() || pausedByFocus || playerHandler.hasMessages(PlaybackHandler.TRACK_ENDED)) {
            return;
        }
        logger.log("Nothing is playing anymore, releasing notification");
        cancelNotification();
        audioManager.abandonAudioFocus(focusListener);
        if (mediaSession != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mediaSession.setActive(false);
        }
        if (!bound) {
            a.b.b.b_2 subscription = a.b.b_2.a(() -> {
                        saveQueue(true);
            }).b(serviceThread)
                    .a(AndroidSchedulers.mainThread())
                    .a(() -> stopServiceNow()
                            , throwable -> {
                                ThrowableExtension.printStackTrace(throwable);
                                stopServiceNow();
                            });
            disposables.add(subscription);
        }
    }

    /**
     * On API 26+ the service goes foreground with a plain notification before stopping, and the
     * notification is then cancelled and stopSelf called with the latest start id.
     */
    private void stopServiceNow() {
        if (Build.VERSION.SDK_INT >= 26) {
            createNotificationChannel();
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "music_player_music");
            Intent nowPlayingIntent = new Intent(this, MainActivity.class);
            nowPlayingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            nowPlayingIntent.putExtra("Sender", "Notification");
            PendingIntent clickIntent = PendingIntent.getActivity(this, 0,
                    nowPlayingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            final NotificationCompat.Builder builder2 = builder.setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("")
                    .setContentIntent(clickIntent).setWhen(System.currentTimeMillis()).setPriority(NotificationCompat.PRIORITY_DEFAULT);
            startForeground(10010,
                    builder2.build());
        }
        cancelNotification();
        stopSelf(lastStartId);
    }

    /**
     * Maps a broadcast action, or a musicservicecommand carrying a command extra, to playback
     * calls; the Sender extra only chooses which analytics event is logged.
     */
    private void handleCommandIntent(Intent intent) {
        final String action = intent.getAction();
        final String command = "music.technostore.mp3player.musicservicecommand".equals(action) ? intent
                .getStringExtra("command") : null;
        final String sender = intent.getStringExtra("Sender");

        logger.log("handleCommandIntent: action = " + action + ", command = " + command + ", sender =" + sender);
        Analytics.log("handleCommandIntent: action = " + action + ", command = " + command + ", sender =" + sender);

        if ("next".equals(command) || "music.technostore.mp3player.next".equals(action)) {
            if ("Notification".equals(sender)) {
                Analytics2.logEvent(this, "通知栏播放器", "下一曲");
            } else if ("SmallWidget".equals(sender)) {
                Analytics2.logEvent(this, "小插件播放器", "下一曲");
            } else if ("StandardWidget".equals(sender)) {
                Analytics2.logEvent(this, "标准小插件播放器", "下一曲");
            }
            playNext(true);
        } else if ("previous".equals(command)
                || "music.technostore.mp3player.previous".equals(action)
                || "music.technostore.mp3player.previous.force".equals(action)) {
            if ("Notification".equals(sender)) {
                Analytics2.logEvent(this, "通知栏播放器", "上一曲");
            } else if ("SmallWidget".equals(sender)) {
                Analytics2.logEvent(this, "小插件播放器", "上一曲");
            } else if ("StandardWidget".equals(sender)) {
                Analytics2.logEvent(this, "标准小插件播放器", "上一曲");
            }

            // Only the forced previous action passes true to playPrevious.
            playPrevious("music.technostore.mp3player.previous.force".equals(action));
        } else if ("togglepause".equals(command)
                || "music.technostore.mp3player.togglepause".equals(action)) {
            if (isPlaying()) {
                if ("Notification".equals(sender)) {
                    Analytics2.logEvent(this, "通知栏播放器", "暂停");
                } else if ("SmallWidget".equals(sender)) {
                    Analytics2.logEvent(this, "小插件播放器", "暂停");
                } else if ("StandardWidget".equals(sender)) {
                    Analytics2.logEvent(this, "标准小插件播放器", "暂停");
                }

                pause();
                // A user pause sets pausedByFocus false, so a later focus gain does not resume.
                pausedByFocus = false;
            } else {
                if ("Notification".equals(sender)) {
                    Analytics2.logEvent(this, "通知栏播放器", "播放");
                } else if ("SmallWidget".equals(sender)) {
                    Analytics2.logEvent(this, "小插件播放器", "播放");
                } else if ("StandardWidget".equals(sender)) {
                    Analytics2.logEvent(this, "标准小插件播放器", "播放");
                }
                play();
            }
        } else if ("pause".equals(command)
                || "music.technostore.mp3player.pause".equals(action)) {
            pause();
            pausedByFocus = false;
        } else if ("stop".equals(command)
                || "music.technostore.mp3player.stop".equals(action)) {
            pause();
            pausedByFocus = false;
            // Stop is pause plus rewind to 0, then the idle check, which may stop the service.
            seekTo(0L);
            stopIfIdle();
        } else if ("play".equals(command)) {
            play();
        } else if ("music.technostore.mp3player.repeat".equals(action)) {
            cycleRepeat();
        } else if ("music.technostore.mp3player.shuffle".equals(action)) {
            cycleShuffle();
        } else if ("music.technostore.mp3player.delete_notification".equals(action)) {
            // The user swiped the notification away; a zero notifyTime tells updateNotification
            // and the screen receiver that none is shown.
            notifyTime = 0L;
        } else if ("music.technostore.mp3player.close_notification".equals(action)) {
            if ("Notification".equals(sender)) {
                Analytics2.logEvent(this, "通知栏播放器", "关闭");
            }
            notifyTime = 0L;
            pause();
            stopIfIdle();
        } else if ("music.technostore.mp3player.refresh".equals(action)) {
            refresh();
        } else if ("music.technostore.mp3player.ui_recreated".equals(action)) {
            // Recreated screens are sent the queue and metadata again.
            scheduleBroadcast("music.technostore.mp3player.queuereloaded");
            scheduleBroadcast("music.technostore.mp3player.metachanged");
        }
    }

    /**
     * On API 26+ shows a plain app-name notification and goes foreground, then schedules the full
     * track notification 200 ms later to replace it.
     */
    private void startLegacyForeground() {
        if (creating) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            createNotificationChannel();
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "music_player_music");
            Intent nowPlayingIntent = new Intent(this, MainActivity.class);
            nowPlayingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            nowPlayingIntent.putExtra("Sender", "Notification");
            PendingIntent clickIntent = PendingIntent.getActivity(this, 0,
                    nowPlayingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            final NotificationCompat.Builder builder2 = builder.setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("")
                    .setContentIntent(clickIntent).setWhen(System.currentTimeMillis()).setPriority(NotificationCompat.PRIORITY_DEFAULT);
            startForeground(10010, builder2.build());
            Log.e("MusicPlaybackService", "startForeground:Legacy notification");
            scheduleNotificationUpdate();
        }
    }

    /**
     * Posted to the handler thread because buildNotification waits on the cover image load.
     */
    private void showForegroundNotification() {
        dbHandler.post(() -> {
            if (getCurrentSong() != null) {
                startForeground(10010, buildNotification(10010));
            }
        });
    }

    /**
     * At most one notification update is queued at a time; calls arriving during the 200 ms wait
     * fold into it.
     */
    private void scheduleNotificationUpdate() {
        if (!dbHandler.hasMessages(NotifyIdType.Notification)) {
            final Message message = Message.obtain(dbHandler, NotifyIdType.Notification);
            dbHandler.sendMessageDelayed(message, 200L);
        }
    }

    /**
     * Foreground mode (1) while playing or recently paused with a notification still shown;
     * otherwise no notification (0). Leaving mode 1 stops the foreground state before a new
     * notification is posted.
     */
    private void updateNotification() {
        ThreadUtils.ensureNotOnMainThread2();

        boolean playing = isPlaying();

        final int desiredMode;
        if (playing || (isInRecentPause() && notifyTime != 0L)) {
            desiredMode = 1;
        } else {
            desiredMode = 0;
        }

        Log.e("MusicPlaybackService", "Notify mode:" + desiredMode + " old:" + notifyMode);
        boolean removeNotification = desiredMode != 1;

        if (notifyMode != desiredMode && notifyMode == 1) {
            // The device setting chooses whether stopForeground removes the notification based on
            // the target mode or on whether it is 0 or 2.
            if (DeviceUtils.useSimpleStopForeground()) {
                stopForeground(removeNotification);
            } else {
                stopForeground(desiredMode == 0 || desiredMode == 2);
            }
        }

        // Hiding clears notifyTime, so the next notification gets a fresh timestamp.
        if (desiredMode == 0) {
            notificationManager.cancel(10010);
            notifyTime = 0L;
            stopForeground(true);
        }

        try {
            if (desiredMode != 0) {
                Notification notification = buildNotification(10010);
                if (desiredMode == 1) {
                    startForeground(10010, notification);
                } else if (desiredMode == 2) {
                    notificationManager.notify(10010, notification);
                }
            }

            notifyMode = desiredMode;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Resets the notification state so the next updateNotification starts from no notification.
     */
    private void cancelNotification() {
        stopForeground(true);
        notificationManager.cancel(this.hashCode());
        notifyTime = 0L;
        notifyMode = 0;
    }

    private int getCardId() {
        if (PermissionHelper.hasStoragePermission(this)) {
            return queryCardId();
        }
        return 0;
    }

    /**
     * Reads the external volume's fs_id from the media provider, 0 when nothing is returned or the
     * query throws.
     */
    private int queryCardId() {
        final ContentResolver resolver = getContentResolver();
        int id = 0;
        try {
            Cursor c = resolver.query(Uri.parse("content://media/external/fs_id"), null, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    id = c.getInt(0);
                }
                c.close();
            }
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
        return id;
    }

    /**
     * Removable media changed: playback stops and listeners are told the queue and metadata
     * changed.
     */
    public void onMediaPathChanged(String path) {
        stopPlayback(true);
        scheduleBroadcast("music.technostore.mp3player.queuechanged");
        scheduleBroadcast("music.technostore.mp3player.metachanged");
    }

    public void registerMountReceiver() {
        if (mediaMountReceiver == null) {
            mediaMountReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(final Context context, final Intent intent) {
                    final String action = intent.getAction();

                    // On eject the queue is saved before mediaReady goes false, because saveQueue
                    // does nothing once it is false; both run on one background task.
                    if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
                        BackgroundExecutor.execute(() -> {
                            saveQueue(true);
                            mediaReady = false;
                        });
                        onMediaPathChanged(intent.getData().getPath());
                    } else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                        // A mounted card may be a different one, so its id is read again before
                        // the queue reload compares it with the saved id.
                        mountCount++;
                        cardId = getCardId();
                        restoreRetried = false;
                        reloadQueueIfPermitted();
                        mediaReady = true;
                    }
                }
            };
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
            iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            // Mount and eject broadcasts carry file: data, so the filter must name that scheme to
            // match them.
            iFilter.addDataScheme("file");
            registerReceiver(mediaMountReceiver, iFilter);

        }
    }

    /**
     * Arms both an exact-time alarm and an in-process timer for five minutes; either ends in
     * stopIfIdle, and the timer's callback also cancels the alarm.
     */
    private void scheduleDelayedShutdown() {
        logger.log("Scheduling shutdown in 300000 ms");
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + 300000L, shutdownIntent);

        // The old timer is disposed so that only the newest schedule fires.
        if (shutdownTimer != null && !shutdownTimer.v_()) {
            shutdownTimer.a();
        }
        shutdownTimer = a.b.b_2.a(300000L, TimeUnit.MILLISECONDS, Schedulers.newThread())
                .a(AndroidSchedulers.mainThread())
                .a(() -> {
                    disposables.add(BackgroundExecutor.execute(() -> {
                        logger.log("Close service due to idle about 5 minutes");
                        stopIfIdle();
                    }));
                    cancelShutdown();
                }, throwable -> ThrowableExtension.printStackTrace(throwable));
        shutdownScheduled = true;
    }

    /**
     * Cancels the alarm and the timer together, and only when a schedule is recorded.
     */
    private void cancelShutdown() {
        logger.log("Cancelling delayed shutdown, scheduled = " + shutdownScheduled);
        if (shutdownScheduled) {
            if (alarmManager != null) {
                alarmManager.cancel(shutdownIntent);
            }
            if (shutdownTimer != null) {
                shutdownTimer.a();
                shutdownTimer = null;
            }
            shutdownScheduled = false;
        }
    }

    /**
     * Resets the player and drops the current path; with goToStop it also marks playback stopped
     * and sends message 8192 to clients.
     */
    private synchronized void stopPlayback(boolean goToStop) {
        TimingLogger logger = new TimingLogger("TEST", "stop " + goToStop);
        if (player.isInitialized()) {
            player.stop();
        }
        logger.addSplit("player stop");
        currentPath = null;
        closeCursor();
        logger.addSplit("closeCursor");
        if (goToStop) {
            setPlayingState(false, false);
            broadcastMessage(Message.obtain(null, 8192));
        }
        logger.addSplit("end");
        logger.dumpToLog();
    }

    /**
     * Removes first through last inclusive, moves position and playedHistory to match, and opens a
     * new current track if the old one was removed. Example: 10 entries, position 7, remove 2..4:
     * position drops by 3 to 4, history entries 2..4 are dropped and 5..9 become 2..6. Returns the
     * count.
     */
    private int removeQueueRange(int first, int last) {
        synchronized (this) {
            if (last < first) return 0;
            if (first < 0) first = 0;
            else if (last >= playlist.size()) {
                last = playlist.size() - 1;
            }

            boolean gotonext = false;
            // The current entry was removed: position becomes the first index after the gap, which
            // now holds the following entry.
            if (first <= position && position <= last) {
                position = first;
                gotonext = true;
            } else if (position > last) {
                position -= last - first + 1;
            }
            int num = last - first + 1;

            // Removing the whole queue also resets the positions and history in one go.
            if (first == 0 && last == playlist.size() - 1) {
                position = -1;
                nextPosition = -1;
                playlist.clear();
                playedHistory.clear();
            } else {
                for (int i = 0; i < num; i++) {
                    playlist.remove(first);
                }
                final ListIterator<Integer> positionIterator = playedHistory.listIterator();

                while (positionIterator.hasNext()) {
                    int pos = positionIterator.next();
                    if (pos >= first && pos <= last) {
                        positionIterator.remove();
                    } else if (pos > last) {
                        positionIterator.set(pos - num);
                    }
                }
            }

            // Playback moves to the entry now at position, a shuffle pick, or index 0 past the
            // end; playback resumes if it was playing.
            if (gotonext) {
                if (playlist.size() == 0) {
                    stopPlayback(true);
                    position = -1;
                    closeCursor();
                } else {
                    if (shuffleMode != 0) {
                        position = getNextPosition(true);
                    } else if (position >= playlist.size()) {
                        position = 0;
                    }
                    boolean wasPlaying = isPlaying();
                    stopPlayback(false);
                    openCurrentAndNext();
                    if (wasPlaying) {
                        play();
                    }
                }
                scheduleBroadcast("music.technostore.mp3player.metachanged");
            }
            return num;
        }
    }

    /**
     * @param list     The list to enqueue
     * @param position The position to insert at (negative clears the queue first,
     *                 Integer.MAX_VALUE appends)
     */
    private void insertIntoQueue(final long[] list, int position, long sourceId,
                                                   DeviceUtils.SourceType sourceType) {

        // Entries already queued are moved, not duplicated, using QueueItem equality. Example:
        // queue [A,B,C,D], current C at 2, insert [B] at 3: B is removed from 1, the target shifts
        // to 2 and current to 1, giving [A,C,B,D] with C still current.
        final int listLength = list.length;
        boolean addToTail = false;

        if (position == Integer.MAX_VALUE) {
            addToTail = true;
        }
        // A negative position replaces the queue.
        if (position < 0) {
            playlist.clear();
            position = 0;
        }
        playlist.ensureCapacity(playlist.size() + listLength);
        if (position > playlist.size()) {
            position = playlist.size();
        }

        final ArrayList<QueueItem> newList = new ArrayList<QueueItem>(listLength);

        for (int i = 0; i < list.length; i++) {
            QueueItem item = new QueueItem(list[i], sourceId, sourceType, i);
            int index = playlist.indexOf(item);
            if (index >= 0) {
                // When appending, a queued item that sits before the current entry moves to the
                // tail; one at or after the current entry stays where it is and is not added
                // again.
                if (!addToTail) {
                    playlist.remove(index);
                    if (index < position) {
                        position--;
                        if (index < this.position) {
                            this.position--;
                        }
                    }
                    newList.add(item);
                } else {
                    if (index < this.position) {
                        this.position--;
                        playlist.remove(index);
                        position--;
                        newList.add(item);
                    }
                }

            } else {
                newList.add(item);
            }
        }
        playlist.addAll(position, newList);
        if (playlist.size() == 0) {
            closeCursor();
            scheduleBroadcast("music.technostore.mp3player.metachanged");
        }
    }

    /**
     * Re-reads the current song's row from the media store by its id.
     */
    private void reloadCurrentSong() {
        updateCursorForId(getCurrentTrackId());
    }

    private void updateCursorForId(final long playlistId) {
        updateCursorWhere("_id=" + playlistId, null);
    }

    /**
     * Replaces song with the first matching row, or null when none matches, and fills in album art
     * when the row has no cover. Runs under the service lock so readers never see a song from a
     * half-finished query.
     */
    private void updateCursor(final Uri uri, final String selection,
                              final String[] selectionArgs) {
        TimingLogger logger = new TimingLogger("TEST", "updateCursor");
        synchronized (this) {
            closeCursor();
            Cursor cursor = null;
            try {
                try {
                    cursor = queryCursor(uri, projection, selection, selectionArgs);
                    readSongFromCursor(cursor);
                } catch (Exception ex) {
                    ThrowableExtension.printStackTrace(ex);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                logger.addSplit("updateCursor");
                if (song != null && TextUtils.isEmpty(song.coverUrl)) {
                    fetchAlbumArt();
                }

                logger.addSplit("fetch album cover");
                logger.dumpToLog();
            } catch (Throwable ex) {
                ThrowableExtension.printStackTrace(ex);
                com.crashlytics.android.a_2.a(ex);
            }
        }
    }

    /**
     * Columns readSongFromCursor reads; cover_url and duration are read with
     * getColumnIndexOrThrow, so a table without them makes updateCursor log and skip the row.
     */
    private static final String[] projection = new String[]{
            "_id", "artist", "album", "title", "_data", "album_id", "artist_id", "cover_url", "duration"
    };

    /**
     * Looks up the album's art path by album id and stores it as the cover when not empty.
     */
    private void fetchAlbumArt() {
        Cursor cursor = null;
        try {
            final String[] proj = new String[]{
                    "album_art"
            };
            final String selection = "_id=?";
            final String[] selectionArgs = new String[]{
                    "" + song.albumId
            };
            cursor = getContentResolver().query(MediaUris.AlbumArtUris.CONTENT_URI, proj, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToNext()) {
                String imgPath = cursor.getString(cursor.getColumnIndexOrThrow("album_art"));
                if (!TextUtils.isEmpty(imgPath)) {
                    song.coverUrl = imgPath;
                }
            }
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void updateCursorWhere(
            final String selection, final String[] selectionArgs) {
        updateCursor(MediaUris.SongUris.CONTENT_URI, selection, selectionArgs);
    }

    private void updateCursorForUri(Uri uri) {
        updateCursor(uri, null, null);
    }

    /**
     * A null cursor clears song; otherwise the row becomes a new Song, and the queue-only fields
     * not present in the row are 0.
     */
    private void readSongFromCursor(Cursor cursor) {
        if (cursor == null) {
            song = null;
            return;
        }
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        long albumId = cursor.getLong(cursor.getColumnIndex("album_id"));
        long artistId = cursor.getLong(cursor.getColumnIndex("artist_id"));
        String albumName = cursor.getString(cursor.getColumnIndex("album"));
        String artistName = cursor.getString(cursor.getColumnIndex("artist"));
        String title = cursor.getString(cursor.getColumnIndex("title"));
        String path = cursor.getString(cursor.getColumnIndex("_data"));
        String coverUrl = cursor.getString(cursor.getColumnIndexOrThrow("cover_url"));
        int duration = cursor.getInt(cursor.getColumnIndexOrThrow("duration"));
        song = new Song(id, albumId, artistId, title, artistName, albumName, duration, 0, 0, path);
        song.coverUrl = coverUrl;
    }

    /**
     * Returns a cursor already on its first row, or null when the query returns nothing or no
     * rows.
     */
    private Cursor queryCursor(
            final Uri uri, final String[] projection, final String selection,
            final String[] selectionArgs) {
        final Cursor c = getContentResolver().query(uri, projection, selection,
                selectionArgs, null);
        if (c == null) {
            return null;
        }
        if (!c.moveToFirst()) {
            c.close();
            return null;
        }
        return c;
    }

    private synchronized void closeCursor() {

    }

    private void openCurrentAndNext() {
        openCurrentAndMaybeNext(true);
    }

    /**
     * Opens the file at position; on failure it tries the next or previous entry (by forward) up
     * to 30 times, then gives up and schedules the idle stop. With startPlay it also chooses the
     * next track for gapless playback.
     */
    private void openCurrentAndMaybeNext(final boolean startPlay) {
        TimingLogger logger = new TimingLogger("TEST", "handleOpenCurrentAndMaybeNext " + startPlay);
        synchronized (this) {
            closeCursor();
            if (playlist.size() == 0 || position < 0 || position >= playlist.size()) {
                logger.dumpToLog();
                return;
            }
            final boolean wasPlaying = !player.isInitialized();
            stopPlayback(false);
            logger.addSplit("stop");
            updateCursorForId(playlist.get(position).id);
            logger.addSplit("updateCursor");
            boolean shouldSkip = false;

            do {
                if (song != null && openFile(song.path)) {
                    break;
                } else {
                    closeCursor();
                    //如果参数的歌曲不能播放，并且仍然有选择空间，再选择
                    if (retryCount++ < 30 && playlist.size() > 1) {
                        // A missing file does not count toward the limit unless repeat-one is on,
                        // and its position joins skipHistory so shuffle avoids it.
                        if (song != null && !(new File(song.path).exists())) {
                            if (repeatMode != 1) {
                                retryCount--;
                            }
                            if (!skipHistory.contains(position)) {
                                skipHistory.add(position);
                            }
                        }
                        Log.d("MusicPlaybackService", "Open file error, try next:" + (forward ? "forward" : "backward"));
                        // Backward retries remove entries from the shuffle history as they go,
                        // like a normal previous.
                        int newPosition = forward ? getNextPosition(false) : getPreviousPosition(true);
                        if (newPosition >= 0) {
                            position = newPosition;
                            stopPlayback(false);
                            position = newPosition;
                            updateCursorForId(playlist.get(position).id);
                            continue;
                        }
                    } else {
                        retryCount = 0;
                        MusicService.logger.log("try to open file times out of max, the player will stop");
                        Analytics2.logEvent(this, "播放暂停", "尝试超过10次");
                        Log.w("MusicPlaybackService", "Failed to open file for playback");
                    }
                    // No more candidates or too many failures: playback is marked stopped below.
                    shouldSkip = true;
                    break;
                }
            } while (true);
            //总是允许向前
            forward = true;
            logger.addSplit("openFile");
            // Playing is cleared directly, with a playstatechanged broadcast, when no track could
            // be opened.
            if (shouldSkip) {
                scheduleDelayedShutdown();
                if (playing) {
                    playing = false;
                    scheduleBroadcast("music.technostore.mp3player.playstatechanged");
                }
            } else if (startPlay) {
                // The next-track message is sent only when opening for forward play; openCurrent
                // skips it.
                setNextTrack();
            }
            if (wasPlaying && player.isInitialized()) {
                scheduleBroadcast("music.technostore.mp3player.metachanged");
            }
        }
        logger.addSplit("end");
        logger.dumpToLog();
    }


    private void broadcastTrackError(String info) {
        Intent intent = new Intent("music.technostore.mp3player.trackerror");
        intent.putExtra("trackname", info);
        sendBroadcast(intent);
    }


    /**
     * Chooses the queue index to play after the current one, -1 for stop. force comes from user
     * skips and overrides repeat-one and the end of a non-repeating queue.
     */
    private int getNextPosition(final boolean force) {
        if (playlist == null || playlist.isEmpty()) {
            return -1;
        }
        // Repeat-one stays on the same entry unless forced.
        if (!force && repeatMode == 1) {
            if (position < 0) {
                return 0;
            }
            return position;
        } else if (shuffleMode == 1) {
            // Play counts per entry: history visits count once, the current entry gets 2 more,
            // skipped entries count as Integer.MAX_VALUE. Example: 3 entries, history [0,1],
            // current 2 gives [1,1,2], so entry 0 or 1 is picked at random.
            final int numTracks = playlist.size();
            final int[] trackNumPlays = new int[numTracks];

            for (int i = 0; i < numTracks; i++) {
                trackNumPlays[i] = 0;
            }
            final int numHistory = playedHistory.size();
            for (int i = 0; i < numHistory; i++) {
                final int idx = playedHistory.get(i);
                if (idx >= 0 && idx < numTracks) {
                    trackNumPlays[idx]++;
                }
            }
            if (position >= 0 && position < numTracks) {
                trackNumPlays[position] += 2;//要播放2倍次
            }

            //跳过的是无限次
            for (int i = 0, count = skipHistory.size(); i < count; i++) {
                int idx = skipHistory.get(i);
                if (idx >= 0 && idx < numTracks) {
                    trackNumPlays[idx] = Integer.MAX_VALUE;
                }
            }

            int minNumPlays = Integer.MAX_VALUE;
            int numTracksWithMinNumPlays = 0;
            for (int i = 0; i < trackNumPlays.length; i++) {
                if (trackNumPlays[i] < minNumPlays) {
                    minNumPlays = trackNumPlays[i];
                    numTracksWithMinNumPlays = 1;
                } else if (trackNumPlays[i] == minNumPlays) {
                    numTracksWithMinNumPlays++;
                }
            }
            // When no entry is below the others and the least count is above zero, everything has
            // been heard equally; without repeat-all or force that ends shuffle play.
            if (minNumPlays > 0 && numTracksWithMinNumPlays == numTracks && repeatMode != 2 && !force) {
                return -1;
            }
            // A random rank among the least-played entries, then a walk to the entry with that
            // rank.
            int skip = shuffler.pick(numTracksWithMinNumPlays);
            for (int i = 0; i < trackNumPlays.length; i++) {
                if (trackNumPlays[i] == minNumPlays) {
                    if (skip == 0) {
                        return i;
                    } else {
                        skip--;
                    }
                }
            }
            return -1;
        } else if (shuffleMode == 2) {
            // Auto-shuffle tops the queue up so there is always an entry after the current one to
            // return.
            fillRandomQueue();
            return position + 1;
        } else {
            // In order: past the last entry, repeat-all or force wraps to 0, no repeat stops.
            if (position >= playlist.size() - 1) {
                if (repeatMode == 0 && !force) {
                    return -1;
                } else if (repeatMode == 2 || force) {
                    return 0;
                }
                return -1;
            } else {
                return position + 1;
            }
        }
    }

    /**
     * Picks the next index with repeat and shuffle rules applied and schedules its preparation.
     */
    private void setNextTrack() {
        scheduleNextTrackPosition(getNextPosition(false));
    }

    /**
     * Stores the index and, if no preparation is pending, queues one: in five seconds, or straight
     * away when less than five seconds of the track remain. A pending message picks up the new
     * nextPosition when it runs.
     */
    private synchronized void scheduleNextTrackPosition(final int position) {
        nextPosition = position;
        if (!dbHandler.hasMessages(NotifyIdType.NextTrack)) {
            Message next = Message.obtain(dbHandler, NotifyIdType.NextTrack);
            long delay = 5000L;
            if (player.isInitialized()) {
                long duration = player.getDuration();
                long position1 = player.getPosition();
                delay = 5000L > (duration - position1) ? 0L : 5000L; //5秒后或者播放结束时
            }
            dbHandler.sendMessageDelayed(next, delay);
        }
    }

    /**
     * Prepares the player for the track at the next queue position
     */
    private void prepareNextTrack() {
        synchronized (this) {
            logger.log("setNextTrack: next play position = " + nextPosition);
            if (nextPosition >= 0 && playlist != null && nextPosition < playlist.size()) {
                long id = playlist.get(nextPosition).id;
                // The player path comes from the queue id resolved through the external audio
                // content URI.
                String path = FileUtils.getPath(this, Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + id));
                player.prepareNext(path);
            } else {
                player.prepareNext(null);
            }
        }
    }

    /**
     * Loads the ids of external music files into allSongIds; returns false when the table is
     * empty, unreadable or the query throws.
     */
    private boolean makeAutoShuffleList() {
        Cursor c = null;
        try {
            c = getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{
                            "_id"
                    }, "is_music=1", null, null);
            if (c == null || c.getCount() == 0) {
                return false;
            }
            final int len = c.getCount();
            final long[] list = new long[len];
            for (int i = 0; i < len; i++) {
                c.moveToNext();
                list[i] = c.getLong(0);
            }

            allSongIds = list;
            return true;
        } catch (final RuntimeException ignored) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return false;
    }

    /**
     * Keeps auto-shuffle's queue short: trims entries far behind the current one and adds random
     * library tracks until seven are at or after it.
     */
    private void fillRandomQueue() {
        boolean notify = false;

        if (position > 10) {
            // Example: position 15 in 20 entries removes 0..6; removeQueueRange moves position to
            // 8 in 13 entries, and the fill below adds 7 - (13 - 8) = 2 tracks.
            removeRange(0, position - 9);
            notify = true;
        }
        final int toAdd = 7 - (playlist.size() - (position < 0 ? -1 : position));
        for (int i = 0; i < toAdd; i++) {
            int lookback = playedHistory.size();
            int idx;
            // Each retry halves the look-back window, so a repeated pick is accepted once the
            // window reaches 0; the loop therefore ends for any library size.
            while (true) {
                idx = shuffler.pick(allSongIds.length);
                if (!wasRecentlyPlayed(idx, lookback)) {
                    break;
                }
                lookback /= 2;
            }
            playedHistory.add(idx);
            if (playedHistory.size() > 1000) {
                playedHistory.remove(0);
            }
            playlist.add(new QueueItem(allSongIds[idx], -1L, DeviceUtils.SourceType.NA, -1));
            notify = true;
        }
        if (notify) {
            scheduleBroadcast("music.technostore.mp3player.queuechanged");
        }
    }

    /**
     * Looks for id among the last lookbacksize history entries; a size of 0 checks nothing and
     * returns false.
     */
    private boolean wasRecentlyPlayed(final int id, int lookbacksize) {
        if (lookbacksize == 0) {
            return false;
        }
        final int histsize = playedHistory.size();
        if (histsize < lookbacksize) {
            lookbacksize = histsize;
        }
        final int maxidx = histsize - 1;
        for (int i = 0; i < lookbacksize; i++) {
            final long entry = playedHistory.get(maxidx - i);
            if (entry == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Queues a broadcast 200 ms ahead, unless the same action is already pending. Handler matches
     * the object by reference, and these action strings are literals, which Java interns, so
     * repeats of one action fold together.
     */
    private void scheduleBroadcast(final String what) {
        if (!dbHandler.hasMessages(NotifyIdType.Broadcast, what)) {
            final Message message = Message.obtain(dbHandler, NotifyIdType.Broadcast, what);
            dbHandler.sendMessageDelayed(message, 200L);
        }
    }

    /**
     * Runs on the handler thread under the service lock. It refreshes the session, sends the
     * broadcasts and saves the queue; a position change stops after the session refresh.
     */
    private void notifyChange(final String what) {
        ThreadUtils.ensureNotOnMainThread2();
        synchronized (this) {
            if (player == null) {
                return;
            }
            final TimingLogger logger = new TimingLogger("TEST", "threadNotifyChange " + what);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                postMediaChange(what);
            }
            logger.addSplit("updateMediaSession");

            if (what.equals("music.technostore.mp3player.positionchanged")) {
                logger.addSplit("POSITION_CHANGED");
                logger.dumpToLog();
                return;
            }
            final Intent intent = new Intent(what);
            intent.setPackage(getPackageName());
            intent.putExtra("id", getCurrentTrackId());
            intent.putExtra("artist", getCurrentArtist());
            intent.putExtra("album", getCurrentAlbum());
            intent.putExtra("albumid", getCurrentAlbumId());
            intent.putExtra("track", getCurrentTitle());
            intent.putExtra("playing", isPlaying());
            intent.putExtra("path", getCurrentPath());
            // The in-app broadcast also carries the current Song as a parcelable.
            Intent songIntent = new Intent(intent);
            Bundle bundle = new Bundle();
            bundle.putParcelable("song", getCurrentSong());
            songIntent.putExtras(bundle);
            logger.addSplit("makeStickyBroadcast 1");
            sendBroadcast(songIntent);
            logger.addSplit("sendStickyBroadcast 1");

            // A copy for other apps with the com.android.music action prefix and no package
            // restriction.
            final Intent compatIntent = new Intent(intent);
            compatIntent.setAction(what.replace("music.technostore.mp3player", "com.android.music"));
            compatIntent.setPackage(null);
            logger.addSplit("makeStickyBroadcast 2");
            sendBroadcast(compatIntent);
            logger.addSplit("sendStickyBroadcast 2");
            if (what.equals("music.technostore.mp3player.metachanged")) {
                try {
                    artCache.update(this, getCurrentTrackId());
                    metaCache.update(this, getCurrentTrackId());
                } catch (Throwable ex) {
                    ThrowableExtension.printStackTrace(ex);
                }
            }

            // Queue changes save the full queue and choose the next track again; other changes
            // save only the position and modes.
            if (what.equals("music.technostore.mp3player.queuechanged")) {
                BackgroundExecutor.execute(() -> {
                    saveQueue(true);
                    if (isPlaying()) {
                        // In a shuffle mode a still-valid next pick is kept instead of drawing a
                        // new one.
                        if (nextPosition >= 0 && nextPosition < playlist.size() && getShuffleMode() != 0) {
                            scheduleNextTrackPosition(nextPosition);
                        } else {
                            setNextTrack();
                        }
                    }
                });
            } else {
                BackgroundExecutor.execute(() -> saveQueue(false));
            }
            logger.addSplit(what);

            if (what.equals("music.technostore.mp3player.playstatechanged")) {
                scheduleNotificationUpdate();
            }
            logger.addSplit("updateNotification");
            logger.dumpToLog();
        }
    }

    /**
     * A newer session update replaces a pending one, so only the latest change within 200 ms is
     * applied.
     */
    private void postMediaChange(String what) {
        if (dbHandler.hasMessages(NotifyIdType.MediaSessionUpdate)) {
            dbHandler.removeMessages(NotifyIdType.MediaSessionUpdate);
        }
        final Message message = Message.obtain(dbHandler, NotifyIdType.MediaSessionUpdate, what);
        dbHandler.sendMessageDelayed(message, 200L);
    }

    /**
     * State changes update the session's playback state; metadata and queue changes also load the
     * cover and rebuild the metadata.
     */
    private void updateMediaSession(final String what) {
        ThreadUtils.ensureNotOnMainThread2();
        if (mediaSession == null) {
            return;
        }
        if (song == null) {
            return;
        }
        int newState;
        if (what.equals("music.technostore.mp3player.playstatechanged")
                || what.equals("music.technostore.mp3player.positionchanged")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                synchronized (this) {
                    newState = playing ? 3 : 2;
                    mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                            .setState(newState, getPositionMs(), 1.0F)
                            .setActions(566L)
                            .build());
                }
            }
        } else if (what.equals("music.technostore.mp3player.metachanged")
                || what.equals("music.technostore.mp3player.queuechanged")) {
            Bitmap albumArt = null;
            try {
                int imageSize = com.zjsoft.funnyad.effects.b_2.a(this, 150.0F);
                Bitmap bitmap = (Bitmap) com.b.a.g_2.b(getApplicationContext()).a(song.coverUrl)
                        .j().c(imageSize, imageSize).get();
                albumArt = bitmap;
            } catch (Exception ex) {
            }

            if (albumArt != null) {
                Bitmap.Config config = albumArt.getConfig();
                if (config == null) {
                    config = Bitmap.Config.ARGB_8888;
                }
                // The bitmap is copied, immutable, so the session holds its own copy.
                albumArt = albumArt.copy(config, false);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                synchronized (this) {
                    newState = playing ? 3 : 2;
                    String displayTitle = getCurrentTitle();
                    String artist = getCurrentArtist();
                    MediaMetadataCompat.Builder metaData = new MediaMetadataCompat.Builder().putString(
                            "android.media.metadata.DISPLAY_TITLE", displayTitle)
                            .putString("android.media.metadata.DISPLAY_SUBTITLE", artist)
                            .putString("android.media.metadata.ARTIST", artist)
                            .putString("android.media.metadata.ALBUM", getCurrentAlbum())
                            .putString("android.media.metadata.TITLE", displayTitle)
                            .putLong("android.media.metadata.DURATION", getDurationMs())
                            .putLong("android.media.metadata.TRACK_NUMBER",
                                    getPosition() + 1)
                            .putLong("android.media.metadata.NUM_TRACKS",
                                    getQueueSize())
                            .putString("android.media.metadata.GENRE", getCurrentGenre())
                            .putBitmap("android.media.metadata.ALBUM_ART", albumArt)
                            .putString("android.media.metadata.DISPLAY_ICON_URI", song.coverUrl != null ? song.coverUrl : "");
                    mediaSession.setMetadata(metaData.build());
                    mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                            .setState(newState, getPositionMs(), 1.0F)
                            .setActions(566L)
                            .build());
                }
            }
        }
    }

    /**
     * Below Lollipop, RemoteViews cannot load vector drawables, so the vector is drawn into a
     * bitmap at its natural size.
     */
    private void setVectorImage(Context context, RemoteViews view, int id, int drawableId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setImageViewResource(id, drawableId);
        } else {
            Drawable drawable = VectorDrawableCompat.create(context.getResources(), drawableId, null);
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            view.setImageViewBitmap(id, bitmap);
        }
    }


    /**
     * Creates the low-importance channel without lights, vibration or badge the first time; later
     * calls return early.
     */
    private void createNotificationChannel() {
        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = "music_player_music";
        NotificationChannel notificationChannel = notificationManager
                .getNotificationChannel(channelId);
        if (notificationChannel != null) {
            return;
        }
        String channelName = getString(R.string.app_name);
        notificationChannel = new NotificationChannel(channelId, channelName,
                NotificationManager.IMPORTANCE_LOW);
        notificationChannel.enableLights(false);
        notificationChannel.enableVibration(false);
        notificationChannel.setShowBadge(false);
        notificationManager.createNotificationChannel(notificationChannel);
    }

    static String unknownArtist = "<unknown>";

    /**
     * Builds the custom track notification with play/pause, next, previous and close buttons. It
     * waits up to 30 s for the cover, so it must run off the main thread.
     */
    private Notification buildNotification(int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
        Intent nowPlayingIntent = Navigator.nowPlayingIntent(this);
        nowPlayingIntent.putExtra("Sender", "Notification");
        PendingIntent clickIntent = PendingIntent.getActivity(this, 0,
                nowPlayingIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_layout);

        remoteViews.setOnClickPendingIntent(R.id.iv_play_pause, makeActionIntent("music.technostore.mp3player.togglepause"));
        remoteViews.setOnClickPendingIntent(R.id.iv_next, makeActionIntent("music.technostore.mp3player.next"));
        remoteViews.setOnClickPendingIntent(R.id.iv_close, makeActionIntent("music.technostore.mp3player.close_notification"));
        remoteViews.setOnClickPendingIntent(R.id.iv_pre, makeActionIntent("music.technostore.mp3player.previous.force"));
        remoteViews.setTextViewText(R.id.tv_text1, getCurrentTitle());
        remoteViews.setTextViewText(R.id.tv_text2, getCurrentArtist());
        if (isPlaying()) {
            setVectorImage(this, remoteViews, R.id.iv_play_pause, R.drawable.icon_pause_vector);
        } else {
            setVectorImage(this, remoteViews, R.id.iv_play_pause, R.drawable.icon_play_vector);
        }
        setVectorImage(this, remoteViews, R.id.iv_pre, R.drawable.icon_pre_vector);
        setVectorImage(this, remoteViews, R.id.iv_next, R.drawable.icon_next_vector);
        setVectorImage(this, remoteViews, R.id.iv_close, R.drawable.icon_close_vector);
        setVectorImage(this, remoteViews, R.id.iv_icon, R.drawable.ic_default_transparent_song_icon);
        int size = com.zjsoft.funnyad.effects.b_2.a(this, 70.0F);
        Bitmap bitmap = null;
        try {
            bitmap = (Bitmap) com.b.a.g_2.b(this).a(song.coverUrl).j().a(size, size).a().c(size, size).get(30L, TimeUnit.SECONDS);
        } catch (Exception ex) {
        }

        if (bitmap != null) {
            remoteViews.setImageViewBitmap(R.id.iv_icon, bitmap);
        }
        // notifyTime is set on the first build after the notification was hidden, so the shown
        // time stays put across updates.
        if (notifyTime == 0L) {
            notifyTime = System.currentTimeMillis();
        }
        final NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(this, "music_player_music");
        } else {
            builder = new NotificationCompat.Builder(this);
        }
        builder.setSmallIcon(R.drawable.ic_notification).setContent(remoteViews).setContentIntent(clickIntent)
                .setWhen(notifyTime).setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_NONE)
                .setDeleteIntent(makeActionIntent("music.technostore.mp3player.delete_notification"))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        if (DeviceUtils.needsPlainNotification()) {
            builder.setShowWhen(false);
        }
        return builder.build();
    }

    /**
     * PendingIntents for the service that share request code 0 still differ, because their actions
     * differ.
     */
    private final PendingIntent makeActionIntent(final String action) {
        final ComponentName serviceName = new ComponentName(this, MusicService.class);
        final Intent intent = new Intent(action);
        intent.setComponent(serviceName);
        intent.putExtra("Sender", "Notification");
        return PendingIntent.getService(this, 0, intent, 0);
    }

    /**
     * Saves position, seek offset and modes to preferences; with updatePlaylistStore it also saves
     * the queue, the shuffle history and the card id. Does nothing while the card is ejected.
     */
    private void saveQueue(final boolean updatePlaylistStore) {
        ThreadUtils.ensureNotOnMainThread2();
        if (!mediaReady) {
            return;
        }
        final SharedPreferences.Editor editor = settings.edit();
        if (updatePlaylistStore) {
            final ArrayList<QueueItem> queue;
            final LinkedList<Integer> history;
            synchronized (this) {
                // Copies are taken under the lock, so the background write is not affected by
                // later queue edits.
                queue = new ArrayList<>(playlist);
                history = new LinkedList<>(playedHistory);
            }
            a.b.b_2.a(() -> {
                // Shuffle history is saved only while a shuffle mode is on; null is passed
                // otherwise.
                playlistStore.saveQueue(this, queue, shuffleMode == 0 ? null : history);
            }).b(Schedulers.io())
                    .a(AndroidSchedulers.mainThread())
                    .a(() -> {
                    }
                            , throwable -> ThrowableExtension.printStackTrace(throwable));
            editor.putInt("cardid", cardId);
        }
        editor.putInt("curpos", position);
        if (player.isInitialized()) {
            editor.putLong("seekpos", player.getPosition());
        }
        editor.putInt("repeatmode", repeatMode);
        editor.putInt("shufflemode", shuffleMode);
        String pos = "Saved current pos is:" + position + " song name:" + getCurrentTitle()
                + " seekPosition:" + player.getPosition()
                + " RepeatMode:" + repeatMode
                + " ShuffleMode:" + shuffleMode;
        logger.log(pos);
        editor.apply();
    }

    private void reloadQueueIfPermitted() {
        if (PermissionHelper.hasStoragePermission(this)) {
            reloadQueue();
        }
    }

    /**
     * On serviceThread: load the queue for this card, restore the position and offset, then the
     * modes, and finally broadcast reload, queue and metadata changes.
     */
    private void reloadQueue() {
        a.b.b.b_2 subscription = a.b.b_2.a(() -> {
            reloadPlaylist();
            if (playlist.size() < 0) {
                return;
            }
            if (!restorePosition()) {
                return;
            }
            restoreModes();
        }).b(serviceThread).a(() -> notifyQueueReloaded(), throwable -> {
            ThrowableExtension.printStackTrace(throwable);
            com.crashlytics.android.a_2.a(throwable);
        });
        disposables.add(subscription);
    }

    /**
     * Restores the saved position and reopens that track. Returns false, with the queue cleared,
     * when the position is out of range or the file cannot be prepared; when the song lookup fails
     * the first time, it retries once three seconds later.
     */
    private boolean restorePosition() {
        //恢复播放数据
        int pos = settings.getInt("curpos", 0);
        logger.log("Saved pos:" + pos);
        if (pos < 0 || pos >= playlist.size()) {
            logger.log("Playlist is cleared due to position:" + pos);
            playlist.clear();
            return false;
        }
        position = pos;
        synchronized (this) {
            updateCursorForId(playlist.get(position).id);
        }
        if (song == null && !restoreRetried) {
            restoreRetried = true;
            dbHandler.sendEmptyMessageDelayed(111, 3000L);
            return false;
        }
        synchronized (this) {
            closeCursor();
            // A limit of 30 means a restored track that fails is not replaced by another entry.
            retryCount = 30;
            openCurrentAndMaybeNext(true);
            if (!player.isInitialized()) {
                logger.log("Playlist is cleared due to player not initialized:");
                playlist.clear();
                return false;
            }
        }
        // 恢复播放进度
        long seekpos = settings.getLong("seekpos", 0L);
        // A saved offset outside the track rewinds to 0.
        seekTo(seekpos >= 0L && seekpos < getDurationMs() ? seekpos : 0L);
        logger.log("Play pos after reload is:" + position
                + " song name:" + getCurrentTitle()
                + " song id:" + getCurrentTrackId());
        return true;
    }

    /**
     * Stored values other than 1 or 2 fall back to 0. Shuffle modes reload their history, and
     * auto-shuffle falls back to 0 when the library has no music.
     */
    private void restoreModes() {
        int repmode = settings.getInt("repeatmode", 0);
        if (repmode != 2 && repmode != 1) {
            repmode = 0;
        }
        repeatMode = repmode;

        int shufmode = settings.getInt("shufflemode", 0);
        if (shufmode != 2 && shufmode != 1) {
            shufmode = 0;
        }
        if (shufmode != 0) {
            playedHistory = playlistStore.loadHistory(this, playlist.size());
        }
        if (shufmode == 2) {
            if (!makeAutoShuffleList()) {
                shufmode = 0;
            }
        }
        shuffleMode = shufmode;
    }

    private void notifyQueueReloaded() {
        scheduleBroadcast("music.technostore.mp3player.queuereloaded");
        scheduleBroadcast("music.technostore.mp3player.queuechanged");
        scheduleBroadcast("music.technostore.mp3player.metachanged");
    }

    /**
     * Loads the saved queue only when the saved card id equals the current one, or when none was
     * saved.
     */
    private void reloadPlaylist() {
        updateCardId();
        logger.log("card id is:" + cardId);
        int id = cardId;
        if (settings.contains("cardid")) {
            id = settings.getInt("cardid", ~cardId);
            logger.log("saved card id is:" + id);
        }

        if (id == cardId) {
            playlist.clear();
            playlist.addAll(playlistStore.loadQueue(this));
        }
        logger.log("Playlist size is :" + playlist.size());
    }

    /**
     * Opens a path or content URI. If it is not the current song's path, the song is looked up and
     * the queue is reduced to that one track. Returns whether the player prepared; on failure the
     * error is broadcast and playback stops.
     */
    public boolean openFile(final String path) {
        synchronized (this) {
            logger.log("openFile: path = " + path);
            if (path == null) {
                return false;
            }
            // if no song matches the path, try to look it up in the media database
            Song currentPlaying = song;
            if (currentPlaying == null || !FormatUtils.equalsNullSafe(path, currentPlaying.path)) {
                logger.log("openFile: cursor is null");

                boolean updated = true;
                Uri uri = Uri.parse(path);
                long id = -1L;
                try {
                    id = Long.valueOf(uri.getLastPathSegment());
                } catch (NumberFormatException ex) {
                    // Ignore
                }
                // Media-store audio URIs are looked up directly, file-table URIs by their id,
                // download URIs through their media-provider URI, and other strings as file paths.
                if (id != -1L && path.startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString())) {
                    logger.log("Open file with uri");
                    updateCursorForUri(uri);
                } else if (id != -1L && path.startsWith(MediaStore.Files.getContentUri("external").toString())) {
                    logger.log("Open file with id");
                    updateCursorForId(id);
                } else if (path.startsWith("content://downloads/")) {
                    String mediaUri = queryColumn(this, uri, "mediaprovider_uri");
                    logger.log("downloaded file uri");
                    if (!TextUtils.isEmpty(mediaUri)) {
                        // The download's media URI opens recursively; its result decides this
                        // call.
                        if (openFile(mediaUri)) {
                            scheduleBroadcast("music.technostore.mp3player.metachanged");
                            return true;
                        }
                        return false;
                    } else {
                        logger.log("update cursor for downloaded file");
                        String title = queryColumn(this, uri, "title");
                        song = new Song();
                        song.title = title;
                        // A download without a media URI gets a title-only song and does not
                        // replace the queue.
                        updated = false;
                    }
                } else {
                    logger.log("update cursor with file path");
                    updateCursorWhere("_data=?", new String[]{
                            path
                    });
                }
                try {
                    if (song != null && updated) {
                        playlist.clear();
                        playlist.add(new QueueItem(getCurrentSongId(), -1L, DeviceUtils.SourceType.NA, -1));
                        scheduleBroadcast("music.technostore.mp3player.queuechanged");
                        position = 0;
                        playedHistory.clear();
                        skipHistory.clear();
                    }
                } catch (final UnsupportedOperationException ignored) {
                }
            }
            // A pending next-track preparation is cancelled, since the chain has to be rebuilt for
            // the new file.
            if (dbHandler.hasMessages(NotifyIdType.NextTrack)) {
                dbHandler.removeMessages(NotifyIdType.NextTrack);
            }
            currentPath = path;
            Analytics2.logEvent(this, "PlaySuccessPercent", "Local/Start", true);
            player.open(currentPath);
            if (player.isInitialized()) {
                logger.log("prepared success:" + path);
                retryCount = 0;
                return true;
            } else {
                logger.log("play failed:" + path);
                String track = getCurrentTitle();
                broadcastTrackError(!TextUtils.isEmpty(track) ? track : path);
                reportPlayError();
                stopPlayback(true);
            }
            return false;
        }
    }

    /**
     * Reports the file extension of the song that failed, or Unknown when there is no path or
     * name.
     */
    private void reportPlayError() {
        if (song == null) return;
        try {
            Analytics2.logError(this, "Local播放出错", "Prepare失败");
            String path = song.path;
            if (TextUtils.isEmpty(path)) {
                Analytics2.logEvent(this, "Play_ErrorV2", "Unknown");
                return;
            } else {
                String fileName = new File("file://" + path).getName();
                if (!TextUtils.isEmpty(fileName)) {
                    Analytics2.logEvent(this, "Play_ErrorV2", fileName.substring(fileName.lastIndexOf(".")));
                } else {
                    Analytics2.logEvent(this, "Play_ErrorV2", "Unknown");
                }
            }
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
    }

    /**
     * @param context The {@link Context} to use
     * @param uri     The {@link Uri} to query.
     * @param column  the column to query
     * @return The value of the column in the first row, or <code>null</code> if
     * nothing was found.
     */
    private String queryColumn(final Context context, final Uri uri, final String column) {
        final String[] projection = new String[]{
                column
        };
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public int getAudioSessionId() {
        if (player == null) {
            return 0;
        }
        return player.getAudioSessionId();
    }

    public int getMountCount() {
        return mountCount;
    }

    public int getShuffleMode() {
        return shuffleMode;
    }

    /**
     * Setting the same mode with a non-empty queue does nothing. Mode 2 replaces the queue with
     * random tracks and starts at position 0, or falls back to 0 when the library has no music;
     * other modes choose the next track again.
     */
    public void setShuffleMode(final int shuffleMode) {
        synchronized (this) {
            if (this.shuffleMode == shuffleMode && playlist.size() > 0) {
                return;
            }
            this.shuffleMode = shuffleMode;
            if (this.shuffleMode == 2) {
                if (makeAutoShuffleList()) {
                    logger.log("play list cleared due to make auto shuffle mode");
                    playlist.clear();
                    fillRandomQueue();
                    position = 0;
                    openCurrentAndNext();
                    play();
                    scheduleBroadcast("music.technostore.mp3player.metachanged");
                    return;
                } else {
                    this.shuffleMode = 0;
                }
            } else {
                setNextTrack();
            }
            saveQueue(false);
            scheduleBroadcast("music.technostore.mp3player.shufflemodechanged");
        }
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    /**
     * Chooses the next track again, since repeat changes what follows the current one, then saves
     * and broadcasts.
     */
    public void setRepeatMode(final int repeatMode) {
        synchronized (this) {
            this.repeatMode = repeatMode;
            setNextTrack();
            saveQueue(false);
            scheduleBroadcast("music.technostore.mp3player.repeatmodechanged");
        }
    }

    /**
     * Reduces the modes to one combined state. Auto-shuffle is first set to mode 1 and falls
     * through into the shuffle case, which also turns on repeat-all, so reading the state can
     * change both modes.
     */
    public RepeatMode getRepeatState() {
        int shuffleMode = getShuffleMode();
        int repeatMode = getRepeatMode();
        switch (shuffleMode) {
            case 2:
                setShuffleMode(1);
            case 1:
                if (repeatMode != 2) {
                    setRepeatMode(2);
                }
                return RepeatMode.SHUFFLE_ALL;
            default:
                switch (repeatMode) {
                    case 2:
                        return RepeatMode.LOOP_ALL;
                    case 1:
                        return RepeatMode.LOOP_ONE;
                    case 0:
                    default:
                        return RepeatMode.LOOP_NONE;
                }
        }
    }

    /**
     * Repeat is applied before shuffle; SHUFFLE_ALL means shuffle 1 with repeat-all, and the other
     * states turn shuffle off.
     */
    public void setRepeatState(RepeatMode mode) {
        int shuffleMode = 0;
        int repeatMode = 0;
        switch (mode) {
            case SHUFFLE_ALL:
                shuffleMode = 1;
                repeatMode = 2;
                break;
            case LOOP_ONE:
                repeatMode = 1;
                break;
            case LOOP_ALL:
                repeatMode = 2;
                break;
        }
        setRepeatMode(repeatMode);
        setShuffleMode(shuffleMode);
    }

    /**
     * Moves to the next RepeatMode ordinal, wrapping to 0 before MAX.
     */
    public void toggleRepeatState() {
        RepeatMode state = getRepeatState();
        int ordinal = state.ordinal() + 1;
        if (ordinal >= RepeatMode.MAX.ordinal()) {
            ordinal = 0;
        }
        setRepeatState(RepeatMode.values()[ordinal]);
    }

    /**
     * Removes the entries with this track id one at a time; i is stepped back so the entry that
     * slid into the same index is checked too.
     */
    public int removeSongById(long trackId) {
        int numremoved = 0;
        synchronized (this) {
            for (int i = 0; i < playlist.size(); i++) {
                if (playlist.get(i).id == trackId) {
                    numremoved += removeQueueRange(i, i);
                    i--;
                }
            }
        }
        if (numremoved > 0) {
            scheduleBroadcast("music.technostore.mp3player.queuechanged");
        }
        return numremoved;
    }

    /**
     * Removes the entry at position only when it still holds id, which guards against a queue that
     * changed since the caller read it.
     */
    public boolean removeSongAt(long id, int position) {
        synchronized (this) {
            if (position >= 0 && position < playlist.size()) {
                if (playlist.get(position).id != id) {
                    return false;
                }
                int numremoved = removeRange(position, position);
                if (numremoved > 0) {
                    return true;
                }
                return false;
            }
            return false;
        }
    }

    /**
     * Public form of removeQueueRange that also broadcasts the queue change.
     */
    public int removeRange(final int from, final int to) {
        int numRemoved = removeQueueRange(from, to);
        if (numRemoved > 0) {
            scheduleBroadcast("music.technostore.mp3player.queuechanged");
        }
        return numRemoved;
    }

    public int getPosition() {
        synchronized (this) {
            return position;
        }
    }

    /**
     * Stops, moves to the index and starts playing it; in auto-shuffle the queue is topped up
     * afterwards.
     */
    public void playAt(int position) {
        synchronized (this) {
            stopPlayback(false);
            this.position = position;
            openCurrentAndNext();
            play();
            scheduleBroadcast("music.technostore.mp3player.metachanged");
            if (shuffleMode == 2) {
                fillRandomQueue();
            }
        }
    }

    public int getHistorySize() {
        synchronized (this) {
            return playedHistory.size();
        }
    }

    public int getHistoryItem(final int pos) {
        synchronized (this) {
            if (pos < 0 || pos >= playedHistory.size())
                return -1;
            return playedHistory.get(pos);
        }
    }

    public int[] getHistoryArray() {
        synchronized (this) {
            int[] result = new int[playedHistory.size()];
            for (int i = 0; i < playedHistory.size(); i++) {
                result[i] = playedHistory.get(i);
            }
            return result;
        }
    }

    /**
     * @return the currently playing audio file's ID or -1
     */
    public long getCurrentSongId() {
        Song currentPlaying = song;
        if (currentPlaying == null) {
            return -1L;
        }
        return currentPlaying.id;
    }

    public String getCurrentPath() {
        synchronized (this) {
            Song currentPlaying = song;
            if (currentPlaying == null) {
                return null;
            }
            return currentPlaying.path;
        }
    }

    /**
     * @return The album name for the current file
     */
    public String getCurrentAlbum() {
        synchronized (this) {

            Song currentPlaying = song;
            if (currentPlaying == null) {
                return null;
            }
            return currentPlaying.albumName;
        }
    }

    /**
     * @return The track name for the current file
     */
    public String getCurrentTitle() {
        synchronized (this) {
            Song currentPlaying = song;
            if (currentPlaying == null) {
                return null;
            }
            return currentPlaying.title;
        }
    }

    public String getCurrentGenre() {
        synchronized (this) {
            Song currentPlaying = song;
            if (currentPlaying == null
                    || position < 0
                    || position >= playlist.size()) {
                return null;
            }
            Cursor cursor = null;

            try {
                String[] genreProjection = new String[]{
                        "name"
                };
                Uri genreUri = MediaStore.Audio.Genres.getContentUriForAudioId("external",
                        (int) playlist.get(position).id);
                cursor = getContentResolver().query(genreUri, genreProjection, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    String genre = cursor.getString(cursor
                            .getColumnIndexOrThrow("name"));
                    return genre;
                } else {
                    return null;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * @return The artist name for the current file
     */
    public String getCurrentArtist() {
        synchronized (this) {
            Song currentPlaying = song;
            if (currentPlaying == null) {
                return null;
            }
            return currentPlaying.artistName;
        }
    }

    /**
     * @return The album ID for the current file
     */
    public long getCurrentAlbumId() {
        synchronized (this) {
            Song currentPlaying = song;
            if (currentPlaying == null) {
                return -1L;
            }
            return currentPlaying.albumId;
        }
    }

    /**
     * @return The artist ID for the current file
     */
    public long getCurrentArtistId() {
        synchronized (this) {
            Song currentPlaying = song;
            if (currentPlaying == null) {
                return -1L;
            }
            return currentPlaying.artistId;
        }
    }

    public Song getCurrentSong() {
        if (song != null && player != null && player.isInitialized()) {
            song.duration = (int) player.getDuration();
        }
        return song;
    }

    /**
     * @return The current track ID
     */
    public long getCurrentTrackId() {
        Song currentPlaying = song;
        if (currentPlaying == null) {
            return -1L;
        }
        return currentPlaying.id;
    }

    public QueueItem getCurrentQueueItem() {
        return getQueueItem(position);
    }

    /**
     * Returns null while the player is not prepared, even for a valid index.
     */
    public synchronized QueueItem getQueueItem(int position) {
        if (position >= 0 && position < playlist.size() && player.isInitialized()) {
            return playlist.get(position);
        }
        return null;
    }

    public long getNextSongId() {
        synchronized (this) {
            if (nextPosition >= 0
                    && nextPosition < playlist.size()
                    && player.isInitialized()) {
                return playlist.get(nextPosition).id;
            }
            return -1L;
        }
    }

    /**
     * Reports the previous entry's id, found with getPreviousPosition(false), so the shuffle
     * history is left as is.
     */
    public long getUpcomingSongId() {
        synchronized (this) {
            if (player.isInitialized()) {
                int pos = getPreviousPosition(false);
                if (pos >= 0 && pos < playlist.size()) {
                    return playlist.get(pos).id;
                }
            }
            return -1L;
        }
    }

    /**
     * Clamps the position into 0..duration before seeking; returns -1 when no track is prepared.
     */
    public long seekTo(long position) {
        synchronized (this) {
            if (player.isInitialized()) {
                if (position < 0L) {
                    position = 0L;
                } else if (position > player.getDuration()) {
                    position = player.getDuration();
                }
                long result = player.seek(position);
                scheduleBroadcast("music.technostore.mp3player.positionchanged");
                return result;
            }
            return -1L;
        }
    }

    /**
     * Moves across track boundaries. Example: at 3000 ms a -5000 ms step gives -2000, so the
     * previous track opens and seeks to 2000 ms before its end; passing the end opens the next
     * track at the overshoot.
     */
    public void seekBy(long amount) {
        synchronized (this) {
            if (player.isInitialized()) {
                long desiredPosition = getPositionMs() + amount;
                long duration = getDurationMs();
                if (desiredPosition < 0L) {
                    playPrevious(true);
                    seekTo(getDurationMs() + desiredPosition);
                } else if (desiredPosition >= duration) {
                    playNext(true);
                    seekTo(desiredPosition - duration);
                } else {
                    seekTo(desiredPosition);
                }
            }
        }
    }

    public long getPositionMs() {
        if (player.isInitialized()) {
            return player.getPosition();
        }
        return 0L;
    }

    public long getDurationMs() {
        if (player.isInitialized()) {
            return player.getDuration();
        }
        return 0L;
    }

    public long[] getQueueIds() {
        synchronized (this) {
            final int len = playlist.size();
            final long[] list = new long[len];
            for (int i = 0; i < len; i++) {
                list[i] = playlist.get(i).id;
            }
            return list;
        }
    }

    public long getQueueIdAt(final int index) {
        synchronized (this) {
            if (index < 0 || index >= playlist.size()) {
                return -1L;
            }
            return playlist.get(index).id;
        }
    }

    public int getQueueSize() {
        synchronized (this) {
            return playlist.size();
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Accrues the time played so far before returning it, without changing the playing state.
     */
    public long getPlayedTime() {
        updatePlayedTime(playing, playing, false);
        return playedTime;
    }

    /**
     * Adds the whole seconds since the last tick while playing, moves the tick, and sets it to -1
     * when playback stops. Example: tick at 100 s, now 130 s adds 30. flush writes the total to
     * preferences.
     */
    private synchronized void updatePlayedTime(boolean wasPlaying, boolean playing, boolean flush) {
        long now = System.currentTimeMillis() / 1000L;
        if (wasPlaying) {
            if (lastTickSeconds > 0L && now > lastTickSeconds) {
                playedTime += (now - lastTickSeconds);
            }
            lastTickSeconds = now;
        }
        if (!playing) {
            lastTickSeconds = -1L;
        } else {
            if (lastTickSeconds < 0L) {
                lastTickSeconds = now;
            }
        }
        if (flush) {
            settings.edit().putLong("played_time", playedTime).apply();
        }
    }

    /**
     * Acts on a change of playing, or when started disagrees with it. Stopping starts the
     * five-minute idle stop and records idleSince; notify sends playstatechanged.
     */
    private void setPlayingState(boolean playing, boolean notify) {
        if (!playing) {
            started = false;
        }
        if (this.playing != playing || started != this.playing) {
            updatePlayedTime(this.playing, playing, !playing);
            this.playing = playing;
            if (!this.playing) {
                logger.log("Schedule shut down 5 minutes later because no song to play");
                scheduleDelayedShutdown();
                idleSince = System.currentTimeMillis();
            }
            if (notify) {
                scheduleBroadcast("music.technostore.mp3player.playstatechanged");
            }
        }
    }

    /**
     * True while playing or within five minutes (300000 ms) of the last stop.
     */
    private boolean isInRecentPause() {
        return isPlaying() || System.currentTimeMillis() - idleSince < 300000L;
    }

    /**
     * Replaces the queue when the id list differs, then opens position, or a random entry for a
     * negative position. Auto-shuffle is turned into normal shuffle first, and both histories are
     * cleared.
     */
    public void openQueue(final long[] list, final int position,
                          long sourceId, DeviceUtils.SourceType sourceType) {
        TimingLogger logger = new TimingLogger("TEST", "open " + position + "  " + System.currentTimeMillis());
        synchronized (this) {
            if (shuffleMode == 2) {
                shuffleMode = 1;
            }
            final long oldId = getCurrentTrackId();
            final int listlength = list.length;

            //检查列表是否发生变化
            boolean newlist = true;
            // A queue with the same ids in the same order is kept as it is, so its entries are not
            // rebuilt.
            if (playlist.size() == listlength) {
                newlist = false;
                for (int i = 0; i < listlength; i++) {
                    if (list[i] != playlist.get(i).id) {
                        newlist = true;
                        break;
                    }
                }
            }
            logger.addSplit("check newlist " + newlist);
            if (newlist) {
                insertIntoQueue(list, -1, sourceId, sourceType);
                scheduleBroadcast("music.technostore.mp3player.queuechanged");
            }
            logger.addSplit("process newlist");
            if (position >= 0) {
                this.position = position;
            } else {
                this.position = shuffler.pick(playlist.size());
            }
            playedHistory.clear();
            skipHistory.clear();

            logger.addSplit("misc");
            openCurrentAndNext();
            logger.addSplit("openCurrentAndNext");
            if (oldId != getCurrentTrackId()) {
                scheduleBroadcast("music.technostore.mp3player.metachanged");
            }
            if (isInRecentPause()) {
                playing = false;
                scheduleNotificationUpdate();
            }
            logger.addSplit("notify change " + (oldId != getCurrentTrackId()));
        }
        logger.dumpToLog();
    }

    public void stop() {
        stopPlayback(true);
    }

    private void playAsync() {
        Log.d("MusicPlaybackService", "Play execute on:" + Thread.currentThread().getName());
        BackgroundExecutor.execute(() -> play());
    }

    public void play() {
        playInternal(true);
    }

    /**
     * Marks playing before asking for focus, so isPlaying reads true while the rest runs, and
     * reverts if focus is refused. change picks a new next track; otherwise the stored next index
     * is prepared again.
     */
    public void playInternal(boolean change) {
        com.zjsoft.firebase_analytics.a_2.a(this, "总播放数", null, null);
        com.zjsoft.firebase_analytics.a_2.a(this, "本地歌曲播放数", null, null);
        Analytics2.logEvent(this, "PlaySuccessPercent", "Local/Success", true);
        Intent intent = new Intent("music.technostore.mp3player.player_type_change");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        setPlayingState(true, false);
        TimingLogger logger = new TimingLogger("TEST", "handlePlay " + change);
        if (audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            setPlayingState(false, false);
            logger.dumpToLog();
            return;
        }
        logger.addSplit("request audio focus");
        logger.addSplit("sendBroadcast");
        audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
        synchronized (this) {
            if (mediaSession != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mediaSession.setActive(true);
            }
            logger.addSplit("mediaSession");
            if (change) {
                setNextTrack();
            } else {
                scheduleNextTrackPosition(nextPosition);
            }
            logger.addSplit("setNextTrack");
            // A sleep timer tied to this track is pushed to its end; one tied to another track is
            // cleared.
            if (sleepTimerSong >= 0L) {
                if (getCurrentTrackId() == sleepTimerSong && player.isInitialized()) {
                    sleepTimerEnd = (System.currentTimeMillis() + player.getDuration() - player.getPosition());
                } else {
                    sleepTimerSong = -1L;
                    sleepTimerEnd = -1L;
                }
            }

            if (player.isInitialized()) {
                long duration = player.getDuration();
                // Within 2 s of the end of a track longer than 2 s, playback moves to the next
                // track instead of playing the last moments, unless repeat-one is on.
                if (repeatMode != 1 && duration > 2000L && player.getPosition() >= duration - 2000L) {
                    playNext(true);
                }
                applyEqualizer();
                logger.addSplit("gotoNext");

                // Starts quietly and fades up on the playback thread, stopping any fade-down in
                // progress.
                player.setVolume(0.2f);
                player.start();
                logger.addSplit("start");

                playerHandler.removeMessages(PlaybackHandler.FADE_DOWN);
                playerHandler.sendEmptyMessage(PlaybackHandler.FADE_UP);
                setPlayingState(true, true);
                started = true;

                logger.addSplit("reInitializeEffects");
                logger.addSplit("misc");
                cancelShutdown();
                logger.addSplit("cancelShutdown");
                scheduleNotificationUpdate();
                logger.addSplit("updateNotification");
                scheduleBroadcast("music.technostore.mp3player.metachanged");
                logger.addSplit("notifyChange");
            } else if (playlist.size() <= 0) {
                setPlayingState(false, false);
                setShuffleMode(2);
            } else {
                setPlayingState(false, false);
            }
            logger.addSplit("end");
            logger.dumpToLog();
        }
    }

    /**
     * Moves the equalizer to the player's current session when it has changed since the last
     * attach.
     */
    protected void applyEqualizer() {
        int sessionId = getAudioSessionId();
        Log.d("MusicPlaybackService", "play song:" + sessionId + " last:" + lastAudioSession);
        if (sessionId != lastAudioSession) {
            Log.d("MusicPlaybackService", "Start equalizer");
            if (lastAudioSession != -1) {
                Equalizer.applySession(this, lastAudioSession);
            }
            Equalizer.applySession(this, 0);
            if (equalizer != null) {
                equalizer.attachSession(sessionId);
            }
            lastAudioSession = sessionId;
        }
    }

    public void pauseAsync() {
        Log.d("MusicPlaybackService", "Pause execute on:" + Thread.currentThread().getName());
        BackgroundExecutor.execute(() -> {
            pause();
        });
    }

    /**
     * Stops any fade-up, tells effect panels the session closed, pauses and broadcasts the change.
     * When not playing it only refreshes the notification.
     */
    public void pause() {
        synchronized (this) {
            playerHandler.removeMessages(PlaybackHandler.FADE_UP);
            if (playing) {
                final Intent intent = new Intent(
                        "android.media.action.CLOSE_AUDIO_EFFECT_CONTROL_SESSION");
                intent.putExtra(
                        "android.media.extra.AUDIO_SESSION", getAudioSessionId());
                intent.putExtra("android.media.extra.PACKAGE_NAME", getPackageName());
                sendBroadcast(intent);
                player.pause();
                scheduleBroadcast("music.technostore.mp3player.metachanged");
                setPlayingState(false, true);
            } else {
                scheduleNotificationUpdate();
            }
        }
    }

    /**
     * Message codes used on the handler whose messages onMessage handles.
     */
    private static final class NotifyIdType {
        static final int NextTrack = 100;
        static final int Broadcast = 102;
        static final int Notification = 104;
        static final int MediaSessionUpdate = 105;
    }

    /**
     * Moves to the next entry from getNextPosition(forced). An empty queue schedules the idle
     * stop; no next entry marks playback stopped.
     */
    public void playNext(boolean forced) {
        synchronized (this) {
            forward = true;
            if (playlist.size() <= 0) {
                scheduleDelayedShutdown();
                return;
            }

            int pos = getNextPosition(forced);
            if (pos < 0) {
                setPlayingState(false, true);
                return;
            }
            stopPlayback(false);

            moveTo(pos);
            openCurrentAndNext();
            play();
            scheduleBroadcast("music.technostore.mp3player.metachanged");
        }
    }

    /**
     * @param position the new position in the playlist; the old one is kept in
     *                 playedHistory while shuffling
     */
    public void moveTo(int position) {
        // While shuffling, the old position joins the history (capped at 1000) so previous can
        // return to it.
        synchronized (this) {
            if (shuffleMode != 0) {
                playedHistory.add(this.position);
                if (playedHistory.size() > 1000) {
                    playedHistory.remove(0);
                }
            }
            this.position = position;
        }
    }

    /**
     * Sets forward false so a failed open searches backwards, then opens the previous entry
     * without choosing a next track and plays it.
     */
    public void playPrevious(boolean forced) {
        synchronized (this) {
            forward = false;
            int pos = getPreviousPosition(true);
            if (pos < 0) {
                return;
            }
            position = pos;
            stopPlayback(false);
            openCurrent();
            play();
            scheduleBroadcast("music.technostore.mp3player.metachanged");
        }
    }

    /**
     * In shuffle mode 1 returns the last history entry, removing it if asked, or -1 with no
     * history. Otherwise returns position - 1, wrapping from 0 (or -1) to the last entry.
     */
    public int getPreviousPosition(final boolean removeFromHistory) {
        synchronized (this) {
            if (shuffleMode == 1) {
                int histsize = playedHistory.size();
                if (histsize == 0) {
                    return -1;
                }
                Integer pos = playedHistory.get(histsize - 1);
                if (removeFromHistory) {
                    playedHistory.remove(histsize - 1);
                }
                return pos;
            } else {
                if (position > 0) {
                    return position - 1;
                } else {
                    return playlist.size() - 1;
                }
            }
        }
    }

    private void openCurrent() {
        openCurrentAndMaybeNext(false);
    }

    /**
     * Moves one entry and shifts position to keep it on the same item. Example: [A,B,C,D] with
     * current B at 1, move 0 to 2 gives [B,C,A,D] and position 0. Indexes past the end are clamped
     * to the last entry.
     */
    public void moveQueueItem(int index1, int index2) {
        synchronized (this) {
            if (index1 >= playlist.size()) {
                index1 = playlist.size() - 1;
            }
            if (index2 >= playlist.size()) {
                index2 = playlist.size() - 1;
            }
            if (index1 == index2) {
                return;
            }
            QueueItem tmp = playlist.remove(index1);

            if (index1 < index2) {
                playlist.add(index2, tmp);
                if (position == index1) {
                    position = index2;
                } else if (position >= index1 && position <= index2) {
                    position--;
                }
            } else if (index2 < index1) {
                playlist.add(index2, tmp);
                if (position == index1) {
                    position = index2;
                } else if (position >= index2 && position <= index1) {
                    position++;
                }
            }
            scheduleBroadcast("music.technostore.mp3player.queuechanged");
        }
    }

    /**
     * Action 2 or 4 inserts after the current entry and points nextPosition at it; other actions
     * append. Action 4 then moves to the first inserted entry and plays; with nothing selected,
     * playback starts at 0.
     */
    public void enqueue(final long[] list, final int action, long sourceId, DeviceUtils.SourceType sourceType) {
        synchronized (this) {
            if (action == 2 || action == 4){
                if (position + 1 < playlist.size()) {
                    insertIntoQueue(list, position + 1, sourceId, sourceType);
                    nextPosition = position + 1;
                    scheduleBroadcast("music.technostore.mp3player.queuechanged");
                } else {
                    insertIntoQueue(list, Integer.MAX_VALUE, sourceId, sourceType);
                    scheduleBroadcast("music.technostore.mp3player.queuechanged");
                }
            }else {
                insertIntoQueue(list, Integer.MAX_VALUE, sourceId, sourceType);
                scheduleBroadcast("music.technostore.mp3player.queuechanged");
            }
            if (action == 4) {
                position += 1;
                openCurrentAndNext();
                play();
            } else if (position < 0) {
                position = 0;
                openCurrentAndNext();
                play();
            }
        }
    }

    /**
     * Repeat-one and shuffle are exclusive here: turning on repeat-one turns shuffle off, and the
     * next press turns repeat off.
     */
    private void cycleRepeat() {
        if (repeatMode == 0) {
            setRepeatMode(1);
            if (shuffleMode != 0) {
                setShuffleMode(0);
            }
        } else {
            setRepeatMode(0);
        }
    }

    /**
     * Shuffle toggles between off and mode 1; auto-shuffle also turns off.
     */
    private void cycleShuffle() {
        if (shuffleMode == 0) {
            setShuffleMode(1);
        } else if (shuffleMode == 1 || shuffleMode == 2) {
            setShuffleMode(0);
        }
    }

    /**
     * Broadcasts a refresh request.
     */
    public void refresh() {
        scheduleBroadcast("music.technostore.mp3player.refresh");
    }

    /**
     * Broadcasts that the playlists changed.
     */
    public void notifyPlaylistChanged() {
        scheduleBroadcast("music.technostore.mp3player.playlistchanged");
    }

    /**
     * Runs each coded message on the handler thread; next-track preparation is passed on to a
     * background task.
     */
    @Override
    public void onMessage(final Message msg) {
        switch (msg.what) {
            case NotifyIdType.NextTrack:
                disposables.add(BackgroundExecutor.execute(() -> prepareNextTrack()));
                break;
            case NotifyIdType.Broadcast:
                notifyChange((String) msg.obj);
                break;
            case NotifyIdType.Notification:
                updateNotification();
                break;
            case NotifyIdType.MediaSessionUpdate:
                updateMediaSession((String) msg.obj);
                break;
            // Sleep timer tick. At zero or less it pauses and clears the timer. A fixed-time timer
            // with more than 1 s left sleeps until 500 ms before the end; otherwise it checks
            // every 500 ms. Example: 60000 ms left waits 59500 ms, finds 500 ms left, then pauses
            // at the next tick.
            case 110:
                if (sleepTimerEnd > 0L) {
                    long timeRemaining2 = getSleepRemaining();
                    if (timeRemaining2 <= 0L) {
                        pause();
                        sleepTimerEnd = -1L;
                        sleepTimerSong = -1L;
                    } else {
                        if (sleepTimerSong < 0L && timeRemaining2 > 1000L) {
                            //留点时间,避免1秒间隔的误差
                            dbHandler.sendEmptyMessageDelayed(110,
                                    timeRemaining2 - 500L);
                        } else {
                            dbHandler.sendEmptyMessageDelayed(110, 500L);
                        }
                    }
                }
                break;
            case 111:
                reloadQueueIfPermitted();
                break;
            default:
                break;
        }
    }

    /**
     * Positive time ends playback that many ms from now. Negative time while playing ends it with
     * the current track. Anything else clears the timer. The tick message is sent in each case and
     * does nothing for a cleared timer.
     */
    public void setSleepTimer(long time) {
        boolean emptyMessage = false;
        if (time > 0L) {
            sleepTimerEnd = time + System.currentTimeMillis();
            sleepTimerSong = -1L;
            emptyMessage = true;
        } else if (time < 0L && isPlaying()) {
            long remaining = getDurationMs() - getPositionMs();
            if (remaining > 0L) {
                sleepTimerEnd = System.currentTimeMillis() + remaining;
                sleepTimerSong = getCurrentTrackId();
                emptyMessage = true;
            }
        }
        if (!emptyMessage) {
            sleepTimerEnd = -1L;
            sleepTimerSong = -1L;
        }
        dbHandler.sendEmptyMessage(110);
    }

    /**
     * Fixed-time timers report end minus now, which is negative when no timer is set. Track timers
     * report what remains of that track, or -1 once another track is current.
     */
    public synchronized long getSleepRemaining() {
        if (sleepTimerSong < 0L || sleepTimerEnd <= 0L) {
            return (sleepTimerEnd - System.currentTimeMillis());
        }
        if (player.isInitialized() && getCurrentTrackId() == sleepTimerSong) {
            return player.getDuration() - player.getPosition();
        } else {
            return -1L;
        }
    }

    /**
     * A messenger already registered is not added twice.
     */
    public void addClient(Messenger messenger) {
        synchronized (clientsLock) {
            if (!clients.contains(messenger)) {
                clients.add(messenger);
            }
        }
    }

    public void removeClient(Messenger messenger) {
        synchronized (clientsLock) {
            clients.remove(messenger);
        }
    }

    public void setMediaSessionActive(boolean active) {
        if (mediaSession != null) {
            mediaSession.setActive(active);
        }
    }

    /**
     * Sends each client its own copy of msg, drops clients whose send throws RemoteException, and
     * recycles the original, so callers must not reuse msg.
     */
    private void broadcastMessage(Message msg) {
        synchronized (clientsLock) {
            Iterator<Messenger> iter = clients.iterator();
            while (iter.hasNext()) {
                Message copy = Message.obtain(msg);
                try {
                    iter.next().send(copy);
                } catch (RemoteException e) {
                    // The messenger can no longer be contacted.
                    // Take it off the list.
                    iter.remove();
                    copy.recycle();
                }
            }
        }
        msg.recycle();
    }

    private void equalizerStop() {
        equalizer.stop();
    }

    private void equalizerStopEffect() {
        equalizer.stopEffect();
    }

    private void equalizerNext() {
        equalizer.next();
    }

    private void equalizerPrevious() {
        equalizer.previous();
    }

    private void equalizerRewind() {
        equalizer.rewind();
    }

}
