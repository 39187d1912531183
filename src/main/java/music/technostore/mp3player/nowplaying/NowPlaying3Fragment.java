package music.technostore.mp3player.nowplaying;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.appthemeengine.e_2;

import music.technostore.mp3player.R;
import music.technostore.mp3player.model.ThemeUtils;

/**
 * Now-playing layout with a full-width cover and the controls below it. Like style 1, text and
 * next/previous turn white under the dark theme.
 */
public class NowPlaying3Fragment extends BaseNowplayingFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        registerBus();
        if (getIconColor() == Color.WHITE) {
            songtitle.setTextColor(Color.WHITE);
            songalbum.setTextColor(Color.WHITE);
            songartist.setTextColor(Color.WHITE);
            songduration.setTextColor(Color.WHITE);
            elapsedtime.setTextColor(Color.WHITE);
            next.setColor(Color.WHITE);
            previous.setColor(Color.WHITE);
        }
        setupFloatingHandler(albumart);
        return view;
    }

    @Override
    int getLayoutId() {
        return R.layout.fragment_playing3;
    }

    /**
     * White for the dark theme, black for every other theme value.
     */
    @Override
    protected int getIconColor() {
        if (e_2.D(getActivity(), songTheme) == ThemeUtils.DARK_THEME) {
            return Color.WHITE;
        }
        return Color.BLACK;
    }
}
