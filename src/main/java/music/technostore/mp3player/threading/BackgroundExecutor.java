package music.technostore.mp3player.threading;

import io.reactivex.schedulers.Schedulers;
import music.technostore.mp3player.utils.Logger;

/**
 * Runs small pieces of work off the main thread on the io scheduler. The returned Disposable
 * cancels the work if it has not started yet; an exception is logged, never rethrown.
 */
public class BackgroundExecutor {

    private static final String TAG = "BackgroundExecutor";

    public static a.b.b.b_2 execute(Runnable runnable) {
        return a.b.b_2.a(() -> runnable.run())
                .b(Schedulers.io())
                .a(() -> {
                }, e -> Logger.error(TAG, "background task failed", e));
    }

    public static a.b.b.b_2 runAsync(Runnable runnable) {
        return execute(runnable);
    }
}
