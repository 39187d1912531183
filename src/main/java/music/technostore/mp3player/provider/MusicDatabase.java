/*
 * Keeps the player's own SQLite catalogue of songs, albums, album art, artists and genres.
 * onCreate builds six tables and the album_info view, and the public query and update methods
 * reach them through the object that DataManager.getInstance().getDatabase() returns. The sync
 * methods first read the stored paths or names, then pass the incoming rows to the matching insert
 * method; the caller's ids are kept only when the stored table or view is empty. Album identity is
 * read from album_info, which is derived from musics, so an album can be found by name and artist
 * only once some song row carries its id. insertSongs without ids looks album and artist ids up by
 * name, so albums and artists need to be stored before songs, or those ids come out as -1.
 */
package music.technostore.mp3player.provider;

import a.b.m;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.a.a.j;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.squareup.a.b_2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import music.technostore.mp3player.data.CursorMapper;
import music.technostore.mp3player.data.DataManager;
import music.technostore.mp3player.model.Album;
import music.technostore.mp3player.model.Artist;
import music.technostore.mp3player.model.Genre;
import music.technostore.mp3player.model.Song;
import music.technostore.mp3player.utils.FormatUtils;

/**
 * Holds no fields, and the private constructor leaves getInstance as the only way to reach an
 * instance.
 */
public class MusicDatabase {

    private MusicDatabase() {
    }

    /**
     * The JVM initializes the holder class on the first getInstance call, so the single instance
     * is created lazily and only once.
     */
    private static final class SingletonHolder {
        private static final MusicDatabase INSTANCE = new MusicDatabase();
    }

    public static MusicDatabase getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Order matters only for the view, which is built last because its SELECT reads musics and
     * album_art.
     */
    public void onCreate(SQLiteDatabase db) {

        createMusicsTable(db);
        createAlbumsTable(db);
        createAlbumArtTable(db);
        createArtistsTable(db);
        createGenresTable(db);
        createGenresMapTable(db);
        createAlbumInfoView(db);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion,
        int newVersion) {
    }

    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @SuppressWarnings("StringBufferReplaceableByString")
    private void createGenresMapTable(SQLiteDatabase db) {
        // Each (audio_id, genre_id) pair may appear once. The table-level ON CONFLICT IGNORE makes
        // SQLite skip an insert or update that would repeat a pair instead of failing, which
        // shapes the results of insertGenreMappings, updateGenreMapping and replaceGenre.
        String s = new StringBuilder()
                .append("CREATE TABLE IF NOT EXISTS ")
                .append("audio_genres_map").append("(")
                .append("_id").append(" INTEGER PRIMARY KEY, ")
                .append("audio_id")
                .append(" INTEGER NOT NULL, ")
                .append("genre_id")
                .append(" INTEGER NOT NULL,")
                .append("UNIQUE (").append("audio_id").append(",")
                .append("genre_id")
                .append(") ON CONFLICT IGNORE)")
                .toString();
        db.execSQL(s);
    }

    @SuppressWarnings("StringBufferReplaceableByString")
    private void createGenresTable(SQLiteDatabase db) {
        // name has no UNIQUE constraint, so repeated names are kept out only by the checks in
        // syncGenres and getOrInsertGenreId.
        String s = new StringBuilder()
                .append("CREATE TABLE IF NOT EXISTS ")
                .append("audio_genres").append("(")
                .append("_id").append(" INTEGER PRIMARY KEY, ")
                .append("name").append(" TEXT NOT NULL)")
                .toString();
        db.execSQL(s);
    }

    @SuppressWarnings("StringBufferReplaceableByString")
    private void createArtistsTable(SQLiteDatabase db) {

        // artist is nullable and not UNIQUE; repeats are kept out only by syncArtists and
        // getOrInsertArtistId checking first.
        String s = new StringBuilder().append("CREATE TABLE IF NOT EXISTS ")
                .append("artists").append(" (")
                .append("_id").append(" INTEGER PRIMARY KEY, ")
                .append("artist").append(" TEXT, ")
                .append("artist_art").append(" TEXT").append(")")
                .toString();
        db.execSQL(s);
    }

    @SuppressWarnings("StringBufferReplaceableByString")
    private void createAlbumsTable(SQLiteDatabase db) {
        // Albums are stored by name alone, with no artist column and no UNIQUE constraint, so the
        // album-artist pairing exists only through musics rows, as read via album_info.
        String s = new StringBuilder().append("CREATE TABLE IF NOT EXISTS ")
                .append("albums").append(" (")
                .append("_id").append(" INTEGER PRIMARY KEY, ")
                .append("album").append(" TEXT)")
                .toString();
        db.execSQL(s);
    }

    @SuppressWarnings("StringBufferReplaceableByString")
    private void createAlbumArtTable(SQLiteDatabase db) {
        // _id is meant to equal an album id rather than be an independent key: every writer sets
        // it from an album id, and album_info joins on musics.album_id = album_art._id.
        String s = new StringBuilder().append("CREATE TABLE IF NOT EXISTS ")
                .append("album_art").append(" (")
                .append("_id").append(" INTEGER PRIMARY KEY, ")
                .append("album_art").append(" TEXT,")
                .append("modified_album_art").append(" TEXT")
                .append(")")
                .toString();

        db.execSQL(s);
    }

    private void createAlbumInfoView(SQLiteDatabase db) {
        String s;
        // Yields one row per album_id present in musics, and the LEFT OUTER JOIN leaves album_art
        // and modified_album_art null for albums with no art row. album and artist are bare
        // columns under GROUP BY, so SQLite takes them from one row of the group: if album 7 has
        // songs by A and B, the view shows only one of those artists, and lookups by name and
        // artist match only that one.
        s = new StringBuilder().append("CREATE VIEW ")
                .append("album_info")
                .append(" AS SELECT ")
                .append("musics").append(".")
                .append("album_id").append(" AS ")
                .append("_id").append(", ")
                .append("album").append(", ")
                .append("artist").append(", ")
                .append("artist_id").append(", ")
                .append("album_art").append(", ")
                .append("modified_album_art")
                .append(" FROM ")
                .append("musics")
                .append(" LEFT OUTER JOIN ")
                .append("album_art").append(" ON ")
                .append("musics").append(".")
                .append("album_id").append("=")
                .append("album_art").append(".")
                .append("_id")
                .append(" GROUP BY ")
                .append("musics").append(".")
                .append("album_id").toString();
        db.execSQL(s);

    }

    @SuppressWarnings("StringBufferReplaceableByString")
    private void createMusicsTable(SQLiteDatabase db) {
        // _data holds the file path and is UNIQUE, so each path occurs once. album_id and
        // artist_id are NOT NULL and point to albums and artists by id, with no foreign key
        // constraint. duration defaults to 0.
        String createMusicTableSql = new StringBuilder().append("CREATE TABLE IF NOT EXISTS ")
                .append("musics").append(" (")
                .append("_id").append(" INTEGER PRIMARY KEY, ")
                .append("title").append(" TEXT, ")
                .append("album_id").append(" INTEGER NOT NULL, ")
                .append("album").append(" TEXT, ")
                .append("artist_id").append(" INTEGER NOT NULL, ")
                .append("artist").append(" TEXT, ")
                .append("_data").append(" TEXT UNIQUE, ")
                .append("duration").append(" INTEGER DEFAULT 0, ")
                .append("_size").append(" INTEGER, ")
                .append("track").append(" INTEGER, ")
                .append("data_added").append(" INTEGER, ")
                .append("data_modified").append(" INTEGER, ")
                .append("cover_url").append(" TEXT")
                .append(")")
                .toString();
        db.execSQL(createMusicTableSql);
    }

    /**
     * With isAddId set, the caller's song.id, albumId and artistId are written as given. Otherwise
     * SQLite assigns _id, because INTEGER PRIMARY KEY aliases the rowid, and the album and artist
     * ids are looked up by name, overwriting those fields on the passed Song objects. A lookup
     * that finds nothing stores -1. Returns true whenever no call throws.
     */
    public boolean insertSongs(List<Song> songs, boolean isAddId) {
        DataManager dataManager = DataManager.getInstance();
        b_2 db = dataManager.getDatabase();
        b_2.c_2 transaction = db.c();
        try {
            for (Song song : songs) {
                ContentValues values = new ContentValues();
                if (isAddId) {
                    values.put("_id", song.id);
                } else {
                    // compareArts false allows the name-only fallback: album X stored only with
                    // artist Y still yields X's id for a song by artist Z.
                    song.albumId = getAlbumId(song.album, song.artist, false);
                    song.artistId = getArtistId(song.artist);
                }
                values.put("title", song.title);
                values.put("album_id", song.albumId);
                values.put("album", song.album);
                values.put("artist_id", song.artistId);
                values.put("artist", song.artist);
                values.put("_data", song.data);
                values.put("duration", song.duration);
                values.put("_size", song.size);
                values.put("track", song.track);
                values.put("data_added", song.dateAdded);
                values.put("data_modified", song.dateModified);
                values.put("cover_url", song.coverUrl);
                // A song whose path is already stored meets the UNIQUE constraint on _data;
                // CONFLICT_IGNORE is passed for that case.
                db.a("musics", values,
                        SQLiteDatabase.CONFLICT_IGNORE);
            }
            // transaction.a() is reached only after every row call has returned without throwing;
            // transaction.b() runs in every case through finally.
            transaction.a();
        } finally {
            transaction.b();
        }
        return true;
    }

    /**
     * Returns the songs whose path is not stored yet and whose file exists.
     */
    public List<Song> filterNewSongs(final List<Song> songs) {
        // An empty input is returned as the same list object.
        if (songs.isEmpty()) {
            return songs;
        }
        DataManager dataManager = DataManager.getInstance();
        b_2 db = dataManager.getDatabase();
        String sql = "SELECT _data FROM musics";
        Cursor cursor = db.a(sql, new String[0]);
        // When the query gives no cursor or nothing is stored yet, the input comes back
        // unfiltered, so file existence is not checked in those cases.
        if (cursor == null) {
            return songs;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return songs;
        }
        List<String> dataList = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                String data = cursor.getString(cursor
                        .getColumnIndexOrThrow("_data"));
                dataList.add(data);
            }
        } finally {
            cursor.close();
        }
        // The lambda given to b is true when some stored path equals song.data, and the lambda
        // given to a is true when the file exists on disk. Each song is compared against the whole
        // path list, so the cost grows as songs times stored paths.
        return j.a(songs)
                .b((com.a.a.a.j<Song>) song -> j.a(dataList).c((com.a.a.a.j<String>) s -> s.equals(song.data)))
                .a((com.a.a.a.j<Song>) song -> new File(song.data).exists())
                .c();
    }

    /**
     * Only checks whether musics has any row. An empty table takes the songs with their own ids;
     * otherwise insertSongs resolves album and artist ids by name. No filtering happens here,
     * because repeated paths meet the _data constraint inside insertSongs. Returns false only when
     * the query gives no cursor.
     */
    public boolean syncSongs(List<Song> songs) {
        if (songs.isEmpty()) {
            return true;
        }
        DataManager dataManager = DataManager.getInstance();
        b_2 db = dataManager.getDatabase();
        String schema = "SELECT _data FROM musics";
        Cursor cursor = db.a(schema, new String[0]);
        if (cursor == null) {
            return false;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return insertSongs(songs, true);
        }
        cursor.close();
        return insertSongs(songs, false);
    }

    public boolean updateSong(Song song) {
        DataManager dataManager = DataManager.getInstance();
        b_2 db = dataManager.getDatabase();
        ContentValues values = new ContentValues();
        values.put("_id", song.id);
        values.put("title", song.title);
        values.put("album_id", song.albumId);
        values.put("album", song.album);
        values.put("artist_id", song.artistId);
        values.put("artist", song.artist);
        values.put("_data", song.data);
        values.put("duration", song.duration);
        values.put("_size", song.size);
        values.put("track", song.track);
        values.put("data_added", song.dateAdded);
        // data_modified is stored in whole seconds, so a clock value of 5500 ms is written as 5.
        values.put("data_modified", System.currentTimeMillis() / 1000);
        values.put("cover_url", song.coverUrl);
        // Rows are matched by path, so song.data must equal the stored path. The write also sets
        // _id to song.id, and CONFLICT_REPLACE is passed for a collision with another row's _id or
        // _data. Returns false when no row has that path.
        int row = db.a("musics", values,
                SQLiteDatabase.CONFLICT_REPLACE,
                "_data = ?", new String[]{song.data});
        return row > 0;
    }

    public m<List<Song>> getSongs() {
        DataManager dataManager = DataManager.getInstance();
        b_2 db = dataManager.getDatabase();
        String sql = "SELECT * FROM musics";
        // Reads every column and turns each row into a Song through Song.fromCursor, with
        // CursorMapper.map producing the result.
        return CursorMapper.map(db.a("musics",
                sql, new String[0]),
                cursor -> Song.fromCursor(cursor));
    }

    public List<String> getSongPaths() {
        DataManager dataManager = DataManager.getInstance();
        b_2 db = dataManager.getDatabase();
        String schema = "SELECT _data FROM musics";
        Cursor cursor = db.a(schema, new String[0]);
        List<String> paths = new ArrayList<String>();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // getColumnIndex returns -1 for a missing column, and getString then throws.
                    // The catch logs the exception and the paths read so far are returned. A null
                    // cursor gives an empty list.
                    String path = cursor.getString(cursor
                            .getColumnIndex("_data"));
                    paths.add(path);
                }
            } catch (Exception ex) {
                ThrowableExtension.printStackTrace(ex);
            } finally {
                cursor.close();
            }
        }
        return paths;
    }

    /**
     * With insertId false, SQLite assigns _id. An empty list returns true at once, and names are
     * not checked for duplicates here.
     */
    public boolean insertGenres(List<Genre> genres, boolean insertId) {
        if (genres.isEmpty()) {
            return true;
        }
        DataManager dataManager = DataManager.getInstance();
        b_2 db = dataManager.getDatabase();
        b_2.c_2 transaction = db.c();
        try {
            for (Genre genre : genres) {
                ContentValues values = new ContentValues();
                if (insertId) {
                    values.put("_id", genre.id);
                }
                values.put("name", genre.name);
                db.a("audio_genres", values,
                        SQLiteDatabase.CONFLICT_IGNORE);
            }
            transaction.a();
        } finally {
            transaction.b();
        }
        return true;
    }

    public boolean syncGenres(List<Genre> genres) {
        if (genres.isEmpty()) {
            return true;
        }
        DataManager dataManager = DataManager.getInstance();
        b_2 db = dataManager.getDatabase();
        String sql = "SELECT name FROM audio_genres";
        Cursor cursor = db.a(sql, new String[0]);
        if (cursor == null) {
            return false;
        }
        // The caller's genre ids are kept only when the table is empty; genres added later get ids
        // assigned by SQLite.
        if (cursor.getCount() == 0) {
            cursor.close();
            return insertGenres(genres, true);
        }
        List<String> genreNames = new ArrayList<String>();
        try {
            while (cursor.moveToNext()) {
                String genreName = cursor.getString(cursor
                        .getColumnIndexOrThrow("name"));
                genreNames.add(genreName);
            }
        } finally {
            cursor.close();
        }
        // Names are compared ignoring case, so a stored "Rock" keeps an incoming "rock" out.
        // getGenreId's SQL = uses SQLite's default case-sensitive collation and would not find
        // "rock".
        List<Genre> newGenres = j.a(genres)
                .b((com.a.a.a.j<Genre>) genre -> j.a(genreNames).c((com.a.a.a.j<String>) s -> s.equalsIgnoreCase(genre.name)))
                .c();
        return insertGenres(newGenres, false);
    }

    /**
     * pair.first is the song _id and pair.second the genre _id. A pair that is already stored is
     * skipped by the table's ON CONFLICT IGNORE. Returns true whenever no call throws.
     */
    public boolean insertGenreMappings(List<Pair<Integer, Integer>> pairs) {
        if (pairs.isEmpty()) {
            return true;
        }
        DataManager dataManager = DataManager.getInstance();
        b_2 db = dataManager.getDatabase();
        b_2.c_2 transaction = db.c();
        try {
            for (Pair<Integer, Integer> pair : pairs) {
                ContentValues values = new ContentValues();
                values.put("audio_id", pair.first);
                values.put("genre_id", pair.second);
                db.a("audio_genres_map", values,
                        SQLiteDatabase.CONFLICT_IGNORE);
            }
            transaction.a();
        } finally {
            transaction.b();
        }
        return true;
    }

    /**
     * Works like insertGenres: insertId chooses between the caller's ids and SQLite-assigned ones,
     * and artist names are not checked here.
     */
    public boolean insertArtists(List<Artist> artists, boolean insertId) {
        if (artists.isEmpty()) {
            return true;
        }
        DataManager dataManager = DataManager.getInstance();
        b_2 db = dataManager.getDatabase();
        b_2.c_2 transaction = db.c();
        try {
            for (Artist artist : artists) {
                ContentValues values = new ContentValues();
                if (insertId) {
                    values.put("_id", artist.id);
                }
                values.put("artist", artist.name);
                db.a("artists", values,
                        SQLiteDatabase.CONFLICT_IGNORE);
            }
            transaction.a();
        } finally {
            transaction.b();
        }
        return true;
    }

    public boolean syncArtists(List<Artist> artists) {
        if (artists.isEmpty()) {
            return true;
        }
        DataManager dataManager = DataManager.getInstance();
        b_2 db = dataManager.getDatabase();
        String sql = "SELECT artist FROM artists";
        Cursor cursor = db.a(sql, new String[0]);
        if (cursor == null) {
            return false;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return insertArtists(artists, true);
        }
        List<String> artistNames = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                String artist = cursor.getString(cursor
                        .getColumnIndexOrThrow("artist"));
                artistNames.add(artist);
            }
        } finally {
            cursor.close();
        }
        // Uses the same case-insensitive name comparison as syncGenres, while getArtistId compares
        // names exactly.
        List<Artist> newArtists = j.a(artists)
                .b((com.a.a.a.j<Artist>) artist -> j.a(artistNames).c((com.a.a.a.j<String>) s -> s.equalsIgnoreCase(artist.name)))
                .c();
        return insertArtists(newArtists, false);
    }

    /**
     * An album with empty or null albumArt gets no album_art row. Otherwise the art row takes the
     * album's own id when ids are inserted, else the value returned for the albums row, keeping
     * album_art._id equal to the album id.
     */
    public boolean insertAlbums(List<Album> albums, boolean insertId) {
        if (albums.isEmpty()) {
            return true;
        }
        DataManager dataManager = DataManager.getInstance();
        b_2 db = dataManager.getDatabase();
        b_2.c_2 transaction = db.c();
        try {
            for (Album album : albums) {
                ContentValues values = new ContentValues();
                if (insertId) {
                    values.put("_id", album.id);
                }
                values.put("album", album.name);
                // albums.album is not UNIQUE, so a repeated name adds another row; the
                // CONFLICT_IGNORE passed here bears only on _id collisions when insertId is set.
                long albumId = db.a("albums", values,
                        SQLiteDatabase.CONFLICT_IGNORE);
                // Albums skipped here have no album_art row, so saveAlbumArts later finds nothing
                // to update for them. Only setModifiedAlbumArt and insertAlbumWithArt add art rows
                // afterwards.
                if (!TextUtils.isEmpty(album.albumArt)) {
                    ContentValues artValues = new ContentValues();
                    artValues.put("_id", insertId ? album.id : albumId);
                    artValues.put("album_art", album.albumArt);
                    db.a("album_art", artValues,
                            SQLiteDatabase.CONFLICT_IGNORE);
                }
            }
            transaction.a();
        } finally {
            transaction.b();
        }
        return true;
    }

    /**
     * Inserts the albums not stored yet and updates the art of stored albums whose art changed.
     */
    public boolean syncAlbums(List<Album> albums) {
        if (albums.isEmpty()) {
            return true;
        }
        DataManager dataManager = DataManager.getInstance();
        b_2 db = dataManager.getDatabase();
        // Local albums come from album_info, which lists only albums that some song points at.
        // With no songs stored the view is empty, and the incoming albums are inserted with their
        // own ids even if the albums table already has rows.
        String sql = "SELECT _id,album,album_art,artist FROM album_info";
        Cursor cursor = db.a(sql, new String[0]);
        if (cursor == null) {
            return false;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return insertAlbums(albums, true);
        }
        List<Album> localAlbums = new ArrayList<Album>();
        try {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor
                        .getColumnIndexOrThrow("_id"));
                String album = cursor.getString(cursor
                        .getColumnIndexOrThrow("album"));
                String artist = cursor.getString(cursor
                        .getColumnIndexOrThrow("artist"));
                // Only id, name, artist and albumArt are used by the comparisons below; the
                // remaining constructor values are zero.
                Album localAlbum = new Album(id, album, artist, 0, 0, 0);
                String art = cursor.getString(cursor
                        .getColumnIndexOrThrow("album_art"));
                localAlbum.albumArt = art;
                localAlbums.add(localAlbum);
            }
        } finally {
            cursor.close();
        }
        // An incoming album counts as stored when some local album has the same name and artist,
        // compared null-safely; only the other albums go to insertAlbums.
        List<Album> newAlbums = j.a(albums)
                .b((com.a.a.a.j<Album>) album -> j.a(localAlbums)
                        .c((com.a.a.a.j<Album>) localAlbum -> FormatUtils.equalsNullSafe(localAlbum.name, album.name)
                                && FormatUtils.equalsNullSafe(localAlbum.artist, album.artist)))
                .c();

        // Stored albums whose art differs take the new art
        List<Album> updateAlbums = j.a(localAlbums)
                .a((com.a.a.a.j<Album>) localAlbum -> j.a(albums).c((com.a.a.a.j<Album>) album -> {
                    // The predicate also mutates its input: on a match it copies the incoming art
                    // into localAlbum, and that is the value saveAlbumArts writes. Example: a
                    // local album (7, X, Y, a.jpg) and an incoming (X, Y, b.jpg) leave album 7
                    // carrying b.jpg.
                    if (FormatUtils.equalsNullSafe(localAlbum.name, album.name)
                            && FormatUtils.equalsNullSafe(localAlbum.artist, album.artist)
                            && !FormatUtils.equalsNullSafe(localAlbum.albumArt, album.albumArt)) {
                        localAlbum.albumArt = album.albumArt;
                        return true;
                    }
                    return false;
                }))
                .c();
        // With &&, saveAlbumArts runs only if insertAlbums returns true, and both return true
        // whenever they complete.
        return insertAlbums(newAlbums, false) && saveAlbumArts(updateAlbums);
    }

    /**
     * Unlike syncAlbums, returns false for a null or empty list and for an empty album_info, and
     * never inserts. Only albums already present whose name and artist match and whose art differs
     * receive the new art.
     */
    public boolean updateAlbumArts(List<Album> albums) {
        if (albums == null || albums.isEmpty()) {
            return false;
        }
        DataManager dataManager = DataManager.getInstance();
        b_2 db = dataManager.getDatabase();
        String sql = "SELECT _id,album,artist,album_art FROM album_info";
        Cursor cursor = db.a(sql, new String[0]);
        if (cursor == null) {
            return false;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return false;
        }
        List<Album> localAlbums = new ArrayList<Album>();
        try {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor
                        .getColumnIndexOrThrow("_id"));
                String album = cursor.getString(cursor
                        .getColumnIndexOrThrow("album"));
                String artist = cursor.getString(cursor
                        .getColumnIndexOrThrow("artist"));
                String albumArt = cursor.getString(cursor
                        .getColumnIndexOrThrow("album_art"));
                Album localAlbum = new Album(id, album, artist, 0, 0, 0);
                localAlbum.albumArt = albumArt;
                localAlbums.add(localAlbum);
            }
        } finally {
            cursor.close();
        }
        // Uses the same matching and the same in-place art copy as syncAlbums.
        List<Album> updateAlbums = j.a(localAlbums)
                .a((com.a.a.a.j<Album>) localAlbum -> j.a(albums).c((com.a.a.a.j<Album>) album -> {
                    if (FormatUtils.equalsNullSafe(localAlbum.name, album.name)
                            && FormatUtils.equalsNullSafe(localAlbum.artist, album.artist)
                            && !FormatUtils.equalsNullSafe(localAlbum.albumArt, album.albumArt)) {
                        localAlbum.albumArt = album.albumArt;
                        return true;
                    }
                    return false;
                }))
                .c();
        return saveAlbumArts(updateAlbums);
    }

    /**
     * Updates album_art.album_art by album id. The row count is not read, so an album without an
     * album_art row is passed over and the method still returns true.
     */
    private boolean saveAlbumArts(List<Album> updateAlbums) {
        if (updateAlbums.isEmpty()) {
            return true;
        }
        DataManager dataManager = DataManager.getInstance();
        b_2 db = dataManager.getDatabase();
        b_2.c_2 transaction = db.c();
        try {
            for (Album updateAlbum : updateAlbums) {
                ContentValues value = new ContentValues();
                value.put("album_art", updateAlbum.albumArt);
                db.a("album_art", value,
                        "_id= ?",
                        new String[]{updateAlbum.id + ""});
            }
            transaction.a();
        } finally {
            transaction.b();
        }
        return true;
    }

    /**
     * Rejects a null path, or a file that is missing or unreadable, before touching the database.
     * When albumId has no art row, inserts one holding only the modified path; otherwise updates
     * just that column and leaves album_art as it is. Exceptions are logged and give false, and a
     * null cursor also gives false.
     */
    public boolean setModifiedAlbumArt(int albumId, String modifiedAlbumArt) {
        if (modifiedAlbumArt == null) {
            return false;
        }
        File file = new File(modifiedAlbumArt);
        if (!file.exists() || !file.canRead()) {
            return false;
        }
        boolean result = false;
        DataManager dataManager = DataManager.getInstance();
        b_2 db = dataManager.getDatabase();
        String sql = "SELECT * FROM album_art WHERE _id= ?";
        Cursor cursor = db.a(sql, new String[]{albumId+""});
        if (cursor != null) {
            try {
                if (cursor.getCount() == 0) {
                    ContentValues values = new ContentValues();
                    values.put("modified_album_art",
                            modifiedAlbumArt);
                    values.put("_id", albumId);
                    long id = db.a("album_art",
                            values);
                    result = id > 0;
                } else {
                    ContentValues values = new ContentValues();
                    values.put("modified_album_art",
                            modifiedAlbumArt);
                    int affectRows = db.a("album_art",
                            values,
                            "_id= ?",
                            new String[]{albumId+""});
                    result = affectRows > 0;
                }
            } catch (Exception ex) {
                ThrowableExtension.printStackTrace(ex);
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * An empty or null name is looked up as "<unknown>". The match is exact and the first row's
     * _id is returned; -1 means no such artist.
     */
    public long getArtistId(String artist) {
        if (TextUtils.isEmpty(artist)) {
            artist = "<unknown>";
        }
        DataManager dataManager = DataManager.getInstance();
        b_2 db = dataManager.getDatabase();
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT * FROM ")
                .append("artists")
                .append(" WHERE ")
                .append("artist")
                .append(" = ?");
        String sql = builder.toString();
        Cursor cursor = db.a(sql, new String[]{artist});
        int artistId = -1;
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    artistId = cursor.getInt(cursor
                            .getColumnIndexOrThrow("_id"));
                }
            } finally {
                cursor.close();
            }
        }
        return artistId;
    }

    public long getOrInsertArtistId(String artist) {
        if (TextUtils.isEmpty(artist)) {
            artist = "<unknown>";
        }
        long id = getArtistId(artist);
        if (id != -1) {
            return id;
        }
        DataManager dataManager = DataManager.getInstance();
        b_2 db = dataManager.getDatabase();
        ContentValues values = new ContentValues();
        values.put("artist", artist);
        // Returns whatever the insert call gives back for the new artists row; an existing name,
        // including the "<unknown>" substitute, was already handled by the lookup above.
        return db.a("artists", values,
                SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Looks the album up by name and artist; unless {@code compareArts} is set,
     * falls back to a lookup by name alone.
     */
    public long getAlbumId(String album, String artist, boolean compareArts) {
        // Empty or null values become "<unknown>", so such a lookup matches rows that store that
        // literal text, not rows whose column is empty.
        if (TextUtils.isEmpty(album)) {
            album = "<unknown>";
        }
        if (TextUtils.isEmpty(artist)) {
            artist = "<unknown>";
        }

        DataManager dataManager = DataManager.getInstance();
        b_2 db = dataManager.getDatabase();
        // album_info takes album and artist from musics. It therefore finds only albums with at
        // least one song, and for an album with songs by several artists, only the artist the view
        // shows.
        String sql = "SELECT * FROM album_info WHERE album = ? AND artist = ?";
        Cursor cursor1 = db.a(sql, new String[]{album, artist});
        int albumId = -1;
        if (cursor1 != null) {
            try {
                if (cursor1.moveToNext()) {
                    albumId = cursor1.getInt(cursor1
                            .getColumnIndexOrThrow("_id"));
                }
            } finally {
                cursor1.close();
            }
        }

        // The fallback ignores the artist: for album X stored with artist Y, a lookup of (X, Z)
        // misses the view and then returns X's albums id. When several albums rows share a name,
        // the first row returned wins.
        if (albumId == -1 && !compareArts) {
            String sql2 = "SELECT * FROM albums WHERE album = ?";
            Cursor cursor = db.a(sql2, new String[]{album});
            if (cursor != null) {
                try {
                    if (cursor.moveToNext()) {
                        albumId = cursor.getInt(cursor
                                .getColumnIndexOrThrow("_id"));
                    }
                } finally {
                    cursor.close();
                }
            }
        }

        return albumId;
    }

    public long getOrInsertAlbumId(String album, String artist) {
        if (TextUtils.isEmpty(album)) {
            album = "<unknown>";
        }
        // compareArts true turns off the name-only fallback. An album with the same name but
        // another artist therefore gets a new albums row holding only the name, and that row
        // appears in album_info once a song is given its id.
        long albumId = getAlbumId(album, artist, true);
        if (albumId != -1) {
            return albumId;
        }
        DataManager dataManager = DataManager.getInstance();
        b_2 db = dataManager.getDatabase();
        ContentValues values = new ContentValues();
        values.put("album", album);
        albumId = db.a("albums", values,
                SQLiteDatabase.CONFLICT_IGNORE);
        return albumId;
    }

    /**
     * Inserts the album if missing and copies the art stored for the album's current id.
     */
    public long insertAlbumWithArt(final Album album) {
        String albumName = album.name;
        String aArtist = album.artist;
        if (TextUtils.isEmpty(albumName)) {
            albumName = "<unknown>";
        }
        // Returns the existing id when name and artist already match in album_info. The artist's
        // "<unknown>" default is applied inside getAlbumId.
        long id = getAlbumId(albumName, aArtist, true);
        if (id != -1) {
            return id;
        }
        DataManager dataManager = DataManager.getInstance();
        b_2 db = dataManager.getDatabase();
        // Becomes 0 again if either insert throws. The exception is caught and logged, and 0 is
        // returned.
        id = 0;
        b_2.c_2 transaction = db.c();
        try {
            ContentValues values = new ContentValues();
            values.put("album", albumName);
            id = db.a("albums", values,
                    SQLiteDatabase.CONFLICT_IGNORE);

            String albumArt = null;
            String modifiedArt = null;
            String sql = "SELECT * FROM album_art WHERE _id = ?";
            // The art is read under album.id, the album's id before this insert, and copied into a
            // row keyed by the new id; the row under the old id is left in place.
            Cursor existCursor = db.a(sql, new String[]{album.id+""});
            if (existCursor != null) {
                if (existCursor.moveToNext()) {
                    albumArt = existCursor.getString(existCursor
                            .getColumnIndexOrThrow("album_art"));
                    modifiedArt = existCursor.getString(existCursor
                            .getColumnIndexOrThrow("modified_album_art"));
                }
                existCursor.close();
            }
            // When no art row exists under the old id, or both paths are empty, the new album_art
            // row carries only _id.
            ContentValues albumArtsValues = new ContentValues();
            albumArtsValues.put("_id", id);
            if (!TextUtils.isEmpty(albumArt)) {
                albumArtsValues.put("album_art", albumArt);
            }
            if (!TextUtils.isEmpty(modifiedArt)) {
                albumArtsValues.put("modified_album_art",
                        modifiedArt);
            }
            db.a("album_art", albumArtsValues);
            transaction.a();
        } catch (Exception ex) {
            id = 0;
            ThrowableExtension.printStackTrace(ex);
        } finally {
            transaction.b();
        }
        return id;
    }

    /**
     * An empty or null name returns -1 without reading the database. The insert result is narrowed
     * to int.
     */
    public int getOrInsertGenreId(String genre) {
        if (TextUtils.isEmpty(genre)) {
            return -1;
        }
        int genreId = getGenreId(genre);
        if (genreId != -1) {
            return genreId;
        }
        DataManager dataManager = DataManager.getInstance();
        b_2 db = dataManager.getDatabase();
        ContentValues values = new ContentValues();
        values.put("name",
                genre);
        genreId = (int) db.a("audio_genres", values,
                SQLiteDatabase.CONFLICT_IGNORE);
        return genreId;
    }

    public m<List<Genre>> getGenres() {
        DataManager dataManager = DataManager.getInstance();
        b_2 db = dataManager.getDatabase();
        String sql = "SELECT * FROM audio_genres";
        // Each audio_genres row becomes a Genre through Genre.fromCursor.
        return CursorMapper.map(db.a("audio_genres",
                sql, new String[0]),
                cursor -> Genre.fromCursor(cursor));
    }

    public List<Song> getSongsByGenre(Context context, int id) {
        List<Song> songs = new ArrayList<Song>();
        DataManager dataManager = DataManager.getInstance();
        b_2 db = dataManager.getDatabase();
        StringBuilder builder = new StringBuilder();
        // The comma join with this WHERE pairs each map row with its song, so a song appears once
        // per matching map row. The id is bound as text, and the INTEGER affinity of genre_id
        // makes SQLite compare '5' as 5.
        builder.append("SELECT * FROM ")
                .append("audio_genres_map")
                .append(",")
                .append("musics")
                .append(" WHERE ")
                .append("genre_id")
                .append(" = ?")
                .append(" AND ")
                .append("audio_genres_map")
                .append(".")
                .append("audio_id")
                .append(" == ")
                .append("musics")
                .append(".")
                .append("_id");
        String sql = builder.toString();
        Cursor cursor = db.a(sql, new String[]{id+""});
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // SELECT * brings in the columns of both tables, including the two named _id,
                    // and Song.fromCursor reads from that combined row.
                    Song song = Song.fromCursor(cursor);
                    songs.add(song);
                }
            } finally {
                cursor.close();
            }
        }
        return songs;
    }

    public m<List<Song>> getGenreSongIds(int id) {
        DataManager dataManager = DataManager.getInstance();
        b_2 db = dataManager.getDatabase();
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT * FROM ")
                .append("audio_genres_map")
                .append(" WHERE ")
                .append("genre_id")
                .append(" = ?");
        String sql = builder.toString();
        // Each map row yields a Song whose only set field is id, taken from audio_id; no musics
        // data is read.
        return CursorMapper.map(db.a("audio_genres_map",
                sql, new String[]{id+""}),
                cursor -> {
                    Song song = new Song();
                    song.id = cursor.getInt(cursor
                            .getColumnIndexOrThrow("audio_id"));
                    return song;
                });
    }

    public Genre getGenreOfSong(int id) {
        DataManager dataManager = DataManager.getInstance();
        b_2 db = dataManager.getDatabase();
        int genreId = -1;
        String genreName = "";
        StringBuilder builder = new StringBuilder();
        // The WHERE equality on genre_id drops the null-padded rows the LEFT OUTER JOIN would add,
        // so only mappings whose genre exists remain. For a song with several genres, the first
        // row returned wins.
        builder.append("SELECT * FROM ")
                .append("audio_genres_map")
                .append(" LEFT OUTER JOIN ")
                .append("audio_genres")
                .append(" WHERE ")
                .append("audio_id")
                .append(" = ? AND ")
                .append("audio_genres_map")
                .append(".")
                .append("genre_id")
                .append(" =")
                .append("audio_genres")
                .append(".")
                .append("_id");
        String sql = builder.toString();
        Cursor cursor = db.a(sql, new String[]{id+""});
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    genreId = cursor.getInt(cursor
                            .getColumnIndexOrThrow("genre_id"));
                    genreName = cursor.getString(cursor
                            .getColumnIndexOrThrow("name"));
                }
            } finally {
                cursor.close();
            }
        }
        // No match yields Genre(-1, "", 0).
        return new Genre(genreId, genreName, 0);
    }

    public int getSongId(String data) {
        DataManager dataManager = DataManager.getInstance();
        b_2 db = dataManager.getDatabase();
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT ")
                .append("_id")
                .append(" FROM ")
                .append("musics")
                .append(" WHERE ")
                .append("_data")
                .append(" = ?");
        String sql = builder.toString();
        Cursor cursor = db.a(sql, new String[]{data});
        int id = -1;
        if (cursor != null) {
            try {
                // The loop keeps the last row's _id. Because _data is UNIQUE, at most one row has
                // a given path, and -1 means the path is not stored.
                while (cursor.moveToNext()) {
                    id = cursor.getInt(cursor
                            .getColumnIndexOrThrow("_id"));
                }
            } finally {
                cursor.close();
            }
        }
        return id;
    }

    public int getGenreId(String genre) {
        DataManager dataManager = DataManager.getInstance();
        b_2 db = dataManager.getDatabase();
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT ")
                .append("_id")
                .append(" FROM ")
                .append("audio_genres")
                .append(" WHERE ")
                .append("name")
                .append(" = ?");
        String sql = builder.toString();
        Cursor cursor = db.a(sql, new String[]{genre});
        int id = -1;
        if (cursor != null) {
            try {
                // name is not UNIQUE, so with repeated names the last row read wins. The
                // comparison is exact and case-sensitive.
                while (cursor.moveToNext()) {
                    id = cursor.getInt(cursor
                            .getColumnIndexOrThrow("_id"));
                }
            } finally {
                cursor.close();
            }
        }
        return id;
    }

    /**
     * Rows currently equal to value are rewritten to source, so the arguments run new-then-old:
     * source (3, 9) with value (3, 4) moves song 3 from genre 4 to 9. If (3, 9) already exists, ON
     * CONFLICT IGNORE skips the row and false is returned.
     */
    public boolean updateGenreMapping(Pair<Integer, Integer> source, Pair<Integer, Integer> value) {
        DataManager dataManager = DataManager.getInstance();
        b_2 db = dataManager.getDatabase();
        ContentValues values = new ContentValues();
        values.put("audio_id", source.first);
        values.put("genre_id", source.second);
        StringBuilder builder = new StringBuilder();
        builder.append("audio_id")
                .append(" = ? AND ")
                .append("genre_id")
                .append(" = ?");
        String whereClause = builder.toString();
        int row = db.a("audio_genres_map", values,
                whereClause,
                new String[]{value.first + "", value.second + ""});
        return row > 0;
    }

    public void deleteSongs(List<String> dataList) {
        DataManager dataManager = DataManager.getInstance();
        b_2 db = dataManager.getDatabase();
        b_2.c_2 transaction = db.c();
        try {
            // One call per path, each passing the path as the argument of the _data= ? clause, all
            // inside the same c(), a(), b() sequence the insert methods use.
            for (String data : dataList) {
                db.b("musics",
                        "_data= ?",
                        data);
            }
            transaction.a();
        } finally {
            transaction.b();
        }
    }

    /**
     * Moves every song from oldAlbumId to newAlbumId and rewrites its album text. The albums and
     * album_art rows are left untouched, but album_info follows at once because it reads musics.
     * Returns true when at least one song changed.
     */
    public boolean updateSongsAlbum(long oldAlbumId, long newAlbumId, String albumName) {
        DataManager dataManager = DataManager.getInstance();
        b_2 db = dataManager.getDatabase();
        String s = "album_id = ?";
        ContentValues values = new ContentValues();
        values.put("album_id", newAlbumId);
        values.put("album", albumName);
        int count = db.a("musics", values,
                s, new String[]{"" + oldAlbumId});
        return count > 0;
    }

    /**
     * Works as updateSongsAlbum does, for artists: artist_id and the artist text change on every
     * song of the old artist, while the artists table is left untouched.
     */
    public boolean updateSongsArtist(long oldArtistId, long newArtistId, String newArtistName) {
        DataManager dataManager = DataManager.getInstance();
        b_2 db = dataManager.getDatabase();
        String s = "artist_id = ?";
        ContentValues values = new ContentValues();
        values.put("artist_id", newArtistId);
        values.put("artist", newArtistName);
        int count = db.a("musics", values,
                s, new String[]{"" + oldArtistId});
        return count > 0;
    }

    /**
     * Points every mapping of oldGenreId at newGenreId. A song already mapped to newGenreId keeps
     * its old mapping, because the UNIQUE pair conflict skips that row. audio_genres rows are not
     * changed.
     */
    public boolean replaceGenre(int oldGenreId, int newGenreId) {
        DataManager dataManager = DataManager.getInstance();
        b_2 db = dataManager.getDatabase();
        ContentValues values = new ContentValues();
        values.put("genre_id", newGenreId);
        String whereClause = "genre_id = ?";
        int row = db.a("audio_genres_map", values,
                whereClause,
                new String[]{"" + oldGenreId});
        return row > 0;
    }

    public m<List<Album>> getModifiedAlbumArts() {
        DataManager dataManager = DataManager.getInstance();
        b_2 db = dataManager.getDatabase();
        // Only album_art rows that have a modified path are read, each mapped by Album.fromCursor;
        // rows holding only album_art are left out.
        String sql = "SELECT * FROM album_art WHERE modified_album_art IS NOT NULL";
        return CursorMapper.map(db.a("album_art",
                sql, new String[0]),
                cursor -> Album.fromCursor(cursor));
    }

}
