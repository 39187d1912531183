/*
 * Gson model for a tag that reads its "name" member into mName.
 */
package music.technostore.mp3player.http.lastfmapi.models;

import com.google.gson.annotations.SerializedName;

public class ArtistTag {
    private static final String NAME = "name";
    @SerializedName(NAME) public String mName;
}
