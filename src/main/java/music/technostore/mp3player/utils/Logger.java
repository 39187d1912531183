/*
 * Writes diagnostic lines to logcat and also keeps them in a capped static buffer, which flush
 * appends to a file under the app's files directory. getInstance stores only the first non-null
 * context it gets, while setContext replaces it. Every logging method goes through keep, which
 * adds a timestamp and drops the oldest lines above the cap. Errors with a throwable, and log
 * calls with report set, are also passed to Analytics.
 */
package music.technostore.mp3player.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The app's diagnostic log. Lines go to logcat at once and are kept in memory (the last
 * {@link #MAX_LINES}); flush appends them to files/logs/player.log once a context is known.
 * Errors are also reported to crash reporting.
 */
public class Logger {

    static final int MAX_LINES = 500;
    static final String TAG = "Player";
    static final String LOG_FILE = "logs/player.log";

    private static Logger instance;
    private static Context context;
    /**
     * This buffer is shared by all callers; keep and flush are both static synchronized, so adding
     * lines and writing them cannot interleave.
     */
    private static final List<String> lines = new ArrayList<>();

    private Logger() {
    }

    public static synchronized Logger getInstance(Context ctx) {
        if (ctx != null && context == null) {
            // The application context is stored so that the static field does not hold on to an
            // activity.
            context = ctx.getApplicationContext();
        }
        if (instance == null) {
            instance = new Logger();
        }
        return instance;
    }

    public static void setContext(Context ctx) {
        if (ctx != null) {
            context = ctx.getApplicationContext();
        }
    }

    public void log(String message) {
        Log.d(TAG, message);
        keep("D " + message);
    }

    /**
     * @param report also send the exception to crash reporting
     */
    public void log(Throwable throwable, boolean report) {
        Log.w(TAG, throwable);
        keep("W " + stackTrace(throwable));
        if (report) {
            Analytics.log(throwable);
        }
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
        keep("E " + tag + ": " + message + (throwable != null ? "\n" + stackTrace(throwable) : ""));
        if (throwable != null) {
            Analytics.log(throwable);
        }
    }

    public static void logError(String tag, String message, Throwable throwable) {
        error(tag, message, throwable);
    }

    public static void e(String tag, String message, Throwable throwable) {
        error(tag, message, throwable);
    }

    /**
     * Appends the kept lines to the log file and forgets them. Without a context they stay
     * kept.
     */
    public static synchronized void flush() {
        if (context == null || lines.isEmpty()) {
            return;
        }
        File file = new File(context.getFilesDir(), LOG_FILE);
        // mkdirs creates the logs folder on the first flush; if it fails, the writer throws an
        // IOException.
        file.getParentFile().mkdirs();
        // Append mode adds to the existing file instead of replacing it.
        try (FileWriter writer = new FileWriter(file, true)) {
            for (String line : lines) {
                writer.write(line);
                writer.write('\n');
            }
            // The buffer is cleared only after every line has been written; after an IOException
            // the lines stay for the next flush.
            lines.clear();
        } catch (IOException e) {
            Log.w(TAG, "could not write " + file, e);
        }
    }

    private static synchronized void keep(String line) {
        String time = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        lines.add(time + " " + line);
        // Removing from the front keeps the newest 500 lines; for example, adding the 501st line
        // removes the oldest one.
        while (lines.size() > MAX_LINES) {
            lines.remove(0);
        }
    }

    private static String stackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
