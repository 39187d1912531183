/*
 * Finds the six views of a track row by id and assigns them to the matching fields of a
 * TrackerViewHolder. It keeps that holder so that unbind can later null every field. Each lookup
 * is required and typed, so a missing id or a view of the wrong class fails here, and the message
 * names the field.
 */
package music.technostore.mp3player.youtube.binders;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import music.technostore.mp3player.R;

public class TrackerBinder$TrackerViewHolder_ViewBinding implements Unbinder {
  private TrackerBinder.TrackerViewHolder target;

  public TrackerBinder$TrackerViewHolder_ViewBinding(TrackerBinder.TrackerViewHolder target,
      View source) {
    this.target = target;

    target.trackOrder = Utils.findRequiredViewAsType(source, R.id.tracker_order, "field 'trackOrder'", TextView.class);
    target.trackerPreview = Utils.findRequiredViewAsType(source, R.id.tracker_preview, "field 'trackerPreview'", ImageView.class);
    target.trackTitle = Utils.findRequiredViewAsType(source, R.id.tracker_title, "field 'trackTitle'", TextView.class);
    target.trackerArtist = Utils.findRequiredViewAsType(source, R.id.tracker_artist, "field 'trackerArtist'", TextView.class);
    target.actionView = Utils.findRequiredViewAsType(source, R.id.action_view, "field 'actionView'", ImageView.class);
    target.visualizerContainer = Utils.findRequiredViewAsType(source, R.id.visualizer_container, "field 'visualizerContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    TrackerBinder.TrackerViewHolder target = this.target;
    // Clearing target before the fields makes a second unbind throw instead of silently running
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.trackOrder = null;
    target.trackerPreview = null;
    target.trackTitle = null;
    target.trackerArtist = null;
    target.actionView = null;
    target.visualizerContainer = null;
  }
}
