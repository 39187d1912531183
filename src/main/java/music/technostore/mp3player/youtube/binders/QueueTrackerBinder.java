/*
 * Renders the YouTube play queue as rows in the same layout as playlist tracks: title, artist, a
 * thumbnail requested by video id, an always-visible reorder handle, and an overflow button. One
 * MusicVisualizer per binder follows the row whose video is current and playing; onBindViewHolder
 * moves it there and removes it from rows that no longer match. Tapping a row restarts playback
 * over the adapter's list from that item, subject to PowerSavingHelper's network check. The
 * overflow menu adds the track to a playlist, removes it from the queue, or shares it.
 */
package music.technostore.mp3player.youtube.binders;

import android.content.Context;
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

import java.util.Collections;
import java.util.List;

import me.drakeet.multitype.ItemViewBinder;

import music.technostore.mp3player.bottomsheet.PopupMenuHelper;
import music.technostore.mp3player.model.ThemeUtils;
import music.technostore.mp3player.utils.Analytics2;
import music.technostore.mp3player.utils.ContextHolder;
import music.technostore.mp3player.utils.ViewUtils;
import music.technostore.mp3player.widgets.MusicVisualizer;
import music.technostore.mp3player.youtube.R;
import music.technostore.mp3player.youtube.dialog.PlaylistPickerDialog;
import music.technostore.mp3player.youtube.model.VideoItem;
import music.technostore.mp3player.youtube.playback.YoutubePlayerManager;
import music.technostore.mp3player.youtube.helper.PowerSavingHelper;
import music.technostore.mp3player.youtube.helper.ThumbnailUrls;

public class QueueTrackerBinder extends ItemViewBinder<VideoItem, QueueTrackerBinder.TrackerViewHolder> {

    private AppCompatActivity activity;
    private Drawable placeholder;
    /**
     * One visualizer for the whole list, moved into the row that is currently playing.
     */
    private MusicVisualizer visualizer;
    private int visualizerSize;

    public QueueTrackerBinder(AppCompatActivity activity) {
        this.activity = activity;
        // The placeholder comes from this module's R, imported at the top, while layouts, ids,
        // menus and strings use the app's fully qualified music.technostore.mp3player.R.
        placeholder = AppCompatResources.getDrawable(activity,R.drawable.icon_youtube_placeholder);
        this.visualizer = new MusicVisualizer(activity);
        visualizer.setId(music.technostore.mp3player.R.id.music_visualizer);
        visualizer.setColor(ThemeUtils.getAccentColor(activity));
        // Visualizer width and height, computed once from 18.0f.
        visualizerSize = com.zjsoft.funnyad.effects.b_2.a(activity,18.0f);
    }

    @Override
    protected TrackerViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(music.technostore.mp3player.R.layout.item_youtube_track_detail, parent, false);
        return new TrackerViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(TrackerViewHolder holder, VideoItem videoItem) {
        holder.trackTitle.setText(videoItem.getTitle());
        holder.trackerArtist.setText(videoItem.getArtist());
        // Thumbnail loading uses the context from ContextHolder, not the row view's context.
        Context context = ContextHolder.getInstance().getContext();
        g_2.b(context)
                .a(ThumbnailUrls.getDefaultThumbnailUrl(videoItem.getId()))
                .a(placeholder)
                .b(placeholder)
                .a()
                .d()
                .a(holder.trackerPreview);

        // Rebinding a recycled holder replaces its listeners so they capture this VideoItem.
        holder.setupClickListeners(videoItem);

        VideoItem currentTrack = YoutubePlayerManager.getInstance().getCurrentVideo();
        // This is the same three-part test as for playlist rows: a current video, a matching id,
        // and active playback. Example: with video y current and playing, only y's row gets the
        // visualizer, and every other row drops it if it holds it.
        if (currentTrack != null && videoItem.getId().equals(currentTrack.getId()) && YoutubePlayerManager.getInstance().isPlaying()) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(visualizerSize, visualizerSize, Gravity.CENTER);
            // Detaching first is needed because a View with a parent cannot be added to another
            // container.
            ViewUtils.removeFromParent(visualizer);
            holder.visualizerContainer.addView(visualizer, params);
        } else {
            // Only this holder's own container is cleared, so rebinding some other row leaves the
            // playing row's visualizer in place.
            if (visualizer.getParent() == holder.visualizerContainer) {
                ViewUtils.removeFromParent(visualizer);
            }
        }
    }


    class TrackerViewHolder extends RecyclerView.ViewHolder {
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

        TrackerViewHolder(View itemView) {
            super(itemView);

            // Here the fields are bound first, so every later call in this constructor can use
            // them.
            ButterKnife.bind(this, itemView);
            // Queue rows never show the track-order view.
            itemView.findViewById(music.technostore.mp3player.R.id.tracker_order).setVisibility(View.GONE);
            itemView.findViewById(music.technostore.mp3player.R.id.reorder).setVisibility(View.VISIBLE);
            trackTitle.setTextColor(ThemeUtils.getPrimaryTextColor(itemView.getContext()));
            trackerArtist.setTextColor(ThemeUtils.getSecondaryTextColor(itemView.getContext()));
            actionView.setColorFilter(ThemeUtils.getIconColor(itemView.getContext()), PorterDuff.Mode.SRC_ATOP);


            // The reorder handle is always shown for queue rows and tinted with the theme icon
            // color, matching the action button.
            ImageView reorder = (ImageView) itemView.findViewById(music.technostore.mp3player.R.id.reorder);
            reorder.setVisibility(View.VISIBLE);
            com.afollestad.appthemeengine.c.b_2.a(reorder.getDrawable(), ThemeUtils.getIconColor(itemView.getContext()));

        }

        private void setupClickListeners(final VideoItem videoItem) {
            itemView.setOnClickListener(v -> {
                Runnable action = () -> {
                    // Playback restarts over the adapter's full list from this item's index;
                    // unlike playlist rows, the player screen is not opened.
                    YoutubePlayerManager.getInstance().play((List) QueueTrackerBinder.this.getAdapter().getItems(),
                            QueueTrackerBinder.this.getAdapter().getItems().indexOf(videoItem));
                };
                // Whether the action runs is left to runIfNetworkAllowed.
                PowerSavingHelper.runIfNetworkAllowed(activity, action);
            });
            actionView.setOnClickListener(v -> {
                Context context = ContextHolder.getInstance().getContext();
                Analytics2.logEvent(context, "Youtube tracker更多", "点击");

                // A fresh popup titled with the video title is built on each tap, and onDismiss
                // clears actionMenu again.
                actionMenu = new PopupMenuHelper.PopupMenuBuilder(activity, new PopupMenuHelper.MenuCallback() {
                    @Override
                    public void onCreateMenu(MenuInflater inflater, Menu menu) {
                        inflater.inflate(music.technostore.mp3player.R.menu.menu_youtube_tracker_action, menu);

                        // The shared tracker menu is used with only the remove-from-queue entry
                        // switched on.
                        menu.findItem(music.technostore.mp3player.R.id.menu_remove_from_queue).setVisible(true);
                    }

                    @Override
                    public void onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case music.technostore.mp3player.R.id.menu_addto_playlist:
                                Analytics2.logEvent(context, "Youtube更多", "Add to playlist");

                                // The picker takes a list, so this one video goes in a one-element
                                // list.
                                new PlaylistPickerDialog.PlaylistDialogBuilder(activity)
                                        .setTitle(activity.getString(music.technostore.mp3player.R.string.add_to_playlist))
                                        .setVideos(Collections.singletonList(videoItem))
                                        .show();
                                break;
                            case music.technostore.mp3player.R.id.menu_remove_from_queue:
                                Analytics2.logEvent(context, "Youtube更多", "Remove from queue");

                                // pos is read before removeFromQueue runs, so it is the row's
                                // index as shown. This case edits no list itself and only notifies
                                // the adapter at that index. Example: removing the first queued
                                // item notifies position 0.
                                int pos = QueueTrackerBinder.this.getAdapter().getItems().indexOf(videoItem);
                                YoutubePlayerManager.getInstance().removeFromQueue(videoItem);
                                QueueTrackerBinder.this.getAdapter().notifyItemRemoved(pos);
                                break;
                            case music.technostore.mp3player.R.id.menu_share:
                                Analytics2.logEvent(context, "Youtube更多", "分享Youtube视频");

                                PowerSavingHelper.shareVideo(activity, videoItem);
                                break;
                        }
                    }

                    @Override
                    public void onDismiss() {
                        actionMenu = null;
                    }
                }).setTitle(videoItem.getTitle()).show();
            });
        }

    }
}
