/*
 * Holds a library artist's id, name and album and song counts, and gives its name both as the
 * fast-scroll index title and as the Last.fm lookup key. Glide calls getArtistInfoRequest, which
 * builds an artist.getinfo call through the shared LastfmApi. equals compares every stored field,
 * while hashCode uses only the id.
 */
package music.technostore.mp3player.model;

import music.technostore.mp3player.glide.lastfm.LastFmSource;
import music.technostore.mp3player.http.lastfmapi.LastfmApi;
import music.technostore.mp3player.http.lastfmapi.models.ArtistInfo;
import music.technostore.mp3player.http.lastfmapi.models.ArtistQuery;
import music.technostore.mp3player.utils.ContextHolder;
import music.technostore.mp3player.widgets.indexScroller.IndexedItem;
import retrofit2.Call;

/**
 * An artist with how many albums and songs it has. Glide loads its image from Last.fm
 * (LastFmSource).
 */
public class Artist extends IndexedItem implements LastFmSource {

    private static final long serialVersionUID = 1L;

    public long id;
    public String name;
    public int albumCount;
    public int songCount;
    /** The id the artist was built with: the key DiffUtil matches rows on. */
    public long b;

    public Artist(long id, String name, int albumCount, int songCount) {
        this.id = id;
        this.name = name;
        this.albumCount = albumCount;
        this.songCount = songCount;
        this.b = id;
    }

    @Override
    public String getIndexTitle() {
        return name;
    }

    @Override
    public String getArtistName() {
        return name;
    }

    /**
     * No context is passed in, so the call reads ContextHolder, which must already hold a context
     * when Glide asks for the image. The query carries only the name, so two artists with the same
     * name get the same Last.fm answer.
     */
    @Override
    public Call<ArtistInfo> getArtistInfoRequest() {
        return LastfmApi.getInstance(ContextHolder.getInstance().getContext())
                .getArtistInfoRequest(new ArtistQuery(name));
    }

    /**
     * The counts are compared too: an artist whose song count changed from 12 to 13 is unequal, so
     * a list diff redraws its row. Song.equal keeps a null name from throwing.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Artist)) return false;
        Artist artist = (Artist) o;
        return id == artist.id
                && albumCount == artist.albumCount
                && songCount == artist.songCount
                && Song.equal(name, artist.name);
    }

    /**
     * Folds the 64-bit id into an int by XOR-ing its high and low halves; for id 5 that is 5.
     */
    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
