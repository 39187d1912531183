/*
 * Shows the now-playing screen in a light or dark variant, using the fragment_playing1 layout.
 * After the base view is built, the same theme check runs in onCreateView and in getIconColor. On
 * the dark theme it whitens the song text and the next/previous controls, and icons get white
 * instead of black.
 */
package music.technostore.mp3player.nowplaying;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.appthemeengine.e_2;

import music.technostore.mp3player.R;
import music.technostore.mp3player.model.ThemeUtils;
import music.technostore.mp3player.utils.ThemeHelper;

public class NowPlaying1Fragment extends BaseNowplayingFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base class must inflate and bind first, since the view fields recolored below are
        // only set once super.onCreateView returns.
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        registerBus();
        final int songTheme = e_2.D(getActivity(), ThemeHelper.getAteKey(getActivity()));
        // Only the dark theme changes anything here; any other value keeps the layout's own
        // colors.
        if (songTheme == ThemeUtils.DARK_THEME) {
            songtitle.setTextColor(Color.WHITE);
            songalbum.setTextColor(Color.WHITE);
            songartist.setTextColor(Color.WHITE);
            songduration.setTextColor(Color.WHITE);
            elapsedtime.setTextColor(Color.WHITE);
            next.setColor(Color.WHITE);
            previous.setColor(Color.WHITE);
        }
        // The album art view, not the whole root, is the view passed to setupFloatingHandler.
        setupFloatingHandler(albumart);
        return view;
    }

    @Override
    int getLayoutId() {
        return R.layout.fragment_playing1;
    }

    @Override
    protected int getIconColor() {
        // The same check as in onCreateView, so icon colors stay in step with the text colors
        // chosen there.
        final int songTheme = e_2.D(getActivity(), ThemeHelper.getAteKey(getActivity()));
        if (songTheme == ThemeUtils.DARK_THEME) {
            return Color.WHITE;
        }
        return Color.BLACK;
    }

}
