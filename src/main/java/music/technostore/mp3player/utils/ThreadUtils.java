/*
 * Checks whether the caller is on the main looper's thread and, if it is, passes a failure message
 * to a Crashlytics call; off the main thread it does nothing.
 */
package music.technostore.mp3player.utils;

import android.os.Looper;

public class ThreadUtils {
    public static void ensureNotOnMainThread2() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            com.crashlytics.android.c.l.e()
                    .a("ThreadUtils ensureNotOnMainThread() failed");
        }
    }
}
