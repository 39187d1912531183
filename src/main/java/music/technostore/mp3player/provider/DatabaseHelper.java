/*
 * Creates and opens the app's SQLite database through SQLiteOpenHelper. create hands out one
 * shared helper built on the application context. On a new file, onCreate first lets MusicDatabase
 * add its tables and then adds the app's own tables. Version changes in either direction are
 * passed whole to MusicDatabase.
 */
package music.technostore.mp3player.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database. Its schema is MusicDatabase's music tables plus the folder
 * include/exclude list (incexc), the user playlists (playlist, playlist_music), the saved
 * playback queue (playback_queue, playback_history) and what was played (recent_history,
 * play_count).
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * The file name on the device; changing it opens a different, empty database.
     */
    public static final String DATABASE_NAME = "music.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file: a higher value leads to
     * onUpgrade, and a lower one leads to onDowngrade.
     */
    private static final int DATABASE_VERSION = 1;

    private static DatabaseHelper instance;

    /**
     * Building a helper directly gives a separate instance from the one create shares. The
     * database is only opened on the first get…Database call.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The helper shared by DataManager's main database.
     */
    public static synchronized DatabaseHelper create(Context context) {
        // The lazy creation is synchronized, so two threads cannot build two helpers. The
        // application context is used so that no activity is held by the static field.
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // MusicDatabase's tables are created first, in the same database and the same onCreate
        // transaction as the ones below.
        MusicDatabase.getInstance().onCreate(db);
        // type 1 marks an excluded (hidden) folder.
        db.execSQL("CREATE TABLE IF NOT EXISTS incexc ("
                + "_id INTEGER PRIMARY KEY, "
                + "path TEXT NOT NULL, "
                + "type INTEGER NOT NULL DEFAULT 1, "
                + "UNIQUE (path, type) ON CONFLICT IGNORE)");
        // type 0 holds song paths in playlist_music._data, type 1 YouTube video ids.
        db.execSQL("CREATE TABLE IF NOT EXISTS playlist ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "name TEXT NOT NULL, "
                + "type INTEGER NOT NULL DEFAULT 0, "
                + "_order INTEGER NOT NULL DEFAULT 0, "
                + "add_time INTEGER)");
        // With UNIQUE ON CONFLICT IGNORE, adding the same _data to a playlist twice keeps the
        // first row and drops the new one without an error.
        db.execSQL("CREATE TABLE IF NOT EXISTS playlist_music ("
                + "_id INTEGER PRIMARY KEY, "
                + "playlist_id INTEGER NOT NULL, "
                + "_data TEXT NOT NULL, "
                + "_order INTEGER NOT NULL DEFAULT 0, "
                + "UNIQUE (playlist_id, _data) ON CONFLICT IGNORE)");
        // Each queue row stores a track together with the source it was queued from and its
        // position in that source.
        db.execSQL("CREATE TABLE IF NOT EXISTS playback_queue ("
                + "_id INTEGER PRIMARY KEY, "
                + "track_id INTEGER NOT NULL, "
                + "source_id INTEGER NOT NULL, "
                + "source_type INTEGER NOT NULL, "
                + "source_position INTEGER NOT NULL)");
        // Holds bare positions with no key, so rows are only told apart by their order of
        // insertion.
        db.execSQL("CREATE TABLE IF NOT EXISTS playback_history ("
                + "position INTEGER NOT NULL)");
        // Since track_id is the key, a track has at most one row, and ArtCache's replace insert
        // refreshes played_time instead of adding a duplicate.
        db.execSQL("CREATE TABLE IF NOT EXISTS recent_history ("
                + "track_id INTEGER PRIMARY KEY, "
                + "played_time INTEGER NOT NULL)");
        // One row per track, keyed on track_id like recent_history.
        db.execSQL("CREATE TABLE IF NOT EXISTS play_count ("
                + "track_id INTEGER PRIMARY KEY, "
                + "count INTEGER NOT NULL DEFAULT 0, "
                + "last_played INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        MusicDatabase.getInstance().onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        MusicDatabase.getInstance().onDowngrade(db, oldVersion, newVersion);
    }
}
