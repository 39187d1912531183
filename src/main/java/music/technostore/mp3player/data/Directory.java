package music.technostore.mp3player.data;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

/**
 * Looks files of a browsed folder up in the media store.
 */
public class Directory {

    private static final String[] PROJECTION = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.TITLE
    };

    private final Context context;

    public Directory(Context context) {
        this.context = context;
    }

    /**
     * The media store entry of the file at path, or null when the media store does not know it.
     */
    public DirectoryEntry findEntry(String path) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                PROJECTION, MediaStore.Files.FileColumns.DATA + " = ?", new String[]{path}, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                return new DirectoryEntry(cursor.getLong(0), cursor.getString(1), cursor.getString(2));
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * A file as the media store lists it.
     */
    public static class DirectoryEntry {
        public final long id;
        public final String path;
        public final String title;

        DirectoryEntry(long id, String path, String title) {
            this.id = id;
            this.path = path;
            this.title = title;
        }
    }
}
