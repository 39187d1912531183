package music.technostore.mp3player.model;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.Serializable;
import java.util.List;

import a.b.m;
import music.technostore.mp3player.provider.PlaylistProvider;

/**
 * A playlist. type 0 holds local songs, 1 YouTube videos. The automatic lists (last added,
 * recently played, top tracks, YouTube history) have the fixed negative ids of
 * {@link PlaylistType}; any other id is a list of the playlist provider.
 */
public class Playlist implements Serializable {

    private static final long serialVersionUID = 1L;

    public long id;
    public String name;
    public int songCount;
    public int type;
    /** Position in the playlist list (the playlist table's _order). */
    public int order;
    public String subtitle;
    public Song artSong;
    public String artPath;
    public transient Uri artUri;
    /** The id the playlist was built with: the key DiffUtil matches rows on. */
    public long a;

    public Playlist(long id, String name, int songCount) {
        this.id = id;
        this.name = name;
        this.songCount = songCount;
        this.a = id;
    }

    /**
     * Reads a row of the media store's playlists (_id and name).
     */
    public Playlist(Cursor cursor) {
        this(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME)), 0);
    }

    /**
     * The playlist's songs, in list order, from the playlist provider.
     */
    public m<List<Song>> getSongs() {
        return PlaylistProvider.getSongs(this);
    }

    public m<List<Song>> loadSongs() {
        return getSongs();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Playlist)) return false;
        Playlist playlist = (Playlist) o;
        return id == playlist.id
                && songCount == playlist.songCount
                && type == playlist.type
                && Song.equal(name, playlist.name)
                && Song.equal(subtitle, playlist.subtitle)
                && Song.equal(artPath, playlist.artPath);
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    public enum PlaylistType {
        LastAdded(-1),
        RecentlyPlayed(-2),
        TopTracks(-3),
        YouTubeHistory(-4),
        NativeList(0);

        public final long value;

        PlaylistType(long value) {
            this.value = value;
        }

        /**
         * The automatic list a playlist id stands for; every other id is a NativeList.
         */
        public static PlaylistType fromId(long id) {
            for (PlaylistType type : values()) {
                if (type != NativeList && type.value == id) {
                    return type;
                }
            }
            return NativeList;
        }
    }
}
