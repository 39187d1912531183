package music.technostore.mp3player.model;

import android.widget.ImageView;

/**
 * A song in the multiple-selection list, with whether it is ticked.
 */
public class SelectableSong extends Song {

    private static final long serialVersionUID = 1L;

    public boolean selected;

    public SelectableSong(Song song) {
        super(song);
    }

    public void showBitRate(ImageView icon) {
        showBitrateIcon(icon);
    }
}
