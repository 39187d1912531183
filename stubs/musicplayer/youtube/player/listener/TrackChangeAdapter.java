// Stand-in for the YouTube player library's TrackChangeAdapter (musicplayer.youtube.player.listener): a TrackChangeListener that ignores everything.
package musicplayer.youtube.player.listener;

import musicplayer.youtube.player.PlayerConstants;
import musicplayer.youtube.player.constants.PlayerError;
import musicplayer.youtube.player.constants.PlayerState;

/**
 * Every callback is empty, so a subclass overrides only the events it needs.
 */
public abstract class TrackChangeAdapter implements TrackChangeListener {

    @Override
    public void onReady() {
    }

    @Override
    public void onError(PlayerError error) {
    }

    @Override
    public void onStateChange(PlayerState state) {
    }

    @Override
    public void onStateChanged(PlayerConstants.PlayerState state) {
    }

    @Override
    public void onCurrentSecond(float second) {
    }

    @Override
    public void onProgress(float position) {
    }

    @Override
    public void onVideoDuration(float duration) {
    }

    @Override
    public void onDurationChanged(float duration) {
    }

    @Override
    public void onVideoId(String videoId) {
    }

    @Override
    public void onVideoChanged(String videoId) {
    }
}
