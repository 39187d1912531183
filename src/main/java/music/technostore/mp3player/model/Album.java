package music.technostore.mp3player.model;

import android.database.Cursor;

import java.io.InputStream;

import music.technostore.mp3player.glide.AlbumArtLoader;
import music.technostore.mp3player.glide.ArtSource;
import music.technostore.mp3player.widgets.indexScroller.IndexedItem;

/**
 * An album. title and name hold the same name, artist and artistName the same artist.
 * fromCursor reads a row of the album_art table (its _id is the album id).
 */
public class Album extends IndexedItem implements ArtSource {

    private static final long serialVersionUID = 1L;

    public long id;
    public String title;
    public String name;
    public String artist;
    public String artistName;
    public long artistId;
    public int songCount;
    public int year;
    public String albumArt;
    /** The id the album was built with: the key DiffUtil matches rows on. */
    public long b;
    /** The title, as the album grid sorts on it. */
    public String d;

    private Album() {
        this(-1, "", "", -1, 0, 0);
    }

    public Album(long id, String title, String artist, long artistId, int songCount, int year) {
        this.id = id;
        this.title = title;
        this.name = title;
        this.artist = artist;
        this.artistName = artist;
        this.artistId = artistId;
        this.songCount = songCount;
        this.year = year;
        this.b = id;
        this.d = title;
    }

    public static Album fromCursor(Cursor cursor) {
        Album album = new Album();
        album.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        album.b = album.id;
        int modified = cursor.getColumnIndex("modified_album_art");
        album.albumArt = modified >= 0 && cursor.getString(modified) != null
                ? cursor.getString(modified)
                : cursor.getString(cursor.getColumnIndexOrThrow("album_art"));
        return album;
    }

    @Override
    public String getIndexTitle() {
        return title;
    }

    /**
     * Glide (ArtSource): the art the album_art table holds for the album.
     */
    @Override
    public InputStream openMediaStoreStream() {
        return AlbumArtLoader.loadSource(this);
    }

    /**
     * An album has no file of its own, so no tags to read.
     */
    @Override
    public InputStream openTagStream() {
        return null;
    }

    @Override
    public String getKey() {
        return "album_" + id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Album)) return false;
        Album album = (Album) o;
        return id == album.id
                && artistId == album.artistId
                && songCount == album.songCount
                && year == album.year
                && Song.equal(title, album.title)
                && Song.equal(artist, album.artist)
                && Song.equal(albumArt, album.albumArt);
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
