/*
 * Attaches the five view fields of PlaylistTrackerBinder.TrackerViewHolder to views looked up by
 * id in the row layout: preview image, title, artist, action button and visualizer container.
 * unbind sets all five back to null.
 */
package music.technostore.mp3player.youtube.binders;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import music.technostore.mp3player.R;

public class PlaylistTrackerBinder$TrackerViewHolder_ViewBinding implements Unbinder {
  private PlaylistTrackerBinder.TrackerViewHolder target;

  public PlaylistTrackerBinder$TrackerViewHolder_ViewBinding(
      PlaylistTrackerBinder.TrackerViewHolder target, View source) {
    this.target = target;

    // Each lookup requires a view of the stated type to be present, and the quoted text only names
    // the field in the error raised otherwise.
    target.trackerPreview = Utils.findRequiredViewAsType(source, R.id.tracker_preview, "field 'trackerPreview'", ImageView.class);
    target.trackTitle = Utils.findRequiredViewAsType(source, R.id.tracker_title, "field 'trackTitle'", TextView.class);
    target.trackerArtist = Utils.findRequiredViewAsType(source, R.id.tracker_artist, "field 'trackerArtist'", TextView.class);
    target.actionView = Utils.findRequiredViewAsType(source, R.id.action_view, "field 'actionView'", ImageView.class);
    target.visualizerContainer = Utils.findRequiredViewAsType(source, R.id.visualizer_container, "field 'visualizerContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    PlaylistTrackerBinder.TrackerViewHolder target = this.target;
    // Clearing target before nulling the fields makes any later unbind hit this check and throw
    // rather than repeat.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.trackerPreview = null;
    target.trackTitle = null;
    target.trackerArtist = null;
    target.actionView = null;
    target.visualizerContainer = null;
  }
}
