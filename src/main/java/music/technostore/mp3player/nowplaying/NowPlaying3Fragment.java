package music.technostore.mp3player.nowplaying;

import music.technostore.mp3player.R;

/**
 * Now-playing layout with a full-width cover and the controls below it. As style 1, text and
 * next/previous turn white under the dark theme.
 */
public class NowPlaying3Fragment extends NowPlaying1Fragment {
    @Override
    int getLayoutId() {
        return R.layout.fragment_playing3;
    }
}
