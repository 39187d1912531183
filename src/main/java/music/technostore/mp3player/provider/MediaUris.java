package music.technostore.mp3player.provider;

import android.net.Uri;

/**
 * Content URIs of the app's own library, served by {@link MediaProvider} from the musics and
 * album_art tables of MusicDatabase.
 */
public class MediaUris {

    public static final String AUTHORITY = "music.technostore.mp3player.provider";

    private static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Rows of the musics table: _id, title, album_id, album, artist_id, artist, _data, duration,
     * _size, track, data_added, data_modified, cover_url.
     */
    public static final class SongUris {
        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath("musics").build();
    }

    /**
     * Rows of the album_art table: _id (the album id), album_art, modified_album_art.
     */
    public static final class AlbumArtUris {
        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath("album_art").build();
    }
}
