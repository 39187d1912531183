/*
 * Each call builds a new list of Exclusion objects, one for each row of the cursor returned for
 * the type-1 query. Nothing is cached between calls.
 */
package music.technostore.mp3player.provider;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import music.technostore.mp3player.data.DataManager;
import music.technostore.mp3player.model.Exclusion;

/**
 * Reads the excluded (hidden) folders: the incexc rows of type 1.
 */
public class ExcludeProvider {

    private static ExcludeProvider instance;

    private ExcludeProvider() {
    }

    public static synchronized ExcludeProvider getInstance() {
        if (instance == null) {
            instance = new ExcludeProvider();
        }
        return instance;
    }

    public List<Exclusion> getExcludes(Context context) {
        List<Exclusion> exclusions = new ArrayList<>();
        Cursor cursor = DataManager.getInstance().getDatabase()
                .a("SELECT * FROM incexc WHERE type = ?", new String[]{"1"});
        // If no cursor comes back, the list returned is empty.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    exclusions.add(new Exclusion(cursor));
                }
            } finally {
                // The close sits in finally, so the cursor is closed even if building an Exclusion
                // throws.
                cursor.close();
            }
        }
        return exclusions;
    }
}
