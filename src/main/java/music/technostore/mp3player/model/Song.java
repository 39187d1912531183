/*
 * Builds one Song from several sources: media store rows are read by column position, in the order
 * getProjection fixes, and musics table rows by column name. A Song can also be copied, or sent
 * through a Parcel and rebuilt by CREATOR. Glide reaches the art through ArtSource:
 * openMediaStoreStream for art files, openTagStream for embedded pictures. isHighQuality decides
 * the bitrate badge. equals compares identity and display fields, so a list diff redraws a row
 * when its title, path or cover changes.
 */
package music.technostore.mp3player.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;

import music.technostore.mp3player.R;
import music.technostore.mp3player.glide.AlbumArtLoader;
import music.technostore.mp3player.glide.ArtSource;
import music.technostore.mp3player.utils.FileExtensions;
import music.technostore.mp3player.widgets.indexScroller.IndexedItem;

/**
 * One audio track. Rows of the musics table (fromCursor) and of the media store (Song(Cursor),
 * getProjection) both map to it. path and data hold the same file path, album and albumName the
 * same album, artist and artistName the same artist, track and trackNumber the same number:
 * every constructor and mapper fills both names.
 */
public class Song extends IndexedItem implements Parcelable, ArtSource {

    private static final long serialVersionUID = 1L;

    public long id = -1;
    public long albumId = -1;
    public long artistId = -1;
    public String title;
    public String artist;
    public String artistName;
    public String album;
    public String albumName;
    public String path;
    public String data;
    public int duration;
    public int track;
    public int trackNumber;
    public long size;
    public long dateAdded;
    public long dateModified;
    public long playOrder;
    public String coverUrl;
    public String albumArtPath;
    /** The id the song was built with: the key DiffUtil matches rows on. */
    public long k = -1;

    /**
     * Leaves id, albumId, artistId and k at -1 and every string null, for code that fills the
     * fields itself.
     */
    public Song() {
    }

    /**
     * size arrives as an int here, so the cursor readers pass 0 and set the long size afterwards.
     * k copies id, so a song built with id 42 keeps matching key 42.
     */
    public Song(long id, long albumId, long artistId, String title, String artistName, String albumName,
                int duration, int trackNumber, int size, String path) {
        this.id = id;
        this.albumId = albumId;
        this.artistId = artistId;
        this.title = title;
        this.artist = artistName;
        this.artistName = artistName;
        this.album = albumName;
        this.albumName = albumName;
        this.duration = duration;
        this.track = trackNumber;
        this.trackNumber = trackNumber;
        this.size = size;
        this.path = path;
        this.data = path;
        this.k = id;
    }

    /**
     * Reads a media store row queried with {@link #getProjection()}.
     */
    public Song(Cursor cursor) {
        // Columns are read by index, so the indexes follow getProjection: 0 _ID, 1 TITLE, 2
        // ARTIST, 3 ARTIST_ID, 4 ALBUM, 5 ALBUM_ID, 6 DATA, 7 DURATION, 8 SIZE, 9 TRACK, 10
        // DATE_ADDED, 11 DATE_MODIFIED. Reordering that array without this constructor silently
        // reads the wrong fields.
        this(cursor.getLong(0), cursor.getLong(5), cursor.getLong(3), cursor.getString(1),
                cursor.getString(2), cursor.getString(4), cursor.getInt(7), cursor.getInt(9), 0,
                cursor.getString(6));
        // Read as a long after the constructor stored 0, so files over 2 GB keep their size.
        size = cursor.getLong(8);
        dateAdded = cursor.getLong(10);
        dateModified = cursor.getLong(11);
    }

    /**
     * artistName, albumName, trackNumber and data are taken from artist, album, track and path, so
     * the pairs are equal in the copy even if they differed in the source. k becomes the source's
     * id, not its k.
     */
    protected Song(Song song) {
        this(song.id, song.albumId, song.artistId, song.title, song.artist, song.album,
                song.duration, song.track, 0, song.path);
        size = song.size;
        dateAdded = song.dateAdded;
        dateModified = song.dateModified;
        playOrder = song.playOrder;
        coverUrl = song.coverUrl;
        albumArtPath = song.albumArtPath;
    }

    /**
     * The media store columns {@link #Song(Cursor)} reads, in its order.
     */
    public static String[] getProjection() {
        return new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ARTIST_ID,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.TRACK,
                MediaStore.Audio.Media.DATE_ADDED,
                MediaStore.Audio.Media.DATE_MODIFIED
        };
    }

    /**
     * Reads a row of the musics table.
     */
    public static Song fromCursor(Cursor cursor) {
        // Unlike Song(Cursor), this reads by name, so column order does not matter, but a missing
        // column throws IllegalArgumentException from getColumnIndexOrThrow.
        Song song = new Song(
                cursor.getLong(cursor.getColumnIndexOrThrow("_id")),
                cursor.getLong(cursor.getColumnIndexOrThrow("album_id")),
                cursor.getLong(cursor.getColumnIndexOrThrow("artist_id")),
                cursor.getString(cursor.getColumnIndexOrThrow("title")),
                cursor.getString(cursor.getColumnIndexOrThrow("artist")),
                cursor.getString(cursor.getColumnIndexOrThrow("album")),
                cursor.getInt(cursor.getColumnIndexOrThrow("duration")),
                cursor.getInt(cursor.getColumnIndexOrThrow("track")),
                0,
                cursor.getString(cursor.getColumnIndexOrThrow("_data")));
        // As in Song(Cursor), size is set after the constructor so it stays a long.
        song.size = cursor.getLong(cursor.getColumnIndexOrThrow("_size"));
        song.dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow("data_added"));
        song.dateModified = cursor.getLong(cursor.getColumnIndexOrThrow("data_modified"));
        song.coverUrl = cursor.getString(cursor.getColumnIndexOrThrow("cover_url"));
        return song;
    }

    /**
     * Lossless files and files of 320 kbit/s or more count as high quality.
     */
    boolean isHighQuality() {
        // Lossless extensions win before any arithmetic, so a FLAC file counts even with size or
        // duration 0.
        String extension = FileExtensions.getExtension(path);
        if ("flac".equals(extension) || "wav".equals(extension) || "ape".equals(extension)) {
            return true;
        }
        // Bytes times 8 over milliseconds gives kilobits per second. For 10,000,000 bytes over
        // 240,000 ms that is 80,000,000 / 240,000 = 333, so high quality. The duration check
        // avoids dividing by zero, and long arithmetic keeps size * 8 from overflowing.
        return duration > 0 && size * 8 / duration >= 320;
    }

    /**
     * Shows the high-quality badge in the row's bitrate icon, or hides the icon.
     */
    public void showBitrateIcon(ImageView icon) {
        // Rows without a bitrate icon pass null and get nothing.
        if (icon == null) {
            return;
        }
        if (isHighQuality()) {
            icon.setImageResource(R.drawable.model_ic_bitrate_hq);
            icon.setVisibility(View.VISIBLE);
        } else {
            // GONE instead of INVISIBLE, so the row's other views take the icon's space.
            icon.setVisibility(View.GONE);
        }
    }

    /**
     * Same as showBitrateIcon.
     */
    public void loadBitRateIcon(ImageView icon) {
        showBitrateIcon(icon);
    }

    /**
     * Same as showBitrateIcon.
     */
    public void setBitrateIcon(ImageView icon) {
        showBitrateIcon(icon);
    }

    @Override
    public String getIndexTitle() {
        return title;
    }

    /**
     * Glide (ArtSource): the song's own art file, else the art the album_art table holds.
     */
    @Override
    public InputStream openMediaStoreStream() {
        return AlbumArtLoader.loadSong(this);
    }

    /**
     * Glide (ArtSource): the picture embedded in the file's tags.
     */
    @Override
    public InputStream openTagStream() {
        return AlbumArtLoader.loadEmbedded(path);
    }

    @Override
    public String getKey() {
        return "song_" + id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Song)) return false;
        Song song = (Song) o;
        // Leaves out size, dates, playOrder, albumArtPath and the duplicate name fields, so a
        // change to those alone does not make two songs unequal.
        return id == song.id
                && albumId == song.albumId
                && artistId == song.artistId
                && duration == song.duration
                && track == song.track
                && equal(title, song.title)
                && equal(artist, song.artist)
                && equal(album, song.album)
                && equal(path, song.path)
                && equal(coverUrl, song.coverUrl);
    }

    @Override
    public int hashCode() {
        // Uses only id and path, both of which equals compares, so equal songs always hash alike.
        // For id 7 with a null path the result is 31 * 7 = 217.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (path != null ? path.hashCode() : 0);
        return result;
    }

    /**
     * Null-safe comparison: two nulls are equal, and one null against a value is not. Album,
     * Artist, Folder, Genre and Playlist use it too.
     */
    static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public String toString() {
        return "Song{id=" + id + ", title='" + title + "', path='" + path + "'}";
    }

    /**
     * The service sends the current song to the screens and widgets in its broadcasts' extras.
     */
    protected Song(Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them. Adding, removing or
        // reordering a field on one side only shifts every later value.
        id = in.readLong();
        albumId = in.readLong();
        artistId = in.readLong();
        title = in.readString();
        artist = in.readString();
        artistName = in.readString();
        album = in.readString();
        albumName = in.readString();
        path = in.readString();
        data = in.readString();
        duration = in.readInt();
        track = in.readInt();
        trackNumber = in.readInt();
        size = in.readLong();
        dateAdded = in.readLong();
        dateModified = in.readLong();
        playOrder = in.readLong();
        coverUrl = in.readString();
        albumArtPath = in.readString();
        // Read last, matching the last write, so the rebuilt song keeps its diff key even when it
        // differs from id.
        k = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(albumId);
        dest.writeLong(artistId);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(artistName);
        dest.writeString(album);
        dest.writeString(albumName);
        dest.writeString(path);
        dest.writeString(data);
        dest.writeInt(duration);
        dest.writeInt(track);
        dest.writeInt(trackNumber);
        dest.writeLong(size);
        dest.writeLong(dateAdded);
        dest.writeLong(dateModified);
        dest.writeLong(playOrder);
        dest.writeString(coverUrl);
        dest.writeString(albumArtPath);
        // Last write, so it must stay last in Song(Parcel).
        dest.writeLong(k);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild songs from a Parcel: single songs through Song(Parcel), arrays
     * through newArray.
     */
    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel in) {
            return new Song(in);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };
}
