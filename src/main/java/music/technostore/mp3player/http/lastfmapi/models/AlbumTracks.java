/*
 * Model class with no fields or methods.
 */
package music.technostore.mp3player.http.lastfmapi.models;

public class AlbumTracks {
}
