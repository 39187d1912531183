/*
 * Looks up the four views of a top-chart row by id and stores them in the fields of the given
 * TopChartViewHolder, then nulls those fields again on unbind. Each lookup is required and typed,
 * so a layout missing one of these ids fails here with the quoted field name in the error.
 */
package music.technostore.mp3player.youtube.binders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import music.technostore.mp3player.R;

public class TopChartBinder$TopChartViewHolder_ViewBinding implements Unbinder {
  private TopChartBinder.TopChartViewHolder target;

  public TopChartBinder$TopChartViewHolder_ViewBinding(TopChartBinder.TopChartViewHolder target, View source) {
    this.target = target;

    target.icon = Utils.findRequiredViewAsType(source, R.id.chart_icon, "field 'icon'", ImageView.class);
    target.top1 = Utils.findRequiredViewAsType(source, R.id.chart_song_top1, "field 'top1'", TextView.class);
    target.top2 = Utils.findRequiredViewAsType(source, R.id.chart_song_top2, "field 'top2'", TextView.class);
    target.top3 = Utils.findRequiredViewAsType(source, R.id.chart_song_top3, "field 'top3'", TextView.class);
  }

  @Override
  public void unbind() {
    TopChartBinder.TopChartViewHolder target = this.target;
    // Clearing target first makes a second unbind throw instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.top1 = null;
    target.top2 = null;
    target.top3 = null;
  }
}
