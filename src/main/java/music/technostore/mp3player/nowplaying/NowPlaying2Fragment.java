package music.technostore.mp3player.nowplaying;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import music.technostore.mp3player.R;

/**
 * Now-playing layout with a smaller cover above the play queue; play/pause is a floating button.
 */
public class NowPlaying2Fragment extends BaseNowplayingFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        registerBus();
        setupFloatingHandler(albumart);
        return view;
    }

    @Override
    int getLayoutId() {
        return R.layout.fragment_playing2;
    }
}
