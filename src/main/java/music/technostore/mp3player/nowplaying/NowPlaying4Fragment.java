package music.technostore.mp3player.nowplaying;

import music.technostore.mp3player.R;

/**
 * Now-playing layout that puts the play queue first: a small cover beside the song, the controls,
 * then the queue filling the screen. Otherwise as style 2.
 */
public class NowPlaying4Fragment extends NowPlaying2Fragment {
    @Override
    int getLayoutId() {
        return R.layout.fragment_playing4;
    }
}
