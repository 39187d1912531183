/*
 * Shows the now-playing screen with the fragment_playing5 layout, reusing the base fragment's
 * setup. Its one change from the base is the shuffle control, which it treats as a floating action
 * button and tints with the accent color after each base refresh.
 */
package music.technostore.mp3player.nowplaying;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import music.technostore.mp3player.R;

public class NowPlaying5Fragment extends BaseNowplayingFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        registerBus();
        // The view is looked up by id on the returned root instead of through a bound field.
        setupFloatingHandler(view.findViewById(R.id.album_art));
        return view;

    }

    @Override
    public void refreshShuffle() {
        super.refreshShuffle();
        // refreshShuffle can run when the fragment is detached or before the view exists, so it
        // stops there before touching the view.
        if(!isAdded() || shuffle == null){
            return;
        }
        ((FloatingActionButton) shuffle).setBackgroundTintList(ColorStateList.valueOf(accentColor));
    }

    @Override
    int getLayoutId() {
        return R.layout.fragment_playing5;
    }

}
