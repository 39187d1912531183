/*
 * Attaches the four view fields of a HiddenDirectoryAdapter row holder to the views with the
 * matching ids in the row's root view, throwing through Utils.findRequiredViewAsType if any of
 * them is missing or has the wrong class. unbind sets them back to null after clearing its target,
 * so a second call throws IllegalStateException. The action view is bound as a TextView, so the
 * layout must use a TextView at that id.
 */
package music.technostore.mp3player.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import music.technostore.mp3player.R;

public class HiddenDirectoryAdapter$ItemHolder_ViewBinding implements Unbinder {
    private HiddenDirectoryAdapter.ItemHolder target;

    public HiddenDirectoryAdapter$ItemHolder_ViewBinding(HiddenDirectoryAdapter.ItemHolder target,
                                                         View source) {
        this.target = target;

        target.songCount = Utils.findRequiredViewAsType(source, R.id.directory_song_count, "field 'songCount'", TextView.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.directory_name, "field 'name'", TextView.class);
        target.directoryImage = Utils.findRequiredViewAsType(source, R.id.directoryImage, "field 'directoryImage'", ImageView.class);
        target.actionView = Utils.findRequiredViewAsType(source, R.id.action_view, "field 'actionView'", TextView.class);
    }

    @Override
    public void unbind() {
        HiddenDirectoryAdapter.ItemHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.songCount = null;
        target.name = null;
        target.directoryImage = null;
        target.actionView = null;
    }
}
