package music.technostore.mp3player.dataloaders;

import android.content.Context;
import android.database.Cursor;

import music.technostore.mp3player.model.Song;
import music.technostore.mp3player.provider.MediaUris;

/**
 * Looks a song of the library up by its file path.
 */
public class SongRepository {

    /**
     * The library's song stored under path. When the path is not in the library the Song has id
     * -1 (a Single may not emit null).
     */
    public static Song getSongFromPath(Context context, String path) {
        Cursor cursor = context.getContentResolver().query(MediaUris.SongUris.CONTENT_URI, null,
                "_data = ?", new String[]{path}, null);
        if (cursor == null) {
            return new Song();
        }
        try {
            if (cursor.moveToFirst()) {
                return Song.fromCursor(cursor);
            }
            return new Song();
        } finally {
            cursor.close();
        }
    }

    public static Song getSongByPath(Context context, String path) {
        return getSongFromPath(context, path);
    }
}
