/*
 * Gson model carrying album and artist names under the "album" and "artist" keys.
 */
package music.technostore.mp3player.http.lastfmapi.models;

import com.google.gson.annotations.SerializedName;

public class AlbumQuery {
    private static final String ARTIST_NAME = "artist";
    @SerializedName(ARTIST_NAME) public String mArtist;

    private static final String ALBUM_NAME = "album";
    @SerializedName(ALBUM_NAME) public String mALbum;

    public AlbumQuery(String album, String artist) {
        this.mALbum = album;
        this.mArtist = artist;
    }
}
