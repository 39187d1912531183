/*
 * Callback pair for an artist lookup: success delivers a LastfmArtist, and failure carries no
 * details.
 */
package music.technostore.mp3player.http.lastfmapi.callbacks;

import music.technostore.mp3player.http.lastfmapi.models.LastfmArtist;

public interface ArtistCallback {
    void onArtistLoaded(LastfmArtist artist);
    void onError();
}
