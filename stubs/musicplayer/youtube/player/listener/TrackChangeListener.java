// Stand-in for the YouTube player library's TrackChangeListener (musicplayer.youtube.player.listener): what IFrameYouTubePlayerView reports. Times are in seconds.
package musicplayer.youtube.player.listener;

import musicplayer.youtube.player.PlayerConstants;
import musicplayer.youtube.player.constants.PlayerError;
import musicplayer.youtube.player.constants.PlayerState;

public interface TrackChangeListener {

    /** The player is initialised and takes videos. */
    void onReady();

    void onError(PlayerError error);

    /** The state changed (reported together with onStateChanged). */
    void onStateChange(PlayerState state);

    /** The state changed, as PlayerConstants.PlayerState. */
    void onStateChanged(PlayerConstants.PlayerState state);

    /** The elapsed time (reported together with onProgress). */
    void onCurrentSecond(float second);

    /** The elapsed time. */
    void onProgress(float position);

    /** The video's length (reported together with onDurationChanged). */
    void onVideoDuration(float duration);

    /** The video's length. */
    void onDurationChanged(float duration);

    /** A video was loaded or cued (reported together with onVideoChanged). */
    void onVideoId(String videoId);

    /** A video was loaded or cued. */
    void onVideoChanged(String videoId);
}
