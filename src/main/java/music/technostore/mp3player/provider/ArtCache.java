package music.technostore.mp3player.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import music.technostore.mp3player.fragments.PlaylistFragment;

/**
 * Remembers the tracks played last (the recent_history table), newest first, for the "Recently
 * played" list. MusicService records each track when it becomes the current one; the playlist
 * screens are told (PlaylistFragment.notifyPlaylistUpdated).
 */
public class ArtCache {

    /** Only this many tracks are kept. */
    private static final int MAX_ITEMS = 100;

    private static ArtCache instance;

    private ArtCache() {
    }

    public static synchronized ArtCache getInstance() {
        if (instance == null) {
            instance = new ArtCache();
        }
        return instance;
    }

    /**
     * Moves trackId to the head of the history, dropping the oldest entries beyond the limit.
     */
    public synchronized void update(Context context, long trackId) {
        if (trackId < 0) {
            return;
        }
        SQLiteDatabase db = DatabaseHelper.create(context).getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("track_id", trackId);
            values.put("played_time", System.currentTimeMillis());
            db.insertWithOnConflict("recent_history", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            db.execSQL("DELETE FROM recent_history WHERE track_id NOT IN (SELECT track_id FROM"
                    + " recent_history ORDER BY played_time DESC LIMIT ?)", new Object[]{MAX_ITEMS});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        PlaylistFragment.notifyPlaylistUpdated(context, -1);
    }
}
