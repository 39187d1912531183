/*
 * Binds the seven views of a playlist row to a PlaylistAdapter.ItemHolder's fields by resource id,
 * and nulls them again on unbind. The constructor fails if the item layout lacks any of the ids or
 * if a view has the wrong type. unbind clears the held target before nulling the fields, so a
 * second call throws IllegalStateException instead of running twice.
 */
package music.technostore.mp3player.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import music.technostore.mp3player.R;

public class PlaylistAdapter$ItemHolder_ViewBinding implements Unbinder {
  private PlaylistAdapter.ItemHolder target;

  public PlaylistAdapter$ItemHolder_ViewBinding(PlaylistAdapter.ItemHolder target, View view) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(view, R.id.album_title, "field 'title'", TextView.class);
    target.artist = Utils.findRequiredViewAsType(view, R.id.album_artist, "field 'artist'", TextView.class);
    target.albumArt = Utils.findRequiredViewAsType(view, R.id.album_art, "field 'albumArt'", ImageView.class);
    target.popupMenu = Utils.findRequiredViewAsType(view, R.id.popup_menu, "field 'popupMenu'", ImageView.class);
    // The ad and header containers are bound as LinearLayout because the adapter adds child views
    // to them and removes them again.
    target.adWrapper = Utils.findRequiredViewAsType(view, R.id.ad_layout, "field 'adWrapper'", LinearLayout.class);
    target.headerLayout = Utils.findRequiredViewAsType(view, R.id.header_layout, "field 'headerLayout'", LinearLayout.class);
    target.playlistTypeIcon = Utils.findRequiredViewAsType(view, R.id.playlist_type_icon, "field 'playlistTypeIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    PlaylistAdapter.ItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.artist = null;
    target.albumArt = null;
    target.popupMenu = null;
    target.adWrapper = null;
    target.headerLayout = null;
    target.playlistTypeIcon = null;
  }
}
