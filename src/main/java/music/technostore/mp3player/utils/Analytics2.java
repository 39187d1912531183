package music.technostore.mp3player.utils;

import android.content.Context;

import com.zjsoft.firebase_analytics.FirebaseEventLogger;

/**
 * Usage events, sent to the analytics logger. An event is a category (the screen or feature) with
 * an action as its parameter; a screen view is an event of category "screen". The many names
 * below are the ones the screens call; they all end in {@link #logEvent(Context, String, String)}.
 */
public class Analytics2 {

    static final String ACTION = "action";
    static final String SCREEN = "screen";

    public static void logEvent(Context context, String event) {
        FirebaseEventLogger.logEvent(context, event, null, null);
    }

    public static void logEvent(Context context, String category, String action) {
        FirebaseEventLogger.logEvent(context, category, ACTION, action);
    }

    /**
     * @param alsoToLog also write the event into the app's diagnostic log
     */
    public static void logEvent(Context context, String category, String action, boolean alsoToLog) {
        logEvent(context, category, action);
        if (alsoToLog) {
            Logger.getInstance(context).log("event " + category + ": " + action);
        }
    }

    public static void trackEvent(Context context, String category, String action) {
        logEvent(context, category, action);
    }

    public static void trackEvent(Context context, String category, String action, boolean alsoToLog) {
        logEvent(context, category, action, alsoToLog);
    }

    public static void sendEvent(Context context, String category, String action) {
        logEvent(context, category, action);
    }

    /**
     * An error worth counting (not an exception): also written to the diagnostic log.
     */
    public static void logError(Context context, String category, String message) {
        logEvent(context, category, message, true);
    }

    public static void logScreen(Context context, String screen) {
        FirebaseEventLogger.logEvent(context, SCREEN, ACTION, screen);
    }

    public static void trackScreen(Context context, String screen) {
        logScreen(context, screen);
    }

    public static void trackPage(Context context, String screen) {
        logScreen(context, screen);
    }

    public static void logPageView(Context context, String screen) {
        logScreen(context, screen);
    }

    public static void logScreenView(Context context, String screen) {
        logScreen(context, screen);
    }

    public static void a(Context context, String screen) {
        logScreen(context, screen);
    }
}
