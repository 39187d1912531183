/*
 * Declares the calls a client can make on the playback service's binder, together with the stub
 * that gives a client in the same process the service object itself. A client passes the IBinder
 * from onServiceConnected to MusicServiceStub.asInterface and then calls the returned
 * MusicService2 directly; PlaybackController keeps that result in its static service field. The
 * stub registers under DESCRIPTOR when it is constructed, and asInterface looks it up by the same
 * string.
 */
package music.technostore.mp3player;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Messenger;
import android.os.RemoteException;

import music.technostore.mp3player.helpers.QueueItem;
import music.technostore.mp3player.model.Song;

/**
 * The calls MusicService answers through its binder, in the shape of an AIDL interface. The service
 * runs in the app's own process, so a client gets the service's own binder from bindService and
 * calls it directly (see MusicServiceStub.asInterface). Several names do not say what MusicService
 * does for them (for example isLooping answers whether it plays); PlaybackController calls each by
 * what it does.
 */
public interface MusicService2 extends IInterface {
    void openFile(String path) throws RemoteException;

    /**
     * PlaybackController's playAll and playQueue pass a queue start position as action, along with
     * the numeric value of a DeviceUtils.SourceType as sourceType.
     */
    void enqueue(long[] list, int action, long sourceId, int sourceType) throws RemoteException;

    void prepare2() throws RemoteException;

    void clearQueue() throws RemoteException;

    void resume() throws RemoteException;

    void setShuffle(boolean shuffle) throws RemoteException;

    void reset() throws RemoteException;

    /**
     * PlaybackController.playNext passes 2 as position and addToQueue passes 3, so here position
     * carries an enqueue action code.
     */
    void setQueue(long[] list, int position, long sourceId, int sourceType) throws RemoteException;

    void moveQueueItem(int from, int to) throws RemoteException;

    void shuffleQueue() throws RemoteException;

    void saveState() throws RemoteException;

    boolean isLooping() throws RemoteException;

    long[] getQueueIds() throws RemoteException;

    long getTrackIdAt(int position) throws RemoteException;

    int getNowPlayingIndex() throws RemoteException;

    int getPlayCountAt(int index) throws RemoteException;

    int getSessionCount() throws RemoteException;

    int[] getCachedIndices() throws RemoteException;

    long getCurrentTime() throws RemoteException;

    /**
     * PlaybackController.getPosition returns this value as the playback position, or 0 when no
     * service is bound.
     */
    long getLastPosition() throws RemoteException;

    /**
     * PlaybackController.seekTo passes the target time and discards the returned value.
     */
    long getTimeAt(long time) throws RemoteException;

    void setSleepTimer(long time) throws RemoteException;

    /**
     * playAll compares the result with a track id from its list, so callers treat it as the
     * current track's id.
     */
    long getDurationMillis() throws RemoteException;

    QueueItem getCurrentSongInfo() throws RemoteException;

    QueueItem getSongInfoAt(int currentIndex) throws RemoteException;

    long getElapsedTime() throws RemoteException;

    long getStartTime() throws RemoteException;

    long getEndTime() throws RemoteException;

    long getTotalTime() throws RemoteException;

    void setRepeatFlag(boolean flag) throws RemoteException;

    String getTitle() throws RemoteException;

    String getArtist() throws RemoteException;

    String getAlbum() throws RemoteException;

    String getPath2() throws RemoteException;

    Song getCurrentSong() throws RemoteException;

    int getVolume() throws RemoteException;

    /**
     * playAll compares the result with a queue position, and getQueuePosition returns it as one.
     */
    int getFavoriteCount() throws RemoteException;

    void setQueuePosition(int index) throws RemoteException;

    int getRepeatMode() throws RemoteException;

    int getShuffleMode() throws RemoteException;

    int getShuffleModeIndex() throws RemoteException;

    /**
     * playAll calls this with 1 when forceShuffle is set, before it builds the queue.
     */
    void setSpeed(int percent) throws RemoteException;

    int getAudioSessionId() throws RemoteException;

    void setEqualizerBand(int band) throws RemoteException;

    void setEqualizerPreset(int preset) throws RemoteException;

    void setEqualizerGain(int band, int gain) throws RemoteException;

    int getQueueSizeValue() throws RemoteException;

    int getSeekPosition() throws RemoteException;

    int getPlaylistId() throws RemoteException;

    int getAlbumId() throws RemoteException;

    int getArtistId() throws RemoteException;

    void setVolumeLevel(int level) throws RemoteException;

    void setMute(boolean mute) throws RemoteException;

    int getRatingAt(int i) throws RemoteException;

    String getTitleAt(int i) throws RemoteException;

    void setCrossfade(int i) throws RemoteException;

    void setFavorite(int position) throws RemoteException;

    /**
     * PlaybackController.clearQueue calls compareItems(0, Integer.MAX_VALUE) and ignores the
     * result.
     */
    int compareItems(int index0, int index1) throws RemoteException;

    int indexOfTrack(long id) throws RemoteException;

    boolean removeFromQueue(long id, int sourceType) throws RemoteException;

    int getQueueSize() throws RemoteException;

    int getPosition() throws RemoteException;

    int getBufferPercent() throws RemoteException;

    int getState() throws RemoteException;

    boolean isPlaying() throws RemoteException;

    /**
     * PlaybackController.setSleepTimer passes its time in milliseconds here.
     */
    void removeTrack(long id) throws RemoteException;

    /**
     * PlaybackController.getSleepRemaining returns this value as the milliseconds left on the
     * sleep timer.
     */
    long getTrackId() throws RemoteException;

    void registerCallback(Messenger messenger) throws RemoteException;

    void unregisterCallback(Messenger messenger) throws RemoteException;

    /**
     * PlaybackController.getPlayedTime returns this value as the total seconds played.
     */
    long getSleepTimer() throws RemoteException;

    void setScrobbling(boolean enabled) throws RemoteException;

    void play() throws RemoteException;

    void stopEqualizer() throws RemoteException;

    void stop() throws RemoteException;

    void next() throws RemoteException;

    void previous() throws RemoteException;

    void rewind() throws RemoteException;

    void fastForward() throws RemoteException;

    void setRepeat(int repeatMode) throws RemoteException;

    /**
     * The result must be a valid index into RepeatMode.values(), because getRepeatMode uses it to
     * index that array.
     */
    int getError() throws RemoteException;

    void releaseResources() throws RemoteException;

    /**
     * Base of the service's binder. It registers itself as the local interface, so asInterface
     * returns the very object the service handed to onBind.
     */
    abstract class MusicServiceStub extends Binder implements MusicService2 {
        /**
         * The stub registers under this key and asInterface looks it up by it; if the two strings
         * differ, asInterface returns null.
         */
        private static final String DESCRIPTOR = "music.technostore.mp3player.MusicService2";

        public MusicServiceStub() {
            // After this call, queryLocalInterface(DESCRIPTOR) on this binder returns this same
            // object.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the service behind a binder from this process, or null for any other binder.
         */
        public static MusicService2 asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A binder from another process has no local interface, and no proxy is built here, so
            // such a binder ends in null.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // instanceof is also false when local is null, so this one check covers both cases.
            if (local instanceof MusicService2) {
                return (MusicService2) local;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
