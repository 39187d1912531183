package music.technostore.mp3player.model;

import android.database.Cursor;

/**
 * An excluded path: a row of the incexc table.
 */
public class Exclusion {

    public String path;

    public Exclusion(Cursor cursor) {
        path = cursor.getString(cursor.getColumnIndexOrThrow("path"));
    }
}
