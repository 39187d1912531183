package music.technostore.mp3player.glide.lastfm;

import music.technostore.mp3player.http.lastfmapi.models.ArtistInfo;
import retrofit2.Call;

/**
 * Model that Glide resolves to an artist image from Last.fm.
 */
public interface LastFmSource {
    String getArtistName();

    /**
     * May return null; then no image URL is requested.
     */
    Call<? extends ArtistInfo> getArtistInfoRequest();
}
