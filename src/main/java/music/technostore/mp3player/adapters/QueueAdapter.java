/*
 * Shows the playing queue as rows with title, artist, bitrate icon and album art, highlighting the
 * song whose id matches PlayerBroadcasts.currentSongId. Tapping a row opens the now playing screen
 * or starts playback at that index. Each row's popup menu plays, edits, shares to a playlist,
 * deletes or removes a song. The adapter keeps and mutates the list it was given, and for removal
 * it updates the list and the view before asking the service to drop the song by id.
 */
package music.technostore.mp3player.adapters;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.appthemeengine.e_2;
import com.b.a.g_2;

import java.util.Collections;
import java.util.List;

import music.technostore.mp3player.PlaybackController;
import music.technostore.mp3player.R;
import music.technostore.mp3player.bottomsheet.PopupMenuHelper;
import music.technostore.mp3player.tasks.DeleteSongsTask;
import music.technostore.mp3player.model.Song;
import music.technostore.mp3player.model.ThemeUtils;
import music.technostore.mp3player.threading.BackgroundExecutor;
import music.technostore.mp3player.utils.DeviceUtils;
import music.technostore.mp3player.utils.Navigator;
import music.technostore.mp3player.utils.PlayerBroadcasts;
import music.technostore.mp3player.utils.PlaylistBackup;
import music.technostore.mp3player.utils.ThemeHelper;
import music.technostore.mp3player.widgets.MusicVisualizer;

public class QueueAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference; addSong, removeSong and the remove menu action change this same list in
     * place.
     */
    private List<Song> queue;
    private Activity activity;
    private String themeName;
    private Drawable placeholderDrawable;

    public QueueAdapter(Activity context, List<Song> songs) {
        this.queue = songs;
        this.activity = context;
        this.themeName = ThemeHelper.getThemeName(activity);
        // One placeholder drawable for the current theme is reused for every row's art request.
        placeholderDrawable = AppCompatResources.getDrawable(activity, ThemeUtils.getPlaceholderRes(activity, themeName, false));
    }

    @Override
    public QueueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playing_queue, parent, false);
        return new QueueViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder _holder, int position) {
        final QueueViewHolder holder = (QueueViewHolder) _holder;
        final Song song = queue.get(position);
        holder.titleView.setText(song.title);
        holder.artistView.setText(song.artist);
        // Title colour is reset to the theme default on every bind, because a recycled holder may
        // still carry the accent colour from an earlier current song.
        holder.titleView.setTextColor(e_2.n(activity, themeName));

        // Reset defaults
        holder.visualizer.setVisibility(View.GONE);

        // Matching is by song id, so if the same song is queued twice both rows are highlighted.
        if (PlayerBroadcasts.currentSongId == song.id) {
            final int accentColor = ThemeUtils.getAccentColor(activity);
            holder.titleView.setTextColor(accentColor);

            // A current but paused song gets only the accent title; the visualizer appears only
            // while playing.
            if (PlayerBroadcasts.isPlaying) {
                holder.visualizer.setColor(accentColor);
                holder.visualizer.setVisibility(View.VISIBLE);
            }
        }

        holder.artistView.setTextColor(e_2.p(activity, themeName));

        song.showBitrateIcon(holder.bitrateIcon);
        g_2.a(activity).a(song).a(placeholderDrawable).a().b(placeholderDrawable).d().a(holder.albumArt);
    }

    @Override
    public int getItemCount() {
        return queue != null ? queue.size() : 0;
    }

    /**
     * Ids follow queue order, so an index here is the same index PlaybackController receives; a
     * null or empty queue gives an empty array.
     */
    public long[] getSongIds() {
        final long[] ids = new long[getItemCount()];
        for(int i=0; i<getItemCount(); i++) {
            ids[i] = queue.get(i).id;
        }
        return ids;
    }

    public Song getSong(int index) {
        return  queue.get(index);
    }

    /**
     * Neither addSong nor removeSong notifies the adapter; callers must issue the matching notify
     * call.
     */
    public void addSong(int index, Song song) {
        queue.add(index, song);
    }

    public void removeSong(int index) {
        queue.remove(index);
    }

    public List<Song> getQueue() {
        return queue;
    }

    public void setQueue(List<Song> queue) {
        this.queue = queue;
    }

    public class QueueViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        protected TextView titleView;
        protected TextView artistView;
        protected ImageView bitrateIcon;
        protected ImageView albumArt;
        protected ImageView reorderHandle;
        protected ImageView popupButton;
        private PopupMenuHelper popupMenu;
        private MusicVisualizer visualizer;

        public QueueViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.song_title);
            artistView = (TextView) itemView.findViewById(R.id.song_artist);
            bitrateIcon = (ImageView) itemView.findViewById(R.id.iv_bitrate);
            albumArt = (ImageView) itemView.findViewById(R.id.albumArt);

            popupButton = (ImageView) itemView.findViewById(R.id.popup_menu);
            reorderHandle = (ImageView) itemView.findViewById(R.id.reorder);
            // Popup and reorder icons share the theme's menu icon colour, applied once when the
            // holder is created.
            popupButton.setColorFilter(e_2.D(activity, themeName), PorterDuff.Mode.SRC_ATOP);
            reorderHandle.setColorFilter(e_2.D(activity, themeName), PorterDuff.Mode.SRC_ATOP);
            visualizer = (MusicVisualizer) itemView.findViewById(R.id.visualizer);

            itemView.setOnClickListener(this);

            setupPopupMenu();
        }

        @Override
        public void onClick(View view) {
            final int position = getAdapterPosition();
            if (position == -1)
                return;
            // Tapping the song that is current and playing opens the now playing screen instead of
            // restarting it; any other row, or the current song while paused, goes to playAt.
            if(queue.get(position).id == PlayerBroadcasts.currentSongId
                    && PlayerBroadcasts.isPlaying) {
                Navigator.startNowPlaying(activity, false);
            } else {
                // The position is captured at tap time, not when the background task runs.
                BackgroundExecutor.execute(() -> PlaybackController.playAt(position));
            }
        }

        private void setupPopupMenu() {
            popupButton.setOnClickListener(view -> {
                int position;

                // Ignores taps on an unbound holder or while this row's menu is still open;
                // onDismiss resets popupMenu to allow the next one.
                if ((position = getAdapterPosition()) == -1 || popupMenu != null)
                    return;

                popupMenu = new PopupMenuHelper.PopupMenuBuilder(activity, new PopupMenuHelper.MenuCallback() {
                    @Override public void onCreateMenu(MenuInflater menuInflater, Menu menu)
                    {
                        menuInflater.inflate(R.menu.popup_playing_queue, menu);
                        menu.findItem(R.id.edit_tags).setVisible(true);
                        menu.findItem(R.id.set_as_ringtone).setVisible(true);
                        menu.findItem(R.id.song_info).setVisible(true);
                    }

                    @Override
                    public void onMenuItemClick(MenuItem menuItem) {
                        handleMenuItem(menuItem);
                    }

                    @Override
                    public void onDismiss() {
                        popupMenu = null;
                    }
                }).setTitle(queue.get(position).title).show();
            });
        }

        private void handleMenuItem(MenuItem item) {
            if (getAdapterPosition() == -1)
                return;

            // Position is read when the item is chosen rather than when the menu opened, since the
            // queue may have changed meanwhile.
            int position = getAdapterPosition();

            switch (item.getItemId()) {
                case R.id.popup_song_play: {
                    BackgroundExecutor.execute(() -> {
                        // getSongIds runs inside the background task, so it uses the queue as it
                        // is then, starting playback at the chosen index.
                        PlaybackController.playAll(activity, getSongIds(), position, -1L,
                                DeviceUtils.SourceType.NA, false);
                    });
                } break;
                case R.id.edit_tags: {
                    Navigator.startSongTagEditor(activity, queue.get(position));
                } break;
                case R.id.set_as_ringtone: {
                    DeviceUtils.setAsRingtone((FragmentActivity) activity, queue.get(position));
                } break;

                case R.id.popup_song_addto_playlist: {
                    PlaylistBackup.showAddToPlaylistDialog((FragmentActivity) activity,
                            Collections.singletonList(queue.get(position).path));
                } break;

                case R.id.song_info: {
                    DeviceUtils.createSongInfoDialog(activity, queue.get(position)).show();
                } break;

                case R.id.popup_song_remove_permanently: {
                    // A DeleteSongsTask for this one song is handed to
                    // PlayerBroadcasts.eventSubject.
                    PlayerBroadcasts.eventSubject.a_(new DeleteSongsTask(activity,
                            Collections.singletonList(queue.get(position))));
                } break;

                case R.id.popup_song_remove_from_queue: {
                    // The id is captured before removal because queue.remove shifts later songs
                    // down, e.g. removing index 2 of 5 moves the old index 3 to 2; the service
                    // call then uses the id, not the index.
                    final long sId = queue.get(position).id;
                    queue.remove(position);
                    // The row disappears immediately, before the background removal runs.
                    QueueAdapter.this.notifyItemRemoved(position);
                    BackgroundExecutor.execute(() -> DeviceUtils.removeFromQueue(activity, new long[]{sId}));
                } break;
            }
        }
    }
}
