// Stand-in for ijkplayer's IMediaPlayer: the player interface MusicService drives, with its listener types.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

public interface IMediaPlayer {

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    void setDataSource(Context context, Uri uri) throws IOException;

    void setDataSource(String path) throws IOException;

    String getDataSource();

    void prepareAsync() throws IllegalStateException;

    void start() throws IllegalStateException;

    void stop() throws IllegalStateException;

    void pause() throws IllegalStateException;

    boolean isPlaying();

    void seekTo(long msec) throws IllegalStateException;

    long getCurrentPosition();

    long getDuration();

    void reset();

    void release();

    void setVolume(float leftVolume, float rightVolume);

    int getAudioSessionId();

    void setAudioSessionId(int sessionId);

    void setAudioStreamType(int streamType);

    void setWakeMode(Context context, int mode);

    /**
     * Chains the player that starts when this one completes; null unchains.
     */
    void setNextMediaPlayer(IMediaPlayer next);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);
}
