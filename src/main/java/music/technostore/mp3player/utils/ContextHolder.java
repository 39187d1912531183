/*
 * Holds one Context for code that has none passed in: initialize keeps the first context given and
 * ignores later calls, and getInstance throws IllegalStateException until initialize has run.
 */
package music.technostore.mp3player.utils;

import android.content.Context;

public class ContextHolder {
    private static ContextHolder instance;
    private final Context context;

    private ContextHolder(Context context) {
        this.context = context;
    }


    public static void initialize(Context context) {
        if (instance == null) {
            instance = new ContextHolder(context);
        }
    }

    public static ContextHolder getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Android context was not initialized.");
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }
}
