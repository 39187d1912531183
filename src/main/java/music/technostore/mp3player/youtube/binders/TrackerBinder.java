/*
 * Renders each VideoItem of one chart Category as a numbered track row and starts playback of the
 * whole chart from the tapped track. onCreateViewHolder inflates the row and the holder themes it.
 * onBindViewHolder fills in order, title, artist and thumbnail, attaches the click handlers
 * through bindActions, and moves one shared MusicVisualizer into the row of the video that
 * YoutubePlayerManager reports as playing. A row tap, once the network check and overlay
 * permission pass, either reopens the player for the playing video or plays the chart's tracker
 * list from the tapped video's index, then logs the playback source. The more button opens a popup
 * menu to add the video to a playlist or share it.
 */
package music.technostore.mp3player.youtube.binders;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.b.a.g_2;
import com.zjsoft.funnyad.effects.DisplayUtils;

import java.text.NumberFormat;
import java.util.Collections;

import me.drakeet.multitype.ItemViewBinder;

import music.technostore.mp3player.bottomsheet.PopupMenuHelper;
import music.technostore.mp3player.model.ThemeUtils;
import music.technostore.mp3player.utils.Analytics2;
import music.technostore.mp3player.utils.ContextHolder;
import music.technostore.mp3player.utils.PermissionHelper;
import music.technostore.mp3player.utils.ViewUtils;
import music.technostore.mp3player.widgets.MusicVisualizer;
import music.technostore.mp3player.youtube.R;
import music.technostore.mp3player.youtube.dialog.PlaylistPickerDialog;
import music.technostore.mp3player.youtube.model.Category;
import music.technostore.mp3player.youtube.model.VideoItem;
import music.technostore.mp3player.youtube.helper.PowerSavingHelper;
import music.technostore.mp3player.youtube.helper.ThumbnailUrls;
import music.technostore.mp3player.youtube.playback.YoutubePlayerManager;

public class TrackerBinder extends ItemViewBinder {

    private AppCompatActivity activity;
    /**
     * Loaded once from this module's R and reused for every row's thumbnail.
     */
    private Drawable placeholder;
    /**
     * Source of the playback queue and of the id that logPlaybackSource maps to an analytics
     * label.
     */
    private Category chart;
    /**
     * One instance shared by all rows; bind keeps it in at most one row's container at a time.
     */
    private MusicVisualizer visualizer;

    private boolean showOrder;
    /**
     * 18dp converted to pixels and used as both the width and the height of the visualizer's
     * layout params.
     */
    private int visualizerSize;
    /**
     * Starts true and is cleared by the first logPlaybackSource call, so the chart-specific event
     * is sent at most once per binder.
     */
    private boolean logPending = true;

    public TrackerBinder(AppCompatActivity activity, Category chart, boolean showOrder) {
        this.activity = activity;
        this.chart = chart;
        this.showOrder = showOrder;
        this.placeholder = AppCompatResources.getDrawable(activity, R.drawable.icon_youtube_placeholder);
        this.visualizer = new MusicVisualizer(activity);
        // Takes its id from the app's main resource class, not from the youtube module's R
        // imported above.
        this.visualizer.setId(music.technostore.mp3player.R.id.music_visualizer);
        this.visualizer.setColor(ThemeUtils.getAccentColor(activity));
        this.visualizerSize = DisplayUtils.dp2px(activity, 18.0F);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        // The adapter must register this binder only for VideoItem rows.
        bind((TrackerViewHolder) holder, (VideoItem) item);
    }

    protected TrackerViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View itemView = inflater.inflate(music.technostore.mp3player.R.layout.item_youtube_track_detail, parent, false);
        TrackerViewHolder holder = new TrackerViewHolder(itemView);
        return holder;
    }

    protected void bind(TrackerViewHolder holder, final VideoItem video) {
        // When ordering is off the order view is hidden, rather than left showing text from a
        // recycled row.
        if (!showOrder) {
            holder.trackOrder.setVisibility(View.GONE);
        } else {
            holder.trackOrder.setVisibility(View.VISIBLE);
            // getPosition is zero-based, and with a minimum of two digits index 0 shows 01 and
            // index 11 shows 12.
            int index = getPosition(holder);
            NumberFormat formatter = NumberFormat.getIntegerInstance();
            formatter.setMinimumIntegerDigits(2);
            holder.trackOrder.setText(formatter.format(index + 1));
            // Indices 0 to 2 (ranks 01 to 03) are red. Every other rank is reset to the theme
            // color so that a recycled top-three row does not stay red.
            if (index < 3) {
                holder.trackOrder.setTextColor(Color.RED);
            } else {
                holder.trackOrder.setTextColor(ThemeUtils.getPrimaryTextColor(activity));
            }
        }
        holder.trackTitle.setText(video.getTitle());
        holder.trackerArtist.setText(video.getArtist());
        // Hands this call chain the default thumbnail URL for the video id, the shared placeholder
        // twice, and finally the preview view.
        g_2.b(ContextHolder.getInstance().getContext())
                .a(ThumbnailUrls.getDefaultThumbnailUrl(video.getId()))
                .a(placeholder)
                .b(placeholder)
                .a()
                .d()
                .a(holder.trackerPreview);
        // The listeners are attached again on every bind so they capture this row's video rather
        // than the one it showed before recycling.
        holder.bindActions(video);

        VideoItem current = YoutubePlayerManager.getInstance().getCurrentVideo();
        // Matches by video id and also requires the player to be playing, so a paused current
        // video gets no visualizer.
        if (current != null && video.getId().equals(current.getId()) &&
                YoutubePlayerManager.getInstance().isPlaying()) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(visualizerSize,
                    visualizerSize, Gravity.CENTER);
            // A view can have only one parent, so the visualizer is detached from whichever row
            // held it before it is added here.
            ViewUtils.removeFromParent(visualizer);
            holder.visualizerContainer.addView(visualizer, params);
        } else if (visualizer.getParent() == holder.visualizerContainer) {
            ViewUtils.removeFromParent(visualizer);
        }
    }


    private void logPlaybackSource() {
        // This event is sent on every call, before the once-only check below.
        Analytics2.logEvent(activity,"Online歌曲播放方式","点击歌曲");
        if (!logPending) {
            return;
        }
        // Ids outside 1 to 19 match no case and send no chart event, but they still clear
        // logPending.
        switch (chart.getId()) {
            case 1://billboard
                Analytics2.logEvent(activity,"排行榜播放情况","Billboard");
                break;
            case 2://uk charts
                Analytics2.logEvent(activity,"排行榜播放情况","UK Charts");
                break;
            case 3://spotify
                Analytics2.logEvent(activity,"排行榜播放情况","Spotify");
                break;
            case 4://itunes
                Analytics2.logEvent(activity,"排行榜播放情况","iTunes");
                break;
            case 5://youtube
                Analytics2.logEvent(activity,"排行榜播放情况","Youtube");
                break;
            case 6://top tracks
                Analytics2.logEvent(activity,"推荐播放情况","Top Tracks");
                break;
            case 7://new tracks
                Analytics2.logEvent(activity,"推荐播放情况","New Tracks");
                break;
            case 8://pop
                Analytics2.logEvent(activity,"曲风播放情况","Pop");
                break;
            case 9://hip pop
                Analytics2.logEvent(activity,"曲风播放情况","Hip Pop");
                break;
            case 10://Latin
                Analytics2.logEvent(activity,"曲风播放情况","Latin");
                break;
            case 11://EDM
                Analytics2.logEvent(activity,"曲风播放情况","EDM");
                break;
            case 12://country
                Analytics2.logEvent(activity,"曲风播放情况","Country");
                break;
            case 13://alternative
                Analytics2.logEvent(activity,"曲风播放情况","Alternative");
                break;
            case 14://rock
                Analytics2.logEvent(activity,"曲风播放情况","Rock");
                break;
            case 15://Indie
                Analytics2.logEvent(activity,"曲风播放情况","Indie");
                break;
            case 16://Regional Mexican
                Analytics2.logEvent(activity,"曲风播放情况","Regional Mexican");
                break;
            case 17://Christian
                Analytics2.logEvent(activity,"曲风播放情况","Christian");
                break;
            case 18://Electronic
                Analytics2.logEvent(activity,"曲风播放情况","Electronic");
                break;
            case 19://metal
                Analytics2.logEvent(activity,"曲风播放情况","Metal");
                break;
        }
        logPending = false;
    }

    class TrackerViewHolder extends RecyclerView.ViewHolder {

        @BindView(music.technostore.mp3player.R.id.tracker_order)
        TextView trackOrder;

        @BindView(music.technostore.mp3player.R.id.tracker_preview)
        ImageView trackerPreview;

        @BindView(music.technostore.mp3player.R.id.tracker_title)
        TextView trackTitle;

        @BindView(music.technostore.mp3player.R.id.tracker_artist)
        TextView trackerArtist;

        @BindView(music.technostore.mp3player.R.id.action_view)
        ImageView actionView;

        @BindView(music.technostore.mp3player.R.id.visualizer_container)
        FrameLayout visualizerContainer;

        private PopupMenuHelper actionMenu;

        public TrackerViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The shared track-row layout has a reorder control that this binder never shows, so
            // it is hidden once per holder.
            itemView.findViewById(music.technostore.mp3player.R.id.reorder).setVisibility(View.GONE);
            // The order color set here is overwritten in bind whenever ordering is shown.
            trackOrder.setTextColor(ThemeUtils.getPrimaryTextColor(itemView.getContext()));
            trackTitle.setTextColor(ThemeUtils.getPrimaryTextColor(itemView.getContext()));
            trackerArtist.setTextColor(ThemeUtils.getSecondaryTextColor(itemView.getContext()));
            // SRC_ATOP tints the icon's opaque pixels with the theme icon color and keeps its
            // shape.
            actionView.setColorFilter(ThemeUtils.getIconColor(itemView.getContext()),
                    PorterDuff.Mode.SRC_ATOP);
        }

        private void bindActions(final VideoItem video) {
            // The playback steps are built as a Runnable and handed to
            // PowerSavingHelper.runIfNetworkAllowed instead of running directly in the click.
            itemView.setOnClickListener(view -> {
                Runnable runnable = () -> {
                    // Without overlay permission the permission dialog is shown and nothing is
                    // played.
                    if (!PermissionHelper.canDrawOverlays(activity)) {
                        PermissionHelper.showOverlayPermissionDialog(activity);
                        return;
                    }
                    VideoItem current = YoutubePlayerManager.getInstance().getCurrentVideo();
                    // Tapping the video that is already playing only reopens the player, without
                    // calling play again.
                    if (current != null && video.getId().equals(current.getId())
                            && YoutubePlayerManager.getInstance().isPlaying()) {
                        PowerSavingHelper.openYoutubePlayer(activity);
                    } else {
                        // Queues the whole chart and starts at the tapped video, whose position
                        // indexOf finds by equals.
                        YoutubePlayerManager.getInstance().play(chart.getTrackers(),
                                chart.getTrackers().indexOf(video));
                        PowerSavingHelper.openYoutubePlayer(activity);
                        // Logged only on the branch that starts playback, not when an already
                        // playing video is reopened.
                        logPlaybackSource();
                    }
                };
                PowerSavingHelper.runIfNetworkAllowed(activity, runnable);
            });

            actionView.setOnClickListener(v -> {
                /**
                 * 打开Youtube的歌曲tracker上的更多功能对话框
                 * */
                Context context = ContextHolder.getInstance().getContext();;
                Analytics2.logEvent(context,"Youtube tracker更多","点击");
                // The built menu stays referenced in actionMenu until onDismiss clears it.
                actionMenu = new PopupMenuHelper.PopupMenuBuilder(activity,
                        new PopupMenuHelper.MenuCallback() {
                    @Override
                    public void createMenu(MenuInflater inflater, Menu menu) {
                        inflater.inflate(music.technostore.mp3player.R.menu.menu_youtube_tracker_action, menu);
                    }

                    @Override
                    public void onMenuItemClick(MenuItem item) {
                        // Only the add-to-playlist and share ids are handled; any other item id
                        // does nothing.
                        int id = item.getItemId();
                        // Add to playlist passes the dialog a one-element list that holds just
                        // this row's video.
                        if (id == music.technostore.mp3player.R.id.menu_addto_playlist) {
                            Analytics2.logEvent(context,"Youtube更多","Add to playlist");
                            new PlaylistPickerDialog.PlaylistDialogBuilder(activity)
                                    .setTitle(activity.getString(music.technostore.mp3player.R.string.add_to_playlist))
                                    .setVideos(Collections.singletonList(video))
                                    .show();
                        } else if (id == music.technostore.mp3player.R.id.menu_share) {
                            Analytics2.logEvent(context,"分享Youtube视频","");
                            PowerSavingHelper.shareVideo(activity, video);
                        }
                    }

                    @Override
                    public void onDismiss() {
                        // Dropping the reference releases the dismissed menu and leaves actionMenu
                        // null while no menu is open.
                        actionMenu = null;
                    }
                }).setTitle(video.getTitle())
                        .build();
            });
        }
    }
}
