// Stand-in for ijkplayer's AbstractMediaPlayer: the common part of its players, here one android.media.MediaPlayer that every call is handed on to.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

/**
 * The listeners get this wrapper, not the MediaPlayer. A chained next player must be one of these
 * wrappers too.
 */
public abstract class AbstractMediaPlayer implements IMediaPlayer {

    /**
     * Every call goes to this one Android MediaPlayer; in ijkplayer, AbstractMediaPlayer only
     * keeps and notifies listeners and leaves playback to subclasses such as IjkMediaPlayer.
     */
    private final MediaPlayer player = new MediaPlayer();
    private String dataSource;

    public void setDataSource(Context context, Uri uri) throws IOException {
        player.setDataSource(context, uri);
        dataSource = uri.toString();
    }

    public void setDataSource(String path) throws IOException {
        player.setDataSource(path);
        dataSource = path;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void prepareAsync() {
        player.prepareAsync();
    }

    public void start() {
        player.start();
    }

    public void stop() {
        player.stop();
    }

    public void pause() {
        player.pause();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void seekTo(long msec) {
        // Android's MediaPlayer takes int milliseconds, so the long is narrowed to int here.
        player.seekTo((int) msec);
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public long getDuration() {
        return player.getDuration();
    }

    public void reset() {
        player.reset();
        dataSource = null;
    }

    public void release() {
        player.release();
    }

    public void setVolume(float leftVolume, float rightVolume) {
        player.setVolume(leftVolume, rightVolume);
    }

    public int getAudioSessionId() {
        return player.getAudioSessionId();
    }

    public void setAudioSessionId(int sessionId) {
        player.setAudioSessionId(sessionId);
    }

    @SuppressWarnings("deprecation")
    public void setAudioStreamType(int streamType) {
        player.setAudioStreamType(streamType);
    }

    public void setWakeMode(Context context, int mode) {
        player.setWakeMode(context, mode);
    }

    public void setNextMediaPlayer(IMediaPlayer next) {
        player.setNextMediaPlayer(next == null ? null : ((AbstractMediaPlayer) next).player);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        player.setOnPreparedListener(listener == null ? null : mp -> listener.onPrepared(this));
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        player.setOnCompletionListener(listener == null ? null : mp -> listener.onCompletion(this));
    }

    public void setOnErrorListener(OnErrorListener listener) {
        player.setOnErrorListener(listener == null ? null
                : (mp, what, extra) -> listener.onError(this, what, extra));
    }
}
