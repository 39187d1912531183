// Stand-in for the device's media store (android.provider.MediaStore, authority "media"): indexes the audio files of a given folder.
package music.technostore.mp3player.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A ContentProvider for the {@code media} authority, backed by an in-memory SQLite database. It
 * indexes the audio files under the folder given with {@link #setMusicFolder(File)} (title,
 * artist, album, genre, track, year and duration from their tags, read with jaudiotagger) and
 * answers the {@code MediaStore.Audio} queries (media, albums, artists, genres and their members,
 * playlists and their members) and {@code MediaStore.Files} queries of the app. Playlists and
 * their members can be inserted, updated and deleted. The folder is indexed again before each
 * query, so files added, changed or removed since show up as the real media store shows them
 * after a scan; a file keeps its id while its path stays the same.
 *
 * Register it under Robolectric with
 * {@code Robolectric.setupContentProvider(MediaStoreStandIn.class, "media")}.
 */
public class MediaStoreStandIn extends ContentProvider {

    public static final String AUTHORITY = "media";

    private static final int AUDIO_MEDIA = 1;
    private static final int AUDIO_MEDIA_ID = 2;
    private static final int AUDIO_MEDIA_ID_GENRES = 3;
    private static final int AUDIO_ALBUMS = 4;
    private static final int AUDIO_ALBUMS_ID = 5;
    private static final int AUDIO_ARTISTS = 6;
    private static final int AUDIO_ARTISTS_ID = 7;
    private static final int AUDIO_GENRES = 8;
    private static final int AUDIO_GENRES_ID = 9;
    private static final int AUDIO_GENRES_ID_MEMBERS = 10;
    private static final int AUDIO_PLAYLISTS = 11;
    private static final int AUDIO_PLAYLISTS_ID = 12;
    private static final int AUDIO_PLAYLISTS_ID_MEMBERS = 13;
    private static final int AUDIO_PLAYLISTS_ID_MEMBERS_ID = 14;
    private static final int FILES = 15;
    private static final int FILES_ID = 16;
    private static final int FS_ID = 17;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "*/audio/media", AUDIO_MEDIA);
        MATCHER.addURI(AUTHORITY, "*/audio/media/#", AUDIO_MEDIA_ID);
        MATCHER.addURI(AUTHORITY, "*/audio/media/#/genres", AUDIO_MEDIA_ID_GENRES);
        MATCHER.addURI(AUTHORITY, "*/audio/albums", AUDIO_ALBUMS);
        MATCHER.addURI(AUTHORITY, "*/audio/albums/#", AUDIO_ALBUMS_ID);
        MATCHER.addURI(AUTHORITY, "*/audio/artists", AUDIO_ARTISTS);
        MATCHER.addURI(AUTHORITY, "*/audio/artists/#", AUDIO_ARTISTS_ID);
        MATCHER.addURI(AUTHORITY, "*/audio/genres", AUDIO_GENRES);
        MATCHER.addURI(AUTHORITY, "*/audio/genres/#", AUDIO_GENRES_ID);
        MATCHER.addURI(AUTHORITY, "*/audio/genres/#/members", AUDIO_GENRES_ID_MEMBERS);
        MATCHER.addURI(AUTHORITY, "*/audio/playlists", AUDIO_PLAYLISTS);
        MATCHER.addURI(AUTHORITY, "*/audio/playlists/#", AUDIO_PLAYLISTS_ID);
        MATCHER.addURI(AUTHORITY, "*/audio/playlists/#/members", AUDIO_PLAYLISTS_ID_MEMBERS);
        MATCHER.addURI(AUTHORITY, "*/audio/playlists/#/members/#", AUDIO_PLAYLISTS_ID_MEMBERS_ID);
        MATCHER.addURI(AUTHORITY, "*/file", FILES);
        MATCHER.addURI(AUTHORITY, "*/file/#", FILES_ID);
        MATCHER.addURI(AUTHORITY, "*/fs_id", FS_ID);
    }

    /** Audio columns of the files table, apart from _id. */
    private static final String[] AUDIO_COLUMNS = {
            "_data", "_display_name", "_size", "mime_type", "media_type", "title", "title_key",
            "artist", "artist_id", "artist_key", "album", "album_id", "album_key", "album_artist",
            "composer", "genre", "track", "year", "duration", "bookmark", "is_music",
            "is_ringtone", "is_alarm", "is_notification", "is_podcast", "date_added",
            "date_modified", "parent"
    };

    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        MIME_TYPES.put("mp3", "audio/mpeg");
        MIME_TYPES.put("m4a", "audio/mp4");
        MIME_TYPES.put("aac", "audio/aac");
        MIME_TYPES.put("flac", "audio/flac");
        MIME_TYPES.put("ogg", "audio/ogg");
        MIME_TYPES.put("opus", "audio/ogg");
        MIME_TYPES.put("wav", "audio/x-wav");
        MIME_TYPES.put("wma", "audio/x-ms-wma");
        MIME_TYPES.put("amr", "audio/amr");
        Logger.getLogger("org.jaudiotagger").setLevel(Level.OFF);
    }

    private static volatile File musicFolder;

    private SQLiteDatabase db;
    /** Path to last-modified time and size of each indexed file, to find what changed. */
    private final Map<String, String> indexed = new HashMap<>();

    /**
     * Gives the folder whose audio files make up the library. Takes effect on the next query.
     */
    public static void setMusicFolder(File folder) {
        musicFolder = folder;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
                + " _display_name TEXT, _size INTEGER, mime_type TEXT, media_type INTEGER,"
                + " title TEXT, title_key TEXT, artist TEXT, artist_id INTEGER, artist_key TEXT,"
                + " album TEXT, album_id INTEGER, album_key TEXT, album_artist TEXT, composer TEXT,"
                + " genre TEXT, track INTEGER, year INTEGER, duration INTEGER, bookmark INTEGER,"
                + " is_music INTEGER, is_ringtone INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0,"
                + " is_notification INTEGER DEFAULT 0, is_podcast INTEGER DEFAULT 0,"
                + " date_added INTEGER, date_modified INTEGER, parent INTEGER)");
        db.execSQL("CREATE TABLE artists (_id INTEGER PRIMARY KEY AUTOINCREMENT, artist TEXT)");
        db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT,"
                + " artist TEXT, artist_id INTEGER, album_art TEXT)");
        db.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
        db.execSQL("CREATE TABLE genres_map (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " audio_id INTEGER, genre_id INTEGER, UNIQUE (audio_id, genre_id))");
        db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                + " _data TEXT, date_added INTEGER, date_modified INTEGER)");
        db.execSQL("CREATE TABLE playlists_map (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " audio_id INTEGER, playlist_id INTEGER, play_order INTEGER)");

        String audio = TextUtils.join(", ", AUDIO_COLUMNS);
        String filesAudio = "files." + TextUtils.join(", files.", AUDIO_COLUMNS);
        db.execSQL("CREATE VIEW audio AS SELECT _id, " + audio + " FROM files WHERE media_type = 2");
        db.execSQL("CREATE VIEW audio_albums AS SELECT albums._id AS _id, albums.album AS album,"
                + " albums.album AS album_key, albums.artist AS artist, albums.artist_id AS artist_id,"
                + " albums.album_art AS album_art, COUNT(audio._id) AS numsongs,"
                + " COUNT(audio._id) AS number_of_songs, MIN(audio.year) AS minyear,"
                + " MAX(audio.year) AS maxyear"
                + " FROM albums JOIN audio ON audio.album_id = albums._id GROUP BY albums._id");
        db.execSQL("CREATE VIEW audio_artists AS SELECT artists._id AS _id, artists.artist AS artist,"
                + " artists.artist AS artist_key, COUNT(DISTINCT audio.album_id) AS number_of_albums,"
                + " COUNT(audio._id) AS number_of_tracks"
                + " FROM artists JOIN audio ON audio.artist_id = artists._id GROUP BY artists._id");
        db.execSQL("CREATE VIEW audio_genres AS SELECT _id, name FROM genres");
        db.execSQL("CREATE VIEW audio_genres_members AS SELECT files._id AS _id, " + filesAudio
                + ", genres_map.audio_id AS audio_id, genres_map.genre_id AS genre_id"
                + " FROM genres_map JOIN files ON files._id = genres_map.audio_id");
        db.execSQL("CREATE VIEW audio_genres_of_audio AS SELECT genres._id AS _id, genres.name AS name,"
                + " genres_map.audio_id AS audio_id"
                + " FROM genres_map JOIN genres ON genres._id = genres_map.genre_id");
        db.execSQL("CREATE VIEW audio_playlists AS SELECT _id, name, _data, date_added, date_modified"
                + " FROM playlists");
        db.execSQL("CREATE VIEW audio_playlists_members AS SELECT playlists_map._id AS _id, "
                + filesAudio + ", playlists_map.audio_id AS audio_id,"
                + " playlists_map.playlist_id AS playlist_id, playlists_map.play_order AS play_order"
                + " FROM playlists_map JOIN files ON files._id = playlists_map.audio_id");
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
                                     String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        if (match == FS_ID) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"fsid"});
            cursor.addRow(new Object[]{1});
            return cursor;
        }
        syncFolder();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        boolean internal = "internal".equals(uri.getPathSegments().get(0));
        String[] whereArgs = {};
        switch (match) {
            case AUDIO_MEDIA:
                qb.setTables("audio");
                break;
            case AUDIO_MEDIA_ID:
                qb.setTables("audio");
                whereArgs = where(qb, "_id = ?", uri.getLastPathSegment());
                break;
            case AUDIO_MEDIA_ID_GENRES:
                qb.setTables("audio_genres_of_audio");
                whereArgs = where(qb, "audio_id = ?", uri.getPathSegments().get(3));
                break;
            case AUDIO_ALBUMS:
                qb.setTables("audio_albums");
                break;
            case AUDIO_ALBUMS_ID:
                qb.setTables("audio_albums");
                whereArgs = where(qb, "_id = ?", uri.getLastPathSegment());
                break;
            case AUDIO_ARTISTS:
                qb.setTables("audio_artists");
                break;
            case AUDIO_ARTISTS_ID:
                qb.setTables("audio_artists");
                whereArgs = where(qb, "_id = ?", uri.getLastPathSegment());
                break;
            case AUDIO_GENRES:
                qb.setTables("audio_genres");
                break;
            case AUDIO_GENRES_ID:
                qb.setTables("audio_genres");
                whereArgs = where(qb, "_id = ?", uri.getLastPathSegment());
                break;
            case AUDIO_GENRES_ID_MEMBERS:
                qb.setTables("audio_genres_members");
                whereArgs = where(qb, "genre_id = ?", uri.getPathSegments().get(3));
                break;
            case AUDIO_PLAYLISTS:
                qb.setTables("audio_playlists");
                break;
            case AUDIO_PLAYLISTS_ID:
                qb.setTables("audio_playlists");
                whereArgs = where(qb, "_id = ?", uri.getLastPathSegment());
                break;
            case AUDIO_PLAYLISTS_ID_MEMBERS:
                qb.setTables("audio_playlists_members");
                whereArgs = where(qb, "playlist_id = ?", uri.getPathSegments().get(3));
                break;
            case AUDIO_PLAYLISTS_ID_MEMBERS_ID:
                qb.setTables("audio_playlists_members");
                whereArgs = where(qb, "playlist_id = ? AND _id = ?", uri.getPathSegments().get(3),
                        uri.getLastPathSegment());
                break;
            case FILES:
                qb.setTables("files");
                break;
            case FILES_ID:
                qb.setTables("files");
                whereArgs = where(qb, "_id = ?", uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (internal) {
            // The internal volume holds only system sounds, none of which are indexed here.
            selection = "0";
            selectionArgs = null;
        }
        Cursor cursor = qb.query(db, projection, selection, append(whereArgs, selectionArgs), null, null,
                sortOrder);
        if (getContext() != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case AUDIO_MEDIA:
                return "vnd.android.cursor.dir/audio";
            case AUDIO_MEDIA_ID:
                return "vnd.android.cursor.item/audio";
            case AUDIO_PLAYLISTS:
                return "vnd.android.cursor.dir/playlist";
            case AUDIO_PLAYLISTS_ID:
                return "vnd.android.cursor.item/playlist";
            default:
                return null;
        }
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        ContentValues row = values == null ? new ContentValues() : new ContentValues(values);
        long now = System.currentTimeMillis() / 1000;
        Uri result;
        switch (MATCHER.match(uri)) {
            case AUDIO_PLAYLISTS: {
                if (!row.containsKey("date_added")) {
                    row.put("date_added", now);
                }
                if (!row.containsKey("date_modified")) {
                    row.put("date_modified", now);
                }
                long id = db.insert("playlists", null, row);
                if (id == -1) {
                    return null;
                }
                result = ContentUris.withAppendedId(uri, id);
                break;
            }
            case AUDIO_PLAYLISTS_ID_MEMBERS: {
                long playlistId = Long.parseLong(uri.getPathSegments().get(3));
                row.put("playlist_id", playlistId);
                if (!row.containsKey("play_order")) {
                    row.put("play_order", nextPlayOrder(playlistId));
                }
                long id = db.insert("playlists_map", null, row);
                if (id == -1) {
                    return null;
                }
                result = ContentUris.withAppendedId(uri, id);
                break;
            }
            default:
                throw new UnsupportedOperationException("Insert not supported on " + uri);
        }
        notifyChange(uri);
        return result;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;
        switch (MATCHER.match(uri)) {
            case AUDIO_PLAYLISTS:
            case AUDIO_PLAYLISTS_ID: {
                boolean hasId = MATCHER.match(uri) == AUDIO_PLAYLISTS_ID;
                String where = whereWithId(uri, hasId, selection);
                String[] args = argsWithId(uri, hasId, selectionArgs);
                List<Long> ids = ids("playlists", where, args);
                count = db.delete("playlists", where, args);
                for (long id : ids) {
                    db.delete("playlists_map", "playlist_id = ?", new String[]{String.valueOf(id)});
                }
                break;
            }
            case AUDIO_PLAYLISTS_ID_MEMBERS:
            case AUDIO_PLAYLISTS_ID_MEMBERS_ID: {
                boolean hasId = MATCHER.match(uri) == AUDIO_PLAYLISTS_ID_MEMBERS_ID;
                String where = whereWithId(uri, hasId, TextUtils.isEmpty(selection) ? "playlist_id = ?"
                        : "(" + selection + ") AND playlist_id = ?");
                count = db.delete("playlists_map", where,
                        argsWithId(uri, hasId, append(selectionArgs, uri.getPathSegments().get(3))));
                break;
            }
            case AUDIO_MEDIA:
            case AUDIO_MEDIA_ID:
            case FILES:
            case FILES_ID: {
                int match = MATCHER.match(uri);
                boolean hasId = match == AUDIO_MEDIA_ID || match == FILES_ID;
                count = 0;
                for (long id : ids("files", whereWithId(uri, hasId, selection),
                        argsWithId(uri, hasId, selectionArgs))) {
                    count += deleteFileRow(id);
                }
                break;
            }
            default:
                throw new UnsupportedOperationException("Delete not supported on " + uri);
        }
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection,
                                   String[] selectionArgs) {
        int count;
        switch (MATCHER.match(uri)) {
            case AUDIO_PLAYLISTS:
            case AUDIO_PLAYLISTS_ID: {
                boolean hasId = MATCHER.match(uri) == AUDIO_PLAYLISTS_ID;
                count = db.update("playlists", values, whereWithId(uri, hasId, selection),
                        argsWithId(uri, hasId, selectionArgs));
                break;
            }
            case AUDIO_PLAYLISTS_ID_MEMBERS:
            case AUDIO_PLAYLISTS_ID_MEMBERS_ID: {
                boolean hasId = MATCHER.match(uri) == AUDIO_PLAYLISTS_ID_MEMBERS_ID;
                String where = whereWithId(uri, hasId, TextUtils.isEmpty(selection) ? "playlist_id = ?"
                        : "(" + selection + ") AND playlist_id = ?");
                count = db.update("playlists_map", values, where,
                        argsWithId(uri, hasId, append(selectionArgs, uri.getPathSegments().get(3))));
                break;
            }
            default:
                throw new UnsupportedOperationException("Update not supported on " + uri);
        }
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    private static String whereWithId(Uri uri, boolean hasId, String selection) {
        if (!hasId) {
            return selection;
        }
        return TextUtils.isEmpty(selection) ? "_id = ?" : "(" + selection + ") AND _id = ?";
    }

    /** Adds where to the query's where clause; gives the values of its "?"s. */
    private static String[] where(SQLiteQueryBuilder qb, String where, String... values) {
        qb.appendWhere(where);
        return values;
    }

    /** The values for whereWithId's where: args, then the uri's id if it has one. */
    private static String[] argsWithId(Uri uri, boolean hasId, String[] args) {
        return hasId ? append(args, uri.getLastPathSegment()) : args;
    }

    /** first's values, then more's: the values of a where's "?"s in order. */
    private static String[] append(String[] first, String... more) {
        if (first == null || more == null) {
            return first == null ? more : first;
        }
        String[] all = Arrays.copyOf(first, first.length + more.length);
        System.arraycopy(more, 0, all, first.length, more.length);
        return all;
    }

    private List<Long> ids(String table, String where, String[] args) {
        List<Long> ids = new ArrayList<>();
        Cursor cursor = db.query(table, new String[]{"_id"}, where, args, null, null, null);
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        } finally {
            cursor.close();
        }
        return ids;
    }

    private long nextPlayOrder(long playlistId) {
        Cursor cursor = db.rawQuery("SELECT MAX(play_order) FROM playlists_map WHERE playlist_id = ?",
                new String[]{String.valueOf(playlistId)});
        try {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) + 1 : 0;
        } finally {
            cursor.close();
        }
    }

    private void notifyChange(Uri uri) {
        if (getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    /**
     * Brings the index in line with the folder: new files are added, changed files are read
     * again under the same id, and rows of files that are gone are removed with their genre and
     * playlist entries. Albums, artists and genres left without songs are dropped.
     */
    private void syncFolder() {
        File folder = musicFolder;
        Map<String, File> found = new HashMap<>();
        if (folder != null) {
            collectAudioFiles(folder, found);
        }
        boolean changed = false;
        db.beginTransaction();
        try {
            for (String path : new ArrayList<>(indexed.keySet())) {
                if (!found.containsKey(path)) {
                    Cursor cursor = db.query("files", new String[]{"_id"}, "_data = ?",
                            new String[]{path}, null, null, null);
                    try {
                        if (cursor.moveToFirst()) {
                            deleteFileRow(cursor.getLong(0));
                        }
                    } finally {
                        cursor.close();
                    }
                    indexed.remove(path);
                    changed = true;
                }
            }
            for (Map.Entry<String, File> entry : found.entrySet()) {
                File file = entry.getValue();
                String stamp = file.lastModified() + ":" + file.length();
                if (!stamp.equals(indexed.get(entry.getKey()))) {
                    indexFile(file);
                    indexed.put(entry.getKey(), stamp);
                    changed = true;
                }
            }
            if (changed) {
                db.execSQL("DELETE FROM albums WHERE _id NOT IN (SELECT album_id FROM files)");
                db.execSQL("DELETE FROM artists WHERE _id NOT IN (SELECT artist_id FROM files)");
                db.execSQL("DELETE FROM genres WHERE _id NOT IN (SELECT genre_id FROM genres_map)");
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes a file row and its genre and playlist entries; the file itself is left alone.
     */
    private int deleteFileRow(long id) {
        String[] args = {String.valueOf(id)};
        db.delete("genres_map", "audio_id = ?", args);
        db.delete("playlists_map", "audio_id = ?", args);
        Cursor cursor = db.query("files", new String[]{"_data"}, "_id = ?", args, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                indexed.remove(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return db.delete("files", "_id = ?", args);
    }

    private static void collectAudioFiles(File dir, Map<String, File> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.getName().startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                collectAudioFiles(file, out);
            } else if (MIME_TYPES.containsKey(extension(file))) {
                out.put(file.getAbsolutePath(), file);
            }
        }
    }

    private static String extension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot == -1 ? "" : name.substring(dot + 1).toLowerCase(Locale.ENGLISH);
    }

    private void indexFile(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String title = dot > 0 ? name.substring(0, dot) : name;
        String artist = null;
        String album = null;
        String albumArtist = null;
        String composer = null;
        String genre = null;
        int track = 0;
        int year = 0;
        long duration = 0;
        byte[] art = null;
        try {
            AudioFile audioFile = AudioFileIO.read(file);
            AudioHeader header = audioFile.getAudioHeader();
            if (header != null) {
                duration = Math.round(header.getPreciseTrackLength() * 1000);
            }
            Tag tag = audioFile.getTag();
            if (tag != null) {
                title = firstNonEmpty(tag.getFirst(FieldKey.TITLE), title);
                artist = emptyToNull(tag.getFirst(FieldKey.ARTIST));
                album = emptyToNull(tag.getFirst(FieldKey.ALBUM));
                albumArtist = emptyToNull(tag.getFirst(FieldKey.ALBUM_ARTIST));
                composer = emptyToNull(tag.getFirst(FieldKey.COMPOSER));
                genre = emptyToNull(tag.getFirst(FieldKey.GENRE));
                track = leadingNumber(tag.getFirst(FieldKey.TRACK));
                year = leadingNumber(tag.getFirst(FieldKey.YEAR));
                Artwork artwork = tag.getFirstArtwork();
                if (artwork != null) {
                    art = artwork.getBinaryData();
                }
            }
        } catch (Exception | LinkageError e) {
            // An unreadable file is still listed, by its file name, as the media store does.
        }
        if (artist == null) {
            artist = "<unknown>";
        }
        if (album == null) {
            File parent = file.getParentFile();
            album = parent != null ? parent.getName() : "<unknown>";
        }
        long artistId = idOf("artists", "artist = ?", new String[]{artist}, "artist", artist);
        String albumKeyArtist = albumArtist != null ? albumArtist : artist;
        long albumId = idOf("albums", "album = ? AND artist = ?", new String[]{album, albumKeyArtist},
                "album", album);
        ContentValues albumValues = new ContentValues();
        albumValues.put("artist", albumKeyArtist);
        albumValues.put("artist_id", artistId);
        String albumArt = art != null ? writeAlbumArt(albumId, art) : null;
        if (albumArt != null) {
            albumValues.put("album_art", albumArt);
        }
        db.update("albums", albumValues, "_id = ?", new String[]{String.valueOf(albumId)});

        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", name);
        values.put("_size", file.length());
        values.put("mime_type", MIME_TYPES.get(extension(file)));
        values.put("media_type", 2);
        values.put("title", title);
        values.put("title_key", title.toLowerCase(Locale.ENGLISH));
        values.put("artist", artist);
        values.put("artist_id", artistId);
        values.put("artist_key", artist.toLowerCase(Locale.ENGLISH));
        values.put("album", album);
        values.put("album_id", albumId);
        values.put("album_key", album.toLowerCase(Locale.ENGLISH));
        values.put("album_artist", albumArtist);
        values.put("composer", composer);
        values.put("genre", genre);
        values.put("track", track);
        values.put("year", year);
        values.put("duration", duration);
        values.put("bookmark", 0);
        values.put("is_music", 1);
        values.put("date_modified", file.lastModified() / 1000);
        values.put("parent", -1);
        String[] pathArg = {file.getAbsolutePath()};
        long audioId;
        if (db.update("files", values, "_data = ?", pathArg) > 0) {
            audioId = ids("files", "_data = ?", pathArg).get(0);
        } else {
            values.put("date_added", System.currentTimeMillis() / 1000);
            audioId = db.insert("files", null, values);
        }
        String[] audioArg = {String.valueOf(audioId)};
        db.delete("genres_map", "audio_id = ?", audioArg);
        if (genre != null) {
            long genreId = idOf("genres", "name = ?", new String[]{genre}, "name", genre);
            ContentValues map = new ContentValues();
            map.put("audio_id", audioId);
            map.put("genre_id", genreId);
            db.insert("genres_map", null, map);
        }
    }

    /** The id of the row matching where, inserted with column = value when there is none. */
    private long idOf(String table, String where, String[] args, String column, String value) {
        List<Long> ids = ids(table, where, args);
        if (!ids.isEmpty()) {
            return ids.get(0);
        }
        ContentValues values = new ContentValues();
        values.put(column, value);
        return db.insert(table, null, values);
    }

    private String writeAlbumArt(long albumId, byte[] art) {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        File dir = new File(context.getCacheDir(), "albumthumbs");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File out = new File(dir, albumId + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            stream.write(art);
            return out.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }

    private static String emptyToNull(String value) {
        return TextUtils.isEmpty(value) ? null : value.trim();
    }

    private static String firstNonEmpty(String value, String fallback) {
        return TextUtils.isEmpty(value) ? fallback : value.trim();
    }

    private static int leadingNumber(String value) {
        if (value == null) {
            return 0;
        }
        int end = 0;
        String text = value.trim();
        while (end < text.length() && Character.isDigit(text.charAt(end))) {
            end++;
        }
        try {
            return end == 0 ? 0 : Integer.parseInt(text.substring(0, end));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
