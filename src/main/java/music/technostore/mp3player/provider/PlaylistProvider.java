package music.technostore.mp3player.provider;

import a.b.m;
import a.b.u;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.squareup.a.b_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Observable;
import music.technostore.mp3player.R;
import music.technostore.mp3player.data.DataManager;
import music.technostore.mp3player.fragments.PlaylistFragment;
import music.technostore.mp3player.model.Exclusion;
import music.technostore.mp3player.model.Playlist;
import music.technostore.mp3player.model.Song;
import music.technostore.mp3player.utils.AppPreferences;
import music.technostore.mp3player.utils.ContextHolder;
import music.technostore.mp3player.utils.FileExtensions;
import music.technostore.mp3player.youtube.database.ComponentRegistry;
import music.technostore.mp3player.youtube.model.VideoItem;

/**
 * The user's playlists: the playlist table (name, type, _order) and its entries in
 * playlist_music (_data, _order), all written through DataManager's database. A local playlist
 * (type 0) holds song paths, a YouTube playlist (type 1) video ids. The favourites list is the
 * local playlist named R.string.my_favourite_title, created when first asked for. The automatic
 * lists (last added, recently played, top tracks) are not stored here; their songs come from the
 * library (added since DeviceUtils.clearLastAdded), ArtCache and MetaCache, without the hidden
 * folders' songs. Each write tells the playlist screens (PlaylistFragment.notifyPlaylistUpdated).
 *
 * As an SQLiteOpenHelper it opens the same database file as DatabaseHelper.
 */
public class PlaylistProvider extends DatabaseHelper {

    private static final int MAX_AUTO_PLAYLIST_SONGS = 100;

    public PlaylistProvider(Context context) {
        super(context);
    }

    private static b_2 database() {
        return DataManager.getInstance().getDatabase();
    }

    private static void notifyChanged(long playlistId) {
        PlaylistFragment.notifyPlaylistUpdated(ContextHolder.getInstance().getContext(), playlistId);
    }

    /**
     * The stored playlists in their order, each with its entry count.
     */
    public static u<List<Playlist>> getPlaylists() {
        return u.b(() -> {
            List<Playlist> playlists = new ArrayList<>();
            Cursor cursor = database().a("SELECT playlist._id, playlist.name, playlist.type,"
                    + " playlist._order, COUNT(playlist_music._id) AS song_count FROM playlist"
                    + " LEFT OUTER JOIN playlist_music ON playlist_music.playlist_id = playlist._id"
                    + " GROUP BY playlist._id ORDER BY playlist._order, playlist._id", new String[0]);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        Playlist playlist = new Playlist(cursor.getLong(0), cursor.getString(1),
                                cursor.getInt(4));
                        playlist.type = cursor.getInt(2);
                        playlist.order = cursor.getInt(3);
                        playlists.add(playlist);
                    }
                } finally {
                    cursor.close();
                }
            }
            return playlists;
        });
    }

    /**
     * Makes sure the favourites list is among playlists, creating it when it is not stored yet.
     */
    public static void preparePlaylists(List<Playlist> playlists) {
        long favouriteId = getFavouritePlaylistId(ContextHolder.getInstance().getContext());
        for (Playlist playlist : playlists) {
            if (playlist.id == favouriteId) {
                return;
            }
        }
        Playlist favourite = new Playlist(favouriteId,
                ContextHolder.getInstance().getContext().getString(R.string.my_favourite_title), 0);
        playlists.add(0, favourite);
    }

    /**
     * The songs of a playlist in list order. Entries whose file is not in the library are left
     * out. The automatic lists give the newest songs, the songs played last and the songs played
     * most, leaving out the songs of excluded folders as the library does.
     */
    public static m<List<Song>> getSongs(final Playlist playlist) {
        return new m<List<Song>>(Observable.fromCallable(() -> querySongs(playlist.id)));
    }

    private static List<Song> querySongs(long playlistId) {
        String sql;
        String[] args;
        Playlist.PlaylistType type = Playlist.PlaylistType.fromId(playlistId);
        switch (type) {
            case LastAdded:
                // Songs added before the list was last cleared are left out (data_added is in
                // seconds, the cutoff in milliseconds).
                long cutoff = AppPreferences.getInstance(ContextHolder.getInstance().getContext())
                        .getLastAddedCutoff() / 1000;
                sql = "SELECT * FROM musics WHERE data_added > ? ORDER BY data_added DESC LIMIT ?";
                args = new String[]{String.valueOf(cutoff), String.valueOf(MAX_AUTO_PLAYLIST_SONGS)};
                break;
            case RecentlyPlayed:
                sql = "SELECT musics.* FROM recent_history JOIN musics"
                        + " ON musics._id = recent_history.track_id ORDER BY recent_history.played_time DESC";
                args = new String[0];
                break;
            case TopTracks:
                sql = "SELECT musics.* FROM play_count JOIN musics ON musics._id = play_count.track_id"
                        + " ORDER BY play_count.count DESC, play_count.last_played DESC LIMIT ?";
                args = new String[]{String.valueOf(MAX_AUTO_PLAYLIST_SONGS)};
                break;
            case NativeList:
                sql = "SELECT musics.* FROM playlist_music JOIN musics"
                        + " ON musics._data = playlist_music._data WHERE playlist_music.playlist_id = ?"
                        + " ORDER BY playlist_music._order, playlist_music._id";
                args = new String[]{String.valueOf(playlistId)};
                break;
            default:
                return new ArrayList<>();
        }
        List<Exclusion> exclusions = type == Playlist.PlaylistType.NativeList ? new ArrayList<>()
                : ExcludeProvider.getInstance().getExcludes(ContextHolder.getInstance().getContext());
        List<Song> songs = new ArrayList<>();
        Cursor cursor = database().a(sql, args);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    Song song = Song.fromCursor(cursor);
                    if (!com.a.a.j.a(exclusions).c((com.a.a.a.j<Exclusion>) exclusion -> FileExtensions.isPathExcluded(song.path, exclusion.path))) {
                        songs.add(song);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return songs;
    }

    /**
     * The entries (paths or video ids) of a playlist, in list order.
     */
    private static List<String> queryEntries(long playlistId) {
        List<String> entries = new ArrayList<>();
        Cursor cursor = database().a("SELECT _data FROM playlist_music WHERE playlist_id = ?"
                + " ORDER BY _order, _id", new String[]{String.valueOf(playlistId)});
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    entries.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
        }
        return entries;
    }

    public static m<List<String>> getVideoIds(final Playlist playlist) {
        return new m<List<String>>(Observable.fromCallable(() -> queryEntries(playlist.id)));
    }

    /**
     * The videos of a YouTube playlist, in list order, as the video table stores them.
     */
    public static m<List<VideoItem>> getVideoItems(final long playlistId) {
        return new m<List<VideoItem>>(Observable.fromCallable(() -> {
            List<String> ids = queryEntries(playlistId);
            if (ids.isEmpty()) {
                return Collections.<VideoItem>emptyList();
            }
            return ComponentRegistry.getInstance().getVideoDao().findByIds(ids);
        }));
    }

    public static m<List<VideoItem>> getVideos(long playlistId) {
        return getVideoItems(playlistId);
    }

    /**
     * The id of the playlist with this exact name, or -1.
     */
    public static long findPlaylistId(String name) {
        Cursor cursor = database().a("SELECT _id FROM playlist WHERE name = ?", new String[]{name});
        long id = -1;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    id = cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        return id;
    }

    /**
     * Adds a playlist after the others. Returns its id, or -1 when the insert failed.
     */
    public static long createPlaylist(String name, int type) {
        b_2 db = database();
        int order = 0;
        Cursor cursor = db.a("SELECT MAX(_order) FROM playlist", new String[0]);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst() && !cursor.isNull(0)) {
                    order = cursor.getInt(0) + 1;
                }
            } finally {
                cursor.close();
            }
        }
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("type", type);
        values.put("_order", order);
        values.put("add_time", System.currentTimeMillis() / 1000);
        long id = db.a("playlist", values);
        if (id != -1) {
            notifyChanged(-1);
        }
        return id;
    }

    public static long getFavouritePlaylistId(Context context) {
        String name = context.getString(R.string.my_favourite_title);
        synchronized (PlaylistProvider.class) {
            long id = findPlaylistId(name);
            if (id == -1) {
                id = createPlaylist(name, 0);
            }
            return id;
        }
    }

    public static long getFavouritesPlaylistId(Context context) {
        return getFavouritePlaylistId(context);
    }

    public static boolean isFavourite(Context context, String path) {
        Cursor cursor = database().a("SELECT _id FROM playlist_music WHERE playlist_id = ? AND _data = ?",
                new String[]{String.valueOf(getFavouritePlaylistId(context)), path});
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * Appends the entries to the end of the playlist. An entry already in it is not added again.
     * Returns the number of entries added.
     */
    public static int addSongs(long playlistId, List<String> entries) {
        b_2 db = database();
        int added = 0;
        b_2.c_2 transaction = db.c();
        try {
            int order = 0;
            Cursor cursor = db.a("SELECT MAX(_order) FROM playlist_music WHERE playlist_id = ?",
                    new String[]{String.valueOf(playlistId)});
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst() && !cursor.isNull(0)) {
                        order = cursor.getInt(0) + 1;
                    }
                } finally {
                    cursor.close();
                }
            }
            for (String entry : entries) {
                ContentValues values = new ContentValues();
                values.put("playlist_id", playlistId);
                values.put("_data", entry);
                values.put("_order", order);
                if (db.a("playlist_music", values, SQLiteDatabase.CONFLICT_IGNORE) != -1) {
                    order++;
                    added++;
                }
            }
            transaction.a();
        } finally {
            transaction.b();
        }
        if (added > 0) {
            notifyChanged(playlistId);
        }
        return added;
    }

    public static int addToPlaylist(long playlistId, List<String> entries) {
        return addSongs(playlistId, entries);
    }

    public static int addToFavourites(long favouritesId, List<String> entries) {
        return addSongs(favouritesId, entries);
    }

    /**
     * Returns true when the entry was in the playlist.
     */
    public static boolean removeFromPlaylist(String entry, long playlistId) {
        boolean removed = database().b("playlist_music", "playlist_id = ? AND _data = ?",
                String.valueOf(playlistId), entry) > 0;
        if (removed) {
            notifyChanged(playlistId);
        }
        return removed;
    }

    public static boolean removeSong(String entry, long playlistId) {
        return removeFromPlaylist(entry, playlistId);
    }

    public static boolean removeFromFavourites(String entry, long favouritesId) {
        return removeFromPlaylist(entry, favouritesId);
    }

    /**
     * Takes songs whose files are gone out of every playlist.
     */
    public static void removeTracks(Context context, List<String> paths) {
        if (paths.isEmpty()) {
            return;
        }
        b_2 db = database();
        b_2.c_2 transaction = db.c();
        try {
            for (String path : paths) {
                db.b("playlist_music", "_data = ?", path);
            }
            transaction.a();
        } finally {
            transaction.b();
        }
        notifyChanged(-1);
    }

    /**
     * Moves the entry at fromPosition to toPosition; the entries between shift by one.
     */
    public static void moveItem(Playlist playlist, int fromPosition, int toPosition) {
        b_2 db = database();
        List<Long> rows = new ArrayList<>();
        Cursor cursor = db.a("SELECT _id FROM playlist_music WHERE playlist_id = ? ORDER BY _order, _id",
                new String[]{String.valueOf(playlist.id)});
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    rows.add(cursor.getLong(0));
                }
            } finally {
                cursor.close();
            }
        }
        if (fromPosition < 0 || fromPosition >= rows.size() || toPosition < 0
                || toPosition >= rows.size()) {
            return;
        }
        rows.add(toPosition, rows.remove(fromPosition));
        b_2.c_2 transaction = db.c();
        try {
            for (int i = 0; i < rows.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("_order", i);
                db.a("playlist_music", values, "_id = ?", String.valueOf(rows.get(i)));
            }
            transaction.a();
        } finally {
            transaction.b();
        }
    }

    public static void deletePlaylist(Playlist playlist) {
        deletePlaylists(Collections.singletonList(playlist.id));
    }

    /**
     * Deletes the playlists with their entries.
     */
    public static void deletePlaylists(List<Long> playlistIds) {
        b_2 db = database();
        b_2.c_2 transaction = db.c();
        try {
            for (Long id : playlistIds) {
                db.b("playlist_music", "playlist_id = ?", String.valueOf(id));
                db.b("playlist", "_id = ?", String.valueOf(id));
            }
            transaction.a();
        } finally {
            transaction.b();
        }
        notifyChanged(-1);
    }

    /**
     * Empties the favourites list; the list itself stays.
     */
    public static void clearFavourites(Context context) {
        long favouriteId = getFavouritePlaylistId(context);
        database().b("playlist_music", "playlist_id = ?", String.valueOf(favouriteId));
        notifyChanged(favouriteId);
    }
}
