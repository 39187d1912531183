package music.technostore.mp3player.http.lastfmapi.models;

import com.google.gson.annotations.SerializedName;

/**
 * Query model of one track.scrobble: the track's artist and title, and the time it started
 * playing in seconds since the epoch (UTC).
 */
public class ScrobbleQuery {
    private static final String ARTIST_NAME = "artist";
    private static final String TRACK_NAME = "track";
    private static final String TIMESTAMP = "timestamp";
    @SerializedName(ARTIST_NAME) public String mArtist;
    @SerializedName(TRACK_NAME) public String mTrack;
    @SerializedName(TIMESTAMP) public long mTimestamp;

    public ScrobbleQuery(String artist, String track, long timestamp) {
        this.mArtist = artist;
        this.mTrack = track;
        this.mTimestamp = timestamp;
    }
}
