package music.technostore.mp3player.model;

import android.database.Cursor;

import music.technostore.mp3player.widgets.indexScroller.IndexedItem;

/**
 * A genre of the audio_genres table. coverSong, when set, is the song whose art stands for the
 * genre.
 */
public class Genre extends IndexedItem {

    private static final long serialVersionUID = 1L;

    public int id;
    public String name;
    public int songCount;
    public Song coverSong;
    /** The id the genre was built with: the key DiffUtil matches rows on. */
    public int a;

    public Genre(int id, String name, int songCount) {
        this.id = id;
        this.name = name;
        this.songCount = songCount;
        this.a = id;
    }

    public static Genre fromCursor(Cursor cursor) {
        return new Genre(cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
                cursor.getString(cursor.getColumnIndexOrThrow("name")), 0);
    }

    @Override
    public String getIndexTitle() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Genre)) return false;
        Genre genre = (Genre) o;
        return id == genre.id
                && songCount == genre.songCount
                && Song.equal(name, genre.name)
                && Song.equal(coverSong, genre.coverSong);
    }

    @Override
    public int hashCode() {
        return id;
    }
}
