/*
 * Renders a chart Category as a RecyclerView row for the multitype adapter. onCreateViewHolder
 * inflates item_top_chart into a TopChartViewHolder, whose constructor binds the views and applies
 * theme text colors. onBindViewHolder casts the item to Category and fills in the icon and the
 * chart's three leading tracks. Tapping the row logs an analytics event with the chart's click
 * count and opens the playlist details screen through PowerSavingHelper, using the activity passed
 * at construction.
 */
package music.technostore.mp3player.youtube.binders;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.drakeet.multitype.ItemViewBinder;

import music.technostore.mp3player.R;
import music.technostore.mp3player.model.ThemeUtils;
import music.technostore.mp3player.utils.Analytics2;
import music.technostore.mp3player.youtube.database.DatabaseManager;
import music.technostore.mp3player.youtube.model.Category;
import music.technostore.mp3player.youtube.model.VideoItem;
import music.technostore.mp3player.youtube.helper.PowerSavingHelper;

public class TopChartBinder extends ItemViewBinder {

    /**
     * Kept for the click handler, which needs it both for analytics and for opening the details
     * screen.
     */
    private AppCompatActivity activity;

    public TopChartBinder(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        // The adapter must register this binder only for Category items; any other item type fails
        // this cast.
        bind((TopChartViewHolder) holder, (Category) item);
    }

    protected TopChartViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.item_top_chart, parent, false);
        TopChartViewHolder holder = new TopChartViewHolder(itemView);
        return holder;
    }

    protected void bind(TopChartViewHolder holder, final Category chart) {
        holder.icon.setImageResource(DatabaseManager.getChartIcon(chart.getId()));
        // Reads tracker entries 0 to 2, so the chart's tracker list must hold at least three
        // items.
        holder.top1.setText(formatTrackTitle(1, chart.getTrackers().get(0)));
        holder.top2.setText(formatTrackTitle(2, chart.getTrackers().get(1)));
        holder.top3.setText(formatTrackTitle(3, chart.getTrackers().get(2)));
        holder.itemView.setOnClickListener(v -> {
            // The details screen receives a fresh Category that carries only the id and title, not
            // the trackers already loaded here.
            Category category = new Category(chart.getId(), chart.getTitle());
            Analytics2.logEvent(activity,"排行榜点击数",DatabaseManager.getClickCount(chart.getId()));
            PowerSavingHelper.showPlaylistDetails(activity, category);
        });
    }

    private String formatTrackTitle(int rank, VideoItem item) {
        // Example: rank 2, title Song and artist Band give "2. Song - Band".
        return rank + ". " + item.getTitle() + " - " + item.getArtist();
    }

    class TopChartViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.chart_icon)
        ImageView icon;

        @BindView(R.id.chart_song_top1)
        TextView top1;

        @BindView(R.id.chart_song_top2)
        TextView top2;

        @BindView(R.id.chart_song_top3)
        TextView top3;

        public TopChartViewHolder(View itemView) {
            super(itemView);
            // The views must be bound before the colors below can be applied to top1 to top3.
            ButterKnife.bind(this, itemView);
            int primaryColor = ThemeUtils.getPrimaryTextColor(itemView.getContext());
            int secondaryColor = ThemeUtils.getSecondaryTextColor(itemView.getContext());
            com.afollestad.appthemeengine.c.b_2.a((ImageView) itemView.findViewById(R.id.action_view), secondaryColor);
            top1.setTextColor(primaryColor);
            top2.setTextColor(primaryColor);
            top3.setTextColor(primaryColor);
        }
    }
}
