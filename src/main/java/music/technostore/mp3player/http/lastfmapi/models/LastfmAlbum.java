/*
 * Album model holding only its list of Artwork images.
 */
package music.technostore.mp3player.http.lastfmapi.models;

import java.util.List;

public class LastfmAlbum {
    public List<Artwork> image;
}
