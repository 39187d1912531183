package music.technostore.mp3player.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import music.technostore.mp3player.data.DataManager;
import music.technostore.mp3player.model.FolderEntry;

/**
 * Stores folder entries (a path and its include/exclude type) in the incexc table. Writing
 * through DataManager's database makes its exclusion list emit again, so a hidden folder leaves
 * the library at once.
 */
public class FolderProvider {

    private static FolderProvider instance;

    private FolderProvider() {
    }

    public static synchronized FolderProvider getInstance() {
        if (instance == null) {
            instance = new FolderProvider();
        }
        return instance;
    }

    /**
     * An entry already stored with the same path and type is left as it is.
     */
    public void insert(Context context, FolderEntry entry) {
        ContentValues values = new ContentValues();
        values.put("path", entry.path);
        values.put("type", entry.type);
        DataManager.getInstance().getDatabase().a("incexc", values, SQLiteDatabase.CONFLICT_IGNORE);
    }
}
