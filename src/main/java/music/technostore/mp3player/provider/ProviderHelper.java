package music.technostore.mp3player.provider;

import android.content.Context;

import music.technostore.mp3player.data.DataManager;

/**
 * Changes to the folder entries that undo what FolderProvider stored.
 */
public class ProviderHelper {

    private static ProviderHelper instance;

    private ProviderHelper() {
    }

    public static synchronized ProviderHelper getInstance() {
        if (instance == null) {
            instance = new ProviderHelper();
        }
        return instance;
    }

    /**
     * Removes the exclusion of path, so its songs come back into the library.
     */
    public void unhideDirectory(Context context, String path) {
        DataManager.getInstance().getDatabase().b("incexc", "path = ? AND type = ?", path, "1");
    }
}
