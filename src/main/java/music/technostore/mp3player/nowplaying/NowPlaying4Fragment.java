package music.technostore.mp3player.nowplaying;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import music.technostore.mp3player.R;

/**
 * Now-playing layout that puts the play queue first: a small cover beside the song, the controls,
 * then the queue filling the screen.
 */
public class NowPlaying4Fragment extends BaseNowplayingFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        registerBus();
        setupFloatingHandler(albumart);
        return view;
    }

    @Override
    int getLayoutId() {
        return R.layout.fragment_playing4;
    }
}
