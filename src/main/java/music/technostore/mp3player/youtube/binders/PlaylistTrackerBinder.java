/*
 * Renders the tracks of one saved playlist as rows, each with title, artist, a thumbnail requested
 * by video id, a reorder handle when the list is reorderable, and an overflow button. One
 * MusicVisualizer per binder moves between rows: onBindViewHolder puts it into the row whose video
 * YoutubePlayerManager reports as current and playing, and takes it out of rows that no longer
 * match. Tapping a row plays the adapter's whole list from that item and opens the player, through
 * PowerSavingHelper's network check. The overflow menu adds the track to a playlist, removes it
 * from this playlist, or shares it.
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

import music.technostore.mp3player.R;
import music.technostore.mp3player.bottomsheet.PopupMenuHelper;
import music.technostore.mp3player.model.ThemeUtils;
import music.technostore.mp3player.provider.PlaylistProvider;
import music.technostore.mp3player.utils.Analytics2;
import music.technostore.mp3player.utils.ContextHolder;
import music.technostore.mp3player.utils.ViewUtils;
import music.technostore.mp3player.widgets.MusicVisualizer;
import music.technostore.mp3player.youtube.dialog.PlaylistPickerDialog;
import music.technostore.mp3player.youtube.model.Category;
import music.technostore.mp3player.youtube.model.VideoItem;
import music.technostore.mp3player.youtube.playback.YoutubePlayerManager;
import music.technostore.mp3player.youtube.helper.PowerSavingHelper;
import music.technostore.mp3player.youtube.helper.ThumbnailUrls;

public class PlaylistTrackerBinder extends ItemViewBinder<VideoItem, PlaylistTrackerBinder.TrackerViewHolder>  {

    private AppCompatActivity activity;
    /**
     * Loaded once here and handed, for every row, to both .a(placeholder) and .b(placeholder) in
     * the thumbnail request chain.
     */
    private Drawable placeholder;
    /**
     * A single view shared by all rows; as a View has at most one parent, it has to leave its
     * current row before joining another.
     */
    private MusicVisualizer visualizer;
    private int visualizerSize;
    /**
     * Only its id is used, to delete a track from this playlist in storage.
     */
    private Category playlist;
    /**
     * Read in each TrackerViewHolder constructor to show or hide the reorder handle.
     */
    private boolean reorderable;

    public PlaylistTrackerBinder(AppCompatActivity activity, Category playlist, boolean reorderable) {
        this.activity = activity;
        this.reorderable = reorderable;
        placeholder = AppCompatResources.getDrawable(activity, R.drawable.ic_default_song_icon);
        this.playlist = playlist;
        this.visualizer = new MusicVisualizer(activity);
        visualizer.setId(R.id.music_visualizer);
        visualizer.setColor(ThemeUtils.getAccentColor(activity));
        visualizerSize = com.zjsoft.funnyad.effects.b_2.a(activity, 18.0f);
    }

    @Override
    protected TrackerViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_youtube_track_detail, parent, false);
        return new TrackerViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(TrackerViewHolder holder, VideoItem videoItem) {
        holder.trackTitle.setText(videoItem.getTitle());
        holder.trackerArtist.setText(videoItem.getArtist());
        Context context = ContextHolder.getInstance().getContext();
        g_2.b(context)
                .a(ThumbnailUrls.getDefaultThumbnailUrl(videoItem.getId()))
                .a(placeholder)
                .b(placeholder)
                .a()
                .d()
                .a(holder.trackerPreview);

        // Listeners are reset on every bind because a recycled holder may now show another
        // VideoItem, and the lambdas capture the one given here.
        holder.setupClickListeners(videoItem);

        VideoItem currentTrack = YoutubePlayerManager.getInstance().getCurrentVideo();
        // The visualizer is added only when a current video exists, its id equals this item's id,
        // and the player reports playing. Example: if video x is current but paused, every row, x
        // included, takes the else branch.
        if (currentTrack != null && videoItem.getId().equals(currentTrack.getId()) && YoutubePlayerManager.getInstance().isPlaying()) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(visualizerSize, visualizerSize, Gravity.CENTER);
            // Removal comes first because the visualizer may still sit in another row, and adding
            // a View that already has a parent throws IllegalStateException.
            ViewUtils.removeFromParent(visualizer);
            holder.visualizerContainer.addView(visualizer, params);
        } else {
            // The check keeps a non-matching row that is being rebound from pulling the visualizer
            // out of the row that is actually playing.
            if (visualizer.getParent() == holder.visualizerContainer) {
                ViewUtils.removeFromParent(visualizer);
            }
        }
    }


    class TrackerViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tracker_preview)
        ImageView trackerPreview;
        @BindView(R.id.tracker_title)
        TextView trackTitle;
        @BindView(R.id.tracker_artist)
        TextView trackerArtist;
        @BindView(R.id.action_view)
        ImageView actionView;
        @BindView(R.id.visualizer_container)
        FrameLayout visualizerContainer;

        /**
         * Holds the popup built by the last tap on the action button; onDismiss sets it back to
         * null.
         */
        private PopupMenuHelper actionMenu;

        TrackerViewHolder(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.tracker_order).setVisibility(View.GONE);
            ImageView reorder = (ImageView) itemView.findViewById(R.id.reorder);
            // When shown, the handle's drawable is tinted with the theme icon color.
            if (reorderable) {
                reorder.setVisibility(View.VISIBLE);
                com.afollestad.appthemeengine.c.b_2.a(reorder.getDrawable(), ThemeUtils.getIconColor(itemView.getContext()));
            } else {
                reorder.setVisibility(View.GONE);
            }
            // Binding comes after the reorder setup, which finds its views directly, and before
            // the color calls, which need the bound fields.
            ButterKnife.bind(this, itemView);
            Context context = itemView.getContext();
            trackTitle.setTextColor(ThemeUtils.getPrimaryTextColor(context));
            trackerArtist.setTextColor(ThemeUtils.getSecondaryTextColor(context));
            actionView.setColorFilter(ThemeUtils.getIconColor(context), PorterDuff.Mode.SRC_ATOP);
        }

        private void setupClickListeners(final VideoItem videoItem) {
            // The play queue is the adapter's whole item list and the start is indexOf this item,
            // so if the list holds equal items the first one wins.
            itemView.setOnClickListener(v -> {
                Runnable action = () -> {
                    YoutubePlayerManager.getInstance().play((List) PlaylistTrackerBinder.this.getAdapter().getItems(),
                            PlaylistTrackerBinder.this.getAdapter().getItems().indexOf(videoItem));
                    PowerSavingHelper.openYoutubePlayer(activity);
                };
                // The action is passed to runIfNetworkAllowed rather than run here, and whether it
                // runs is decided there.
                PowerSavingHelper.runIfNetworkAllowed(activity, action);
            });
            actionView.setOnClickListener(v -> {
                Context context = ContextHolder.getInstance().getContext();
                Analytics2.logEvent(context, "Youtube tracker更多", "点击");
                actionMenu = new PopupMenuHelper.PopupMenuBuilder(activity, new PopupMenuHelper.MenuCallback() {
                    @Override
                    public void onCreateMenu(MenuInflater inflater, Menu menu) {
                        inflater.inflate(R.menu.menu_youtube_tracker_action, menu);

                        // The menu resource is shared with the queue rows, and this list turns on
                        // only the remove-from-playlist entry.
                        menu.findItem(R.id.menu_remove_from_playlist).setVisible(true);
                    }

                    @Override
                    public void onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_addto_playlist:
                                Analytics2.logEvent(context, "Youtube Playlist更多", "Add to playlist");

                                new PlaylistPickerDialog.PlaylistDialogBuilder(activity)
                                        .setTitle(activity.getString(R.string.add_to_playlist))
                                        .setVideos(Collections.singletonList(videoItem))
                                        .show();
                                break;
                            case R.id.menu_remove_from_playlist:
                                Analytics2.logEvent(context, "Youtube Playlist更多", "Remove from playlist");

                                // Removal runs in this order: delete the pair of video id and
                                // playlist id from storage, drop the item from the adapter list at
                                // its index, then notify that index so only that row animates
                                // away. Example: removing the third track gives pos 2, removes
                                // index 2 and notifies position 2.
                                PlaylistProvider.removeFromPlaylist(videoItem.getId(),playlist.getId());
                                int pos = PlaylistTrackerBinder.this.getAdapter().getItems().indexOf(videoItem);
                                PlaylistTrackerBinder.this.getAdapter().getItems().remove(pos);
                                PlaylistTrackerBinder.this.getAdapter().notifyItemRemoved(pos);
                                break;
                            case R.id.menu_share:
                                Analytics2.logEvent(context, "Youtube Playlist更多", "Share Youtube video");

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
