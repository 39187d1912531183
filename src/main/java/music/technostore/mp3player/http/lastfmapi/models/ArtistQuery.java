/*
 * Gson model carrying a single artist name under the "artist" key.
 */
package music.technostore.mp3player.http.lastfmapi.models;

import com.google.gson.annotations.SerializedName;

public class ArtistQuery {
    private static final String ARTIST_NAME = "artist";
    @SerializedName(ARTIST_NAME) public String mArtist;

    public ArtistQuery(String artist) {
        this.mArtist = artist;
    }
}
