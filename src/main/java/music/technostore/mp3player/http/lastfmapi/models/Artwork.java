/*
 * Gson model for one image, with the URL taken from the "#text" member and the size label from
 * "size".
 */
package music.technostore.mp3player.http.lastfmapi.models;

import com.google.gson.annotations.SerializedName;

public class Artwork {
    private static final String URL = "#text";
    private static final String SIZE = "size";

    @SerializedName(URL) public String mUrl;
    @SerializedName(SIZE) public String mSize;
}
