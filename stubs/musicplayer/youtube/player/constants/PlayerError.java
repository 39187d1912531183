// Stand-in for the YouTube player library's PlayerError (musicplayer.youtube.player.constants): the IFrame player's errors.
package musicplayer.youtube.player.constants;

public enum PlayerError {
    UNKNOWN, INVALID_PARAMETER_IN_REQUEST, HTML_5_PLAYER, VIDEO_NOT_FOUND, VIDEO_NOT_PLAYABLE_IN_EMBEDDED_PLAYER
}
