package music.technostore.mp3player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.Arrays;
import java.util.HashMap;

import music.technostore.mp3player.helpers.RepeatMode;
import music.technostore.mp3player.utils.DeviceUtils;

/**
 * Static front of the playback service for the screens. Activities bind through bindToService;
 * while any binding holds, service is the service's binder and every call goes straight to it.
 * Without a binding the calls do nothing and the getters answer empty values.
 *
 * The binder's names do not always say what the service does for them, so each call below names
 * the service method it reaches.
 */
public class PlaybackController {
    /**
     * The bound service, or null while no screen is bound to it.
     */
    public static MusicService2 service = null;

    private static final HashMap<Context, Connection> connections = new HashMap<>();

    /**
     * Returned by bindToService and handed back to unbindFromService.
     */
    public static final class ServiceToken {
        final Context context;

        ServiceToken(Context context) {
            this.context = context;
        }
    }

    /**
     * Starts the service (action "Bind", so it stays up after the screen unbinds while it plays)
     * and binds it. callback hears the connection after service has been set. Returns null when
     * the binding fails.
     */
    public static ServiceToken bindToService(Context context, ServiceConnection callback) {
        Intent intent = new Intent(context, MusicService.class);
        intent.setAction("Bind");
        context.startService(intent);
        Connection connection = new Connection(callback);
        if (context.bindService(new Intent(context, MusicService.class), connection, Context.BIND_AUTO_CREATE)) {
            synchronized (connections) {
                connections.put(context, connection);
            }
            return new ServiceToken(context);
        }
        return null;
    }

    /**
     * Once the last binding is gone, service is cleared.
     */
    public static void unbindFromService(ServiceToken token) {
        if (token == null) {
            return;
        }
        Connection connection;
        synchronized (connections) {
            connection = connections.remove(token.context);
            if (connections.isEmpty()) {
                service = null;
            }
        }
        if (connection != null) {
            token.context.unbindService(connection);
        }
    }

    private static final class Connection implements ServiceConnection {
        private final ServiceConnection callback;

        Connection(ServiceConnection callback) {
            this.callback = callback;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = MusicService2.MusicServiceStub.asInterface(binder);
            if (callback != null) {
                callback.onServiceConnected(name, binder);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (callback != null) {
                callback.onServiceDisconnected(name);
            }
            service = null;
        }
    }

    public static boolean isServiceBound() {
        return service != null;
    }

    public static boolean isConnected() {
        return service != null;
    }

    public static boolean isAvailable() {
        return service != null;
    }

    public static boolean isReady() {
        return service != null;
    }

    /**
     * Plays list from position (a negative position starts at a random track). forceShuffle turns
     * shuffle on first. When the queue already is this list at this position, playback just
     * resumes.
     */
    public static void playAll(Context context, long[] list, int position, long sourceId,
                               DeviceUtils.SourceType sourceType, boolean forceShuffle) {
        if (list == null || list.length == 0 || service == null) {
            return;
        }
        try {
            if (forceShuffle) {
                // setShuffleMode(1)
                service.setSpeed(1);
            }
            // getDurationMillis is getCurrentTrackId, getFavoriteCount the queue position.
            long currentId = service.getDurationMillis();
            int currentPosition = service.getFavoriteCount();
            if (position >= 0 && position < list.length && position == currentPosition
                    && currentId == list[position]
                    && Arrays.equals(list, service.getQueueIds())) {
                // playAsync
                service.resume();
                return;
            }
            // openQueue, then playAsync
            service.enqueue(list, position, sourceId, sourceValue(sourceType));
            service.resume();
        } catch (final RemoteException ignored) {
        }
    }

    /**
     * Plays all of list from its first track.
     */
    public static void playAll(long[] list) {
        playAll(null, list, 0, -1L, DeviceUtils.SourceType.NA, false);
    }

    public static void playSongs(Context context, long[] list, int position, long sourceId,
                                 DeviceUtils.SourceType sourceType, boolean forceShuffle) {
        playAll(context, list, position, sourceId, sourceType, forceShuffle);
    }

    public static void openQueue(Context context, long[] list, int position, long sourceId,
                                 DeviceUtils.SourceType sourceType, boolean forceShuffle) {
        playAll(context, list, position, sourceId, sourceType, forceShuffle);
    }

    /**
     * Makes list the queue, with position as the current track, without starting playback.
     */
    public static void playQueue(Context context, long[] list, int position, long sourceId,
                                 DeviceUtils.SourceType sourceType) {
        if (list == null || service == null) {
            return;
        }
        try {
            // openQueue
            service.enqueue(list, position, sourceId, sourceValue(sourceType));
        } catch (final RemoteException ignored) {
        }
    }

    /**
     * Inserts list right after the current track.
     */
    public static void playNext(Context context, long[] list, long sourceId,
                                DeviceUtils.SourceType sourceType) {
        if (list == null || service == null) {
            return;
        }
        try {
            // enqueue with action 2
            service.setQueue(list, 2, sourceId, sourceValue(sourceType));
        } catch (final RemoteException ignored) {
        }
    }

    /**
     * Appends list to the end of the queue.
     */
    public static void addToQueue(Context context, long[] list, long sourceId,
                                  DeviceUtils.SourceType sourceType) {
        if (list == null || service == null) {
            return;
        }
        try {
            // enqueue with action 3
            service.setQueue(list, 3, sourceId, sourceValue(sourceType));
        } catch (final RemoteException ignored) {
        }
    }

    public static void enqueue(Context context, long[] list, long sourceId,
                               DeviceUtils.SourceType sourceType) {
        addToQueue(context, list, sourceId, sourceType);
    }

    /**
     * Skips to the next track.
     */
    public static void playNext(Context context) {
        next();
    }

    public static void next() {
        try {
            if (service != null) {
                // playNext(true)
                service.reset();
            }
        } catch (final RemoteException ignored) {
        }
    }

    /**
     * force goes back a track; otherwise a failed open steps further back as well.
     */
    public static void previous(Context context, boolean force) {
        try {
            if (service != null) {
                // playPrevious(force)
                service.setShuffle(force);
            }
        } catch (final RemoteException ignored) {
        }
    }

    public static void playPrevious(Context context, boolean force) {
        previous(context, force);
    }

    public static void playOrPause() {
        try {
            if (service != null) {
                // isLooping is isPlaying; clearQueue is pauseAsync and resume playAsync.
                if (service.isLooping()) {
                    service.clearQueue();
                } else {
                    service.resume();
                }
            }
        } catch (final RemoteException ignored) {
        }
    }

    public static void togglePlayPause() {
        playOrPause();
    }

    public static void play() {
        try {
            if (service != null) {
                // playAsync
                service.resume();
            }
        } catch (final RemoteException ignored) {
        }
    }

    /**
     * Opens the file at path (a path or a content URI) as a one-track queue.
     */
    public static void openFile(String path) {
        try {
            if (service != null) {
                service.openFile(path);
            }
        } catch (final RemoteException ignored) {
        }
    }

    /**
     * Empties the queue, which stops playback.
     */
    public static void clearQueue() {
        try {
            if (service != null) {
                // removeRange over the whole queue
                service.compareItems(0, Integer.MAX_VALUE);
            }
        } catch (final RemoteException ignored) {
        }
    }

    public static void playAt(int position) {
        try {
            if (service != null) {
                // playAt
                service.setQueuePosition(position);
            }
        } catch (final RemoteException ignored) {
        }
    }

    public static void moveQueueItem(int from, int to) {
        try {
            if (service != null) {
                service.moveQueueItem(from, to);
            }
        } catch (final RemoteException ignored) {
        }
    }

    public static long[] getQueue() {
        try {
            if (service != null) {
                return service.getQueueIds();
            }
        } catch (final RemoteException ignored) {
        }
        return new long[0];
    }

    public static long[] getQueueIds() {
        return getQueue();
    }

    /**
     * Index of the current track in the queue, or -1.
     */
    public static int getQueuePosition() {
        try {
            if (service != null) {
                // getPosition
                return service.getFavoriteCount();
            }
        } catch (final RemoteException ignored) {
        }
        return -1;
    }

    /**
     * Playback position in milliseconds.
     */
    public static long getPosition() {
        try {
            if (service != null) {
                // getPositionMs
                return service.getLastPosition();
            }
        } catch (final RemoteException ignored) {
        }
        return 0L;
    }

    /**
     * Seeks to position milliseconds within the current track.
     */
    public static void seekTo(long position) {
        try {
            if (service != null) {
                // seekTo
                service.getTimeAt(position);
            }
        } catch (final RemoteException ignored) {
        }
    }

    public static void seek(long position) {
        seekTo(position);
    }

    /**
     * Steps LOOP_ALL, SHUFFLE_ALL, LOOP_NONE, LOOP_ONE and round again.
     */
    public static void cycleRepeatMode() {
        try {
            if (service != null) {
                // toggleRepeatState
                service.fastForward();
            }
        } catch (final RemoteException ignored) {
        }
    }

    public static RepeatMode getRepeatMode() {
        try {
            if (service != null) {
                // getRepeatState
                return RepeatMode.values()[service.getError()];
            }
        } catch (final RemoteException ignored) {
        }
        return RepeatMode.LOOP_NONE;
    }

    /**
     * A positive time stops playback that many milliseconds from now, a negative one at the end of
     * the current track, 0 cancels.
     */
    public static void setSleepTimer(long time) {
        try {
            if (service != null) {
                // setSleepTimer
                service.removeTrack(time);
            }
        } catch (final RemoteException ignored) {
        }
    }

    /**
     * Milliseconds left on the sleep timer; 0 or less when none runs.
     */
    public static long getSleepRemaining() {
        try {
            if (service != null) {
                // getSleepRemaining
                return service.getTrackId();
            }
        } catch (final RemoteException ignored) {
        }
        return 0L;
    }

    public static long getSleepTimerRemaining() {
        return getSleepRemaining();
    }

    /**
     * Seconds of music played in total.
     */
    public static long getPlayedTime() {
        try {
            if (service != null) {
                // getPlayedTime
                return service.getSleepTimer();
            }
        } catch (final RemoteException ignored) {
        }
        return 0L;
    }

    /**
     * Marks the media session active while music plays.
     */
    public static void setPlayingState(boolean playing) {
        try {
            if (service != null) {
                // setMediaSessionActive
                service.setScrobbling(playing);
            }
        } catch (final RemoteException ignored) {
        }
    }

    /**
     * Sends the playlistchanged broadcast, which redraws the favourite buttons and widgets.
     */
    public static void notifyFavouritesChanged() {
        try {
            if (service != null) {
                // notifyPlaylistChanged
                service.saveState();
            }
        } catch (final RemoteException ignored) {
        }
    }

    /**
     * Sends the refresh broadcast.
     */
    public static void refresh() {
        try {
            if (service != null) {
                // refresh
                service.shuffleQueue();
            }
        } catch (final RemoteException ignored) {
        }
    }

    /**
     * After the service restored its saved queue, it reads the current track's row again.
     */
    public static void onQueueReloaded() {
        try {
            if (service != null) {
                // reloadCurrentSong
                service.play();
            }
        } catch (final RemoteException ignored) {
        }
    }

    private static int sourceValue(DeviceUtils.SourceType sourceType) {
        return sourceType.value;
    }
}
