package music.technostore.mp3player.youtube.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.squareup.a.b_2;

import java.util.ArrayList;
import java.util.List;

import music.technostore.mp3player.youtube.model.VideoItem;

/**
 * The online videos played, newest first (the YouTube history list): the history table holds a
 * video id and when it was last played; the video's info is in the videos table (VideoTable), so
 * a video must be saved there before it is added here.
 */
public class HistoryDao {

    HistoryDao() {
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS history"
                + " (video_id TEXT PRIMARY KEY, "
                + "played_time INTEGER"
                + "); ");
    }

    /**
     * Puts the video at the head of the history (a video played again moves up).
     */
    public void add(VideoItem videoItem) {
        b_2 database = DatabaseManager.getInstance().getDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("video_id", videoItem.getId());
        contentValues.put("played_time", System.currentTimeMillis());
        database.a("history", contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The last limit videos played, newest first; -1 gives them all.
     */
    public List<VideoItem> getRecent(int limit) {
        List<VideoItem> items = new ArrayList<>();
        b_2 database = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = database.a("SELECT videos.* FROM history JOIN videos"
                + " ON videos.video_id = history.video_id"
                + " ORDER BY history.played_time DESC LIMIT ?", new String[]{String.valueOf(limit)});
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    VideoItem item = new VideoItem();
                    item.setId(cursor.getString(cursor.getColumnIndex("video_id")));
                    item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    item.setArtist(cursor.getString(cursor.getColumnIndex("artist")));
                    item.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
                    items.add(item);
                }
            } finally {
                cursor.close();
            }
        }
        return items;
    }

    /**
     * The videos of the history list, as getRecent.
     */
    public List<VideoItem> getVideos(int limit) {
        return getRecent(limit);
    }
}
