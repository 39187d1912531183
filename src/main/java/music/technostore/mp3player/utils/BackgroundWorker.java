package music.technostore.mp3player.utils;

import android.content.Context;

import music.technostore.mp3player.provider.DatabaseHelper;

/**
 * Start-up work that must stay off the main thread.
 */
public class BackgroundWorker {

    /**
     * Opens the app's database, so that a first start creates its tables here rather than on the
     * first query of the main thread.
     */
    public static void run(Context context) {
        try {
            DatabaseHelper.create(context).getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
