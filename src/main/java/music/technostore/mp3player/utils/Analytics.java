package music.technostore.mp3player.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Crash reporting breadcrumbs and screen views. Exceptions go to crash reporting; messages and
 * screens go to the log and, where a context is known, to the analytics logger.
 */
public class Analytics {

    static final String TAG = "Analytics";

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void log(Throwable throwable) {
        com.crashlytics.android.a_2.a(throwable);
    }

    public static void logScreen(String screen) {
        log("screen " + screen);
        Context context = appContext();
        if (context != null) {
            Analytics2.logScreen(context, screen);
        }
    }

    public static void trackScreen(String screen) {
        logScreen(screen);
    }

    public static void trackPage(Activity activity, String screen) {
        log("screen " + screen);
        Analytics2.logScreen(activity, screen);
    }

    public static void logEvent(Activity activity, String category, String action) {
        Analytics2.logEvent(activity, category, action);
    }

    private static Context appContext() {
        try {
            return ContextHolder.getInstance().getContext();
        } catch (IllegalStateException notInitialized) {
            return null;
        }
    }
}
