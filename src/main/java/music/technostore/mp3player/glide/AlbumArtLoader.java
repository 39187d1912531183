/*
 * Opens local album art as an InputStream for Glide fetchers to decode. loadFromMediaStore queries
 * the album art content URI by row id and opens the first readable file among the modified and
 * plain art paths. loadSong tries the song's own art path before that query, and loadSource goes
 * straight to the query with the album's id. loadEmbedded instead reads the picture stored in an
 * audio file's tags into memory. The caller owns any stream returned and must close it.
 */
package music.technostore.mp3player.glide;

import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import music.technostore.mp3player.model.Album;
import music.technostore.mp3player.model.Song;
import music.technostore.mp3player.provider.MediaUris;
import music.technostore.mp3player.utils.ContextHolder;

public class AlbumArtLoader {

    public static InputStream loadFromMediaStore(long sourceID) {
        // Declared outside the try so the finally block can close it even when the query or a
        // column lookup throws.
        Cursor mAlbumArtCursor = null;

        try {

            InputStream rc = null;

            try {
                String[] mergeProjection = new String[] {
                        "album_art",
                        "modified_album_art"
                };
                // The id is bound to the _id=? placeholder as a string, so for id 42 the query
                // matches only the row whose _id is 42.
                String mergeArg = sourceID + "";
                mAlbumArtCursor = ContextHolder.getInstance().getContext().getContentResolver().query(MediaUris.AlbumArtUris.CONTENT_URI, mergeProjection,
                        "_id=?", new String[]{mergeArg}, null);
                // moveToNext lands on the first row and only that row is read; a null cursor or an
                // empty result leaves rc null.
                if (mAlbumArtCursor != null && mAlbumArtCursor.moveToNext()) {
                    // Prefer the modified album art.
                    String path = mAlbumArtCursor.getString
                            (mAlbumArtCursor.getColumnIndexOrThrow("modified_album_art"));
                    if (!TextUtils.isEmpty(path)) {
                        File test = new File(path);
                        // Existence and readability are checked first so a stale or unreadable
                        // path falls through to the next candidate instead of throwing.
                        if (test.exists() && test.canRead()) {
                            try {
                                rc = new FileInputStream(test);
                            } catch (FileNotFoundException ex) {
                                // should never happen.
                            }
                        }
                    }
                    // If there is no modified art, fall back to the album art.
                    if (rc == null) {
                        // Reached only when the modified path was empty, missing or unreadable.
                        path = mAlbumArtCursor.getString
                                (mAlbumArtCursor.getColumnIndexOrThrow("album_art"));
                        if (!TextUtils.isEmpty(path)) {
                            File test = new File(path);
                            if (test.exists() && test.canRead()) {
                                try {
                                    rc = new FileInputStream(test);
                                } catch (FileNotFoundException ex) {
                                    // should never happen.
                                }
                            }
                        }
                    }
                }

            } catch (Exception ex) {
                // Any failure in the query or a column lookup, such as a missing column in
                // getColumnIndexOrThrow, is logged and the method returns null.
                ex.printStackTrace();
            }


            // The return value is computed before the finally block runs, so the cursor closes
            // after the file is opened; the FileInputStream does not depend on the cursor.
            return rc;


        } finally {
            if (mAlbumArtCursor != null) {

                mAlbumArtCursor.close();
            }
        }
    }

    /**
     * Uses the song's own art path first. It falls back to the media store row for song.albumId
     * when that path is empty, missing or unreadable.
     */
    public static InputStream loadSong(Song song) {

        InputStream rc = null;


        if (!(TextUtils
                .isEmpty(song.albumArtPath))) {
            File test = new File(song.albumArtPath);
            if (test
                    .exists() && test.canRead()) {
                try {
                    rc = new FileInputStream(test);

                } catch (FileNotFoundException ex) {
                    // should never happen.

                }
            }
        }

        // Null here covers an empty path, a missing or unreadable file, or a failed open;
        // loadFromMediaStore may itself return null.
        if (rc == null) {
            return loadFromMediaStore(song.albumId);
        }

        return rc;
    }

    /**
     * Queries the media store by the album's id alone, with no file path tried first.
     */
    public static InputStream loadSource(Album album) {
        return loadFromMediaStore(album.id);
    }


    public static InputStream loadEmbedded(String filePath) {

        InputStream rc = null;

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();

        try {
            // Failures from setDataSource are not caught here; the finally block still releases
            // the retriever before the exception reaches the caller.
            mmr.setDataSource(filePath);

            // A null picture means the file has no embedded art, and the method returns null.
            if (mmr.getEmbeddedPicture() != null) {

                rc = new ByteArrayInputStream(mmr.getEmbeddedPicture());
            }
        } finally {
            // The stream holds its own byte array, so releasing the retriever does not affect it.
            // (On API 29 and later release() declares IOException.)
            try { mmr.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
        }


        return rc;
    }


}
