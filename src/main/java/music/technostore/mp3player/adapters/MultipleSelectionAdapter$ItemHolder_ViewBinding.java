/*
 * Binds the six views of a multiple-selection song row to an ItemHolder's fields by resource id,
 * and clears them again on unbind. The constructor fails if any of the views is missing from the
 * row layout. unbind may run only once: it nulls the held target first, so a second call finds
 * null and throws IllegalStateException.
 */
package music.technostore.mp3player.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import music.technostore.mp3player.R;

public class MultipleSelectionAdapter$ItemHolder_ViewBinding implements Unbinder {
  private MultipleSelectionAdapter.ItemHolder target;

  public MultipleSelectionAdapter$ItemHolder_ViewBinding(MultipleSelectionAdapter.ItemHolder target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.song_title, "field 'title'", TextView.class);
    target.artist = Utils.findRequiredViewAsType(source, R.id.song_artist, "field 'artist'", TextView.class);
    target.albumArt = Utils.findRequiredViewAsType(source, R.id.albumArt, "field 'albumArt'", ImageView.class);
    target.bitRate = Utils.findRequiredViewAsType(source, R.id.iv_bitrate, "field 'bitRate'", ImageView.class);
    target.selection = Utils.findRequiredViewAsType(source, R.id.iv_selection, "field 'selection'", ImageView.class);
    // songLayout is looked up with no type check and kept as a plain View, because only its click
    // listener is used.
    target.songLayout = Utils.findRequiredView(source, R.id.song_layout, "field 'songLayout'");
  }

  @Override
  public void unbind() {
    MultipleSelectionAdapter.ItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.artist = null;
    target.albumArt = null;
    target.bitRate = null;
    target.selection = null;
    target.songLayout = null;
  }
}
