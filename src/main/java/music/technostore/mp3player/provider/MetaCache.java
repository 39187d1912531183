package music.technostore.mp3player.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import music.technostore.mp3player.fragments.PlaylistFragment;

/**
 * Counts how often each track was played (the play_count table), for the "Top tracks" list.
 * MusicService counts each track when it becomes the current one; the playlist screens are told
 * (PlaylistFragment.notifyPlaylistUpdated).
 */
public class MetaCache {

    private static MetaCache instance;

    private MetaCache() {
    }

    public static synchronized MetaCache getInstance() {
        if (instance == null) {
            instance = new MetaCache();
        }
        return instance;
    }

    public synchronized void update(Context context, long trackId) {
        if (trackId < 0) {
            return;
        }
        SQLiteDatabase db = DatabaseHelper.create(context).getWritableDatabase();
        long now = System.currentTimeMillis();
        db.execSQL("INSERT OR IGNORE INTO play_count (track_id, count, last_played) VALUES (?, 0, ?)",
                new Object[]{trackId, now});
        db.execSQL("UPDATE play_count SET count = count + 1, last_played = ? WHERE track_id = ?",
                new Object[]{now, trackId});
        PlaylistFragment.notifyPlaylistUpdated(context, -1);
    }
}
