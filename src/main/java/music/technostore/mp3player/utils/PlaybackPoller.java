/*
 * Builds one stream of playback positions, shared by all callers through getInstance. A value
 * passes only while PlaybackController is available and PlayerBroadcasts.isPlaying is true. It
 * then becomes the current position and is dropped unless above zero.
 */
package music.technostore.mp3player.utils;

import a.b.f_2;

import java.util.concurrent.TimeUnit;

import music.technostore.mp3player.PlaybackController;

public class PlaybackPoller {

    private f_2<Long> pollingObservable;

    private PlaybackPoller() {
        pollingObservable = f_2.a(() -> a.b.m
                .a(500L, TimeUnit.MILLISECONDS)
                .a((a.b.e.j<Long>) l -> PlaybackController.isAvailable() && PlayerBroadcasts.isPlaying)
                .e(l -> PlaybackController.getPosition())
                .a((a.b.e.j<Long>) l -> l > 0)
                .a(io.reactivex.BackpressureStrategy.LATEST))
                .g();
    }

    public static PlaybackPoller getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public f_2<Long> getPollingObservable() {
        return pollingObservable;
    }

    /**
     * INSTANCE is created on the first getInstance call, and JVM class initialization creates it
     * only once, even across threads.
     */
    private static final class InstanceHolder {
        private static final PlaybackPoller INSTANCE = new PlaybackPoller();
    }
}
