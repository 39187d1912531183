/*
 * Keeps VideoItem records in a SQLite table named videos, keyed by video_id, with title, artist
 * and duration columns. The single instance comes from a lazy holder, and each operation gets the
 * database from DatabaseManager at call time, so createTable must already have run on that
 * database. insert writes one item and insertAll writes a list between database.c() and a t.b() in
 * finally. queryByIds reads back the rows whose ids appear in a given list.
 */
package music.technostore.mp3player.youtube.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.squareup.a.b_2;

import java.util.ArrayList;
import java.util.List;

import music.technostore.mp3player.youtube.model.VideoItem;

public class VideoTable {

    private VideoTable() {
    }

    /**
     * The holder class is loaded on the first getInstance call, so the single instance is created
     * lazily and exactly once.
     */
    protected static VideoTable getInstance() {
        return VideoTable.InstanceHolder.instance;
    }

    private static final class InstanceHolder {
        private static final VideoTable instance = new VideoTable();
    }

    public void createTable(SQLiteDatabase db) {
        // IF NOT EXISTS keeps repeated calls from failing, and making video_id the primary key is
        // what lets the replace-on-conflict writes overwrite a row.
        String sqlCreateTable = "CREATE TABLE IF NOT EXISTS videos"
                + " (video_id TEXT PRIMARY KEY, "
                + "title TEXT, "
                + "artist TEXT,"
                + "duration INTEGER"
                + "); ";
        db.execSQL(sqlCreateTable);

    }

    /**
     * Both version hooks leave the videos table and its rows unchanged.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean insert(VideoItem videoItem) {
        b_2 database = DatabaseManager.getInstance().getDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("video_id", videoItem.getId());
        contentValues.put("title", videoItem.getTitle());
        contentValues.put("artist", videoItem.getArtist());
        contentValues.put("duration", videoItem.getDuration());
        // A row with the same video_id is replaced instead of making the write fail, and a return
        // above 0 counts as success.
        long res = database.a("videos", contentValues,  SQLiteDatabase.CONFLICT_REPLACE);
        return res > 0;
    }

    public boolean insertAll(List<VideoItem> items) {
        b_2 database = DatabaseManager.getInstance().getDatabase();

        boolean isSuccess = false;
        // t is taken before the try so the finally block can call t.b() even when a write throws
        // partway through.
        b_2.c_2 t = database.c();
        try {
            for (VideoItem out : items) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("video_id", out.getId());
                contentValues.put("title", out.getTitle());
                contentValues.put("artist", out.getArtist());
                contentValues.put("duration", out.getDuration());

                database.a("videos", contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            }
            t.a();
            // An empty list reaches this line too and returns true.
            isSuccess = true;
        } catch (Throwable e) {
            // Any failure leaves the transaction unmarked and the result false.
        } finally {
            t.b();
        }
        return isSuccess;
    }

    public List<VideoItem> queryByIds(List<String> songIds) {
        List<VideoItem> items = new ArrayList<>();
        // Null or empty input returns at once without opening the database, which also keeps the
        // SQL from ending in an empty IN ().
        if (songIds == null || songIds.isEmpty()) {
            return new ArrayList<>();
        }
        b_2 database = DatabaseManager.getInstance().getDatabase();
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT * ");
        sb.append(" FROM ");
        sb.append("videos");
        sb.append(" WHERE ");
        sb.append("video_id");
        sb.append(" IN (");
        // Quotes are doubled so an id cannot break out of its string literal.
        if(songIds.size()>1) {
            for (String id : songIds) {
                sb.append("'");
                // String.valueOf turns a null id into the text null instead of throwing.
                sb.append(String.valueOf(id).replace("'", "''"));
                sb.append("'");
                sb.append(",");
            }
            // Drops the comma after the last id. Example: ids a and b give IN ('a','b'), while a
            // single id a takes the else branch and gives IN ('a').
            sb.deleteCharAt(sb.length()-1);
        }
        else {
            sb.append("'");
            sb.append(String.valueOf(songIds.get(0)).replace("'", "''"));
            sb.append("'");
        }
        sb.append(")");
        String sql = sb.toString();
        // The argument array is empty because every value is already written into the SQL text.
        Cursor cursor = database.a(sql, new String[]{});
        if (cursor != null) {
            // Rows come back in the database's order, not the order of songIds, and ids with no
            // stored row are simply left out.
            while (cursor.moveToNext()) {
                VideoItem item = new VideoItem();
                item.setId(cursor.getString(cursor.getColumnIndex("video_id")));
                item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                item.setArtist(cursor.getString(cursor.getColumnIndex("artist")));
                item.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
                items.add(item);
            }
            cursor.close();
        }
        return items;
    }
}
