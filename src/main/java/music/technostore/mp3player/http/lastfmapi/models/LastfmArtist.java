package music.technostore.mp3player.http.lastfmapi.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the artist in an artist.getinfo answer: its images under "image" (see Artwork).
 */
public class LastfmArtist {
    private static final String IMAGE = "image";
    @SerializedName(IMAGE) public List<Artwork> mArtwork;
}
