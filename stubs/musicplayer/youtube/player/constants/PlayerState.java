// Stand-in for the YouTube player library's PlayerState (musicplayer.youtube.player.constants): the IFrame player's states.
package musicplayer.youtube.player.constants;

public enum PlayerState {
    UNKNOWN, UNSTARTED, ENDED, PLAYING, PAUSED, BUFFERING, VIDEO_CUED
}
