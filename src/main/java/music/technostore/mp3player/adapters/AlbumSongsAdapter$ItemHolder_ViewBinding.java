/*
 * Attaches the seven view fields of an AlbumSongsAdapter row holder to the views with the matching
 * ids in the row's root view, and sets them back to null on unbind. Utils.findRequiredViewAsType
 * throws when an id is absent or the view has a different class, and the quoted field name appears
 * in that error. The target reference is cleared before the fields, so a second unbind throws
 * IllegalStateException instead of clearing again.
 */
package music.technostore.mp3player.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import music.technostore.mp3player.R;
import music.technostore.mp3player.widgets.MusicVisualizer;

public class AlbumSongsAdapter$ItemHolder_ViewBinding implements Unbinder {
    private AlbumSongsAdapter.ItemHolder target;

    public AlbumSongsAdapter$ItemHolder_ViewBinding(AlbumSongsAdapter.ItemHolder target, View source) {
        this.target = target;

        target.title = Utils.findRequiredViewAsType(source, R.id.song_title, "field 'title'", TextView.class);
        target.duration = Utils.findRequiredViewAsType(source, R.id.song_duration, "field 'duration'", TextView.class);
        target.trackNumber = Utils.findRequiredViewAsType(source, R.id.trackNumber, "field 'trackNumber'", TextView.class);
        target.menu = Utils.findRequiredViewAsType(source, R.id.popup_menu, "field 'menu'", ImageView.class);
        target.bitRate = Utils.findRequiredViewAsType(source, R.id.iv_bitrate, "field 'bitRate'", ImageView.class);
        // The layout must use the MusicVisualizer widget at this id; a plain View there fails the
        // class check.
        target.visualizer = Utils.findRequiredViewAsType(source, R.id.visualizer, "field 'visualizer'", MusicVisualizer.class);
        target.headerLayout = Utils.findRequiredViewAsType(source, R.id.header_layout, "field 'headerLayout'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        AlbumSongsAdapter.ItemHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.title = null;
        target.duration = null;
        target.trackNumber = null;
        target.menu = null;
        target.bitRate = null;
        target.visualizer = null;
        target.headerLayout = null;
    }
}
