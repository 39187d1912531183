/*
 * Resolves each query URI through MATCHER to the musics or album_art table and runs it on
 * DatabaseHelper's readable database, while every insert, update and delete throws. The first
 * provider constructed is kept in a static field that getInstance hands out, building one only if
 * none exists yet. scan hands the work to MediaScanner and returns at once.
 */
package music.technostore.mp3player.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import java.util.List;

import music.technostore.mp3player.scanner.MediaScanner;

/**
 * Serves the app's library (the musics and album_art tables, read only) under
 * {@link MediaUris}, and scans the device's music folders into it.
 */
public class MediaProvider extends ContentProvider {

    /**
     * Codes MATCHER returns for the two paths, and the cases query switches on.
     */
    private static final int SONGS = 1;
    private static final int ALBUM_ART = 2;

    /**
     * Any URI other than the two added paths matches as NO_MATCH and reaches query's default
     * branch.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(MediaUris.AUTHORITY, "musics", SONGS);
        MATCHER.addURI(MediaUris.AUTHORITY, "album_art", ALBUM_ART);
    }

    /**
     * Set only by the constructor, under the class lock that getInstance also holds.
     */
    private static MediaProvider instance;

    public MediaProvider() {
        synchronized (MediaProvider.class) {
            // Only the first instance is kept, and later constructions leave the field unchanged.
            if (instance == null) {
                instance = this;
            }
        }
    }

    public static synchronized MediaProvider getInstance() {
        if (instance == null) {
            // The constructor stores this object itself, so instance is non-null afterwards.
            new MediaProvider();
        }
        return instance;
    }

    /**
     * Has the media scanner index every audio file below scanPaths, except under ignorePaths,
     * then refreshes the library from the media store and drops songs whose files are gone.
     */
    public void scan(Context context, List<String> scanPaths, List<String> ignorePaths) {
        // Scans recursively, drops missing songs and passes no callback, so the caller gets no
        // completion or error report.
        MediaScanner.scan(context.getApplicationContext(), scanPaths, ignorePaths, true, true, null);
    }

    @Override
    public boolean onCreate() {
        // No database is opened here; each query opens it through DatabaseHelper.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        String table;
        switch (MATCHER.match(uri)) {
            case SONGS:
                table = "musics";
                break;
            case ALBUM_ART:
                table = "album_art";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // No grouping is applied, and the caller must close the returned cursor.
        return DatabaseHelper.create(getContext()).getReadableDatabase()
                .query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("The library is read only: " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The library is read only: " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The library is read only: " + uri);
    }
}
