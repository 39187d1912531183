/*
 * Looks up each view of a SongItemHolder row by id, stores it in that holder's fields, and clears
 * those fields again on unbind. The constructor fills every field in one pass from the row view.
 * unbind may be called once, after which the holder holds no views.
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

public class SongsListAdapter$SongItemHolder_ViewBinding implements Unbinder {
  private SongsListAdapter.SongItemHolder target;

  public SongsListAdapter$SongItemHolder_ViewBinding(SongsListAdapter.SongItemHolder target,
      View source) {
    this.target = target;

    // Required lookups throw if the id is missing from the row layout; the quoted field name only
    // feeds that error message.
    target.title = Utils.findRequiredViewAsType(source, R.id.song_title, "field 'title'", TextView.class);
    target.artist = Utils.findRequiredViewAsType(source, R.id.song_artist, "field 'artist'", TextView.class);
    target.albumArt = Utils.findRequiredViewAsType(source, R.id.albumArt, "field 'albumArt'", ImageView.class);
    target.popupMenu = Utils.findRequiredViewAsType(source, R.id.popup_menu, "field 'popupMenu'", ImageView.class);
    target.bitRate = Utils.findRequiredViewAsType(source, R.id.iv_bitrate, "field 'bitRate'", ImageView.class);
    target.visualizer = Utils.findRequiredViewAsType(source, R.id.visualizer, "field 'visualizer'", MusicVisualizer.class);
    // The ad wrapper and, below, the reorder handle are optional and stay null when the layout
    // lacks them, which is why the adapter null-checks both.
    target.adWrapper = Utils.findOptionalViewAsType(source, R.id.ad_layout, "field 'adWrapper'", LinearLayout.class);
    target.headerLayout = Utils.findRequiredViewAsType(source, R.id.header_layout, "field 'headerLayout'", LinearLayout.class);
    target.reorder = Utils.findOptionalViewAsType(source, R.id.reorder, "field 'reorder'", ImageView.class);
  }

  @Override
  public void unbind() {
    SongsListAdapter.SongItemHolder target = this.target;
    // A second unbind fails here rather than nulling an already cleared holder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.artist = null;
    target.albumArt = null;
    target.popupMenu = null;
    target.bitRate = null;
    target.visualizer = null;
    target.adWrapper = null;
    target.headerLayout = null;
    target.reorder = null;
  }
}
