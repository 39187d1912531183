package music.technostore.mp3player.nowplaying;

import music.technostore.mp3player.R;

/**
 * Now-playing layout with the digit clock of the elapsed time and a floating play/pause button.
 * Otherwise as style 2.
 */
public class NowPlaying6Fragment extends NowPlaying2Fragment {
    @Override
    int getLayoutId() {
        return R.layout.fragment_playing6;
    }
}
