// Stand-in for the YouTube player library's PlayerConstants (musicplayer.youtube.player): the player states again, as a nested type.
package musicplayer.youtube.player;

public final class PlayerConstants {

    private PlayerConstants() {
    }

    /**
     * The same states as constants.PlayerState.
     */
    public enum PlayerState {
        UNKNOWN, UNSTARTED, ENDED, PLAYING, PAUSED, BUFFERING, VIDEO_CUED
    }
}
