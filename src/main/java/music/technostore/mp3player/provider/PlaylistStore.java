/*
 * Saves the playing queue and shuffle history as a full snapshot and restores them later.
 * saveQueue empties both tables and rewrites them in one transaction, so a failure leaves the
 * previous snapshot in place. loadQueue reads the rows back in insertion order and turns each
 * stored ordinal into a SourceType. loadHistory needs the queue's size, so loadQueue should run
 * first. All three methods synchronize on the single shared instance, so a save and a load never
 * interleave.
 */
package music.technostore.mp3player.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import music.technostore.mp3player.helpers.QueueItem;
import music.technostore.mp3player.utils.DeviceUtils;

/**
 * Keeps the playing queue and the shuffle history (positions in the queue) across restarts of
 * the service, in the playback_queue and playback_history tables.
 */
public class PlaylistStore {

    private static PlaylistStore instance;

    private PlaylistStore() {
    }

    /**
     * Built lazily on the first call, and every caller shares the one object.
     */
    public static synchronized PlaylistStore getInstance() {
        if (instance == null) {
            instance = new PlaylistStore();
        }
        return instance;
    }

    /**
     * Replaces the stored queue and history. A null history (shuffle off) clears it.
     */
    public synchronized void saveQueue(Context context, ArrayList<QueueItem> queue,
                                       LinkedList<Integer> history) {
        SQLiteDatabase db = DatabaseHelper.create(context).getWritableDatabase();
        // If anything throws before setTransactionSuccessful, endTransaction rolls back, and both
        // the deletes and the inserts are undone.
        db.beginTransaction();
        try {
            // The tables hold only the latest snapshot, never rows from earlier saves.
            db.delete("playback_queue", null, null);
            db.delete("playback_history", null, null);
            for (QueueItem item : queue) {
                ContentValues values = new ContentValues();
                values.put("track_id", item.id);
                values.put("source_id", item.sourceId);
                // A null sourceType is stored as 0, so on load it comes back as the first
                // SourceType.
                values.put("source_type", item.sourceType == null ? 0 : item.sourceType.ordinal());
                values.put("source_position", item.sourcePosition);
                db.insert("playback_queue", null, values);
            }
            // With a null history, the delete above leaves playback_history empty.
            if (history != null) {
                for (Integer position : history) {
                    ContentValues values = new ContentValues();
                    values.put("position", position);
                    db.insert("playback_history", null, values);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized List<QueueItem> loadQueue(Context context) {
        List<QueueItem> queue = new ArrayList<>();
        DeviceUtils.SourceType[] types = DeviceUtils.SourceType.values();
        Cursor cursor = DatabaseHelper.create(context).getReadableDatabase().query("playback_queue",
                new String[]{"track_id", "source_id", "source_type", "source_position"},
                null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                int type = cursor.getInt(2);
                queue.add(new QueueItem(cursor.getLong(0), cursor.getLong(1),
                        type >= 0 && type < types.length ? types[type] : types[0], cursor.getInt(3)));
            }
        } finally {
            cursor.close();
        }
        return queue;
    }

    /**
     * The stored history, without positions that no longer fall inside a queue of queueSize.
     */
    public synchronized LinkedList<Integer> loadHistory(Context context, int queueSize) {
        LinkedList<Integer> history = new LinkedList<>();
        Cursor cursor = DatabaseHelper.create(context).getReadableDatabase().query("playback_history",
                new String[]{"position"}, null, null, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                int position = cursor.getInt(0);
                // For example, with queueSize 5, stored positions 2, 7 and 4 load as 2 and 4.
                if (position >= 0 && position < queueSize) {
                    history.add(position);
                }
            }
        } finally {
            cursor.close();
        }
        return history;
    }
}
