/*
 * Lists an album's songs as rows showing title, duration, track number and a bitrate icon. The
 * song that PlayerBroadcasts reports as current gets the accent color, plus a visualizer while it
 * plays. Row taps and popup menu choices are passed to PlaybackController, Navigator, DeviceUtils,
 * PlaylistBackup or the PlayerBroadcasts event subject. A songIds array mirrors the songs list so
 * that playback calls can receive every id along with a position. That array is rebuilt whenever
 * the list is replaced or the sections change. Theme colors are read once in the constructor and
 * reused by every holder.
 */
package music.technostore.mp3player.adapters;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.appthemeengine.e_2;

import java.util.Collections;
import java.util.List;

import music.technostore.mp3player.R;
import music.technostore.mp3player.PlaybackController;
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
import music.technostore.mp3player.widgets.indexScroller.IndexedItem;

public class AlbumSongsAdapter extends SectionedAdapter {

    private Activity activity;
    private List<Song> songs;
    /**
     * Entry i holds songs.get(i).id; a row tap passes the whole array with the tapped index, so
     * playback takes in the whole list with the tapped song as the starting position.
     */
    private long[] songIds;
    /**
     * Passed with SourceType.Album for row taps; the popup Play item passes -1 and SourceType.NA
     * instead.
     */
    private long sourceId;

    private String themeKey;
    /**
     * These colors are read once per adapter, so a theme change takes effect only when a new
     * adapter is created.
     */
    private int textColor;
    private int secondaryTextColor;
    private int iconColor;
    private int accentColor;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createItemHolder, so the cast always holds.
        bindItem((ItemHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public AlbumSongsAdapter(Activity activity, List<Song> songs, long sourceId) {

        this.songs = songs;
        this.activity = activity;
        // songs must already be assigned and non-null here, because buildSongIds calls
        // songs.size().
        this.songIds = buildSongIds();
        this.sourceId = sourceId;

        themeKey = ThemeHelper.getThemeKey(activity);
        textColor = e_2.n(this.activity, themeKey);
        secondaryTextColor = e_2.p(this.activity, themeKey);
        accentColor = ThemeUtils.getAccentColor(this.activity);
        iconColor = e_2.D(this.activity, themeKey);
    }

    public ItemHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_song, parent, false);
        return new ItemHolder(view);
    }

    public void bindItem(ItemHolder holder, int position) {

        Song currentSong = songs.get(position);
        holder.title.setText(currentSong.title);
        // The duration is divided by 1000 before formatting, so 215000 is passed as 215.
        holder.duration.setText(DeviceUtils.formatDuration(activity, currentSong.duration / 1000));

        int trackNumber = currentSong.trackNumber;
        // A track number of 0 is shown as "-".
        if (trackNumber == 0)
            holder.trackNumber.setText("-");
        else
            holder.trackNumber.setText(String.valueOf(trackNumber));

        currentSong.loadBitRateIcon(holder.bitRate);

        // show equalizer if current song is playing
        if(PlayerBroadcasts.currentSongId == currentSong.id) {
            holder.title.setTextColor(accentColor);
            if(PlayerBroadcasts.isPlaying) {
                holder.visualizer.setColor(accentColor);
                holder.visualizer.setVisibility(View.VISIBLE);
            }else
                holder.visualizer.setVisibility(View.GONE);
        }else {
            // Both the title color and the visualizer are reset because holders are recycled;
            // otherwise a holder that last showed the playing song would keep its accent color.
            holder.title.setTextColor(textColor);
            holder.visualizer.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return songs != null? songs.size() : 0;
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.song_title)
        protected TextView title;

        @BindView(R.id.song_duration)
        protected TextView duration;

        @BindView(R.id.trackNumber)
        protected TextView trackNumber;

        @BindView(R.id.popup_menu)
        protected ImageView menu;

        @BindView(R.id.iv_bitrate)
        protected ImageView bitRate;

        @BindView(R.id.visualizer)
        protected MusicVisualizer visualizer;

        @BindView(R.id.header_layout)
        protected LinearLayout headerLayout;

        private PopupMenuHelper popupMenu;

        /**
         * Colors that do not vary by row are applied once per holder here; bindItem changes only
         * the title color and the visualizer. Taps are taken on song_layout rather than on the
         * whole row view.
         */
        public ItemHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);

            trackNumber.setTextColor(e_2.n(activity, themeKey));
            menu.setColorFilter(e_2.D(activity, themeKey), PorterDuff.Mode.SRC_ATOP);
            duration.setTextColor(secondaryTextColor);

            setupPopupMenu();

            itemView.findViewById(R.id.song_layout).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // -1 means the holder is no longer tied to a position, such as during removal or
            // before a pending layout; indexing songIds with it would throw.
            if(getAdapterPosition() == -1)
                return;

            final int currentPosition = getAdapterPosition();
            // if current playing song was selected, open NowPlaying Activity
            if (PlayerBroadcasts.currentSongId == songIds[currentPosition]
                    && PlayerBroadcasts.isPlaying)
                Navigator.startNowPlaying(activity, false);
            else
                BackgroundExecutor.execute(() -> PlaybackController.playSongs(activity,
                        songIds, currentPosition, sourceId, DeviceUtils.SourceType.Album, false));
        }

        /**
         * The popupMenu field blocks a second menu while one is open; a tap is ignored until
         * onDismiss clears the field.
         */
        private void setupPopupMenu() {
            menu.setOnClickListener(v -> {

                if (getAdapterPosition() == -1 || popupMenu != null)
                    return;

                final int currentPosition = getAdapterPosition();
                final Song song = songs.get(currentPosition);

                popupMenu = new PopupMenuHelper.PopupMenuBuilder(activity, new PopupMenuHelper.MenuCallback() {
                    @Override
                    public void onCreateMenu(MenuInflater menuInflater, Menu menu) {

                        menuInflater.inflate(R.menu.popup_song, menu);

                        // These five items are made visible explicitly for album rows.
                        menu.findItem(R.id.popup_song_share).setVisible(true);
                        menu.findItem(R.id.edit_tags).setVisible(true);
                        menu.findItem(R.id.set_as_ringtone).setVisible(true);
                        menu.findItem(R.id.popup_song_delete).setVisible(true);
                        menu.findItem(R.id.song_info).setVisible(true);
                    }

                    @Override
                    public void onMenuItemSelected(MenuItem item) {
                        onPopupItemSelected(item);
                    }

                    @Override
                    public void onDismiss() {
                        // Clearing the field lets the next tap on the menu icon open a new menu.
                        popupMenu = null;
                    }
                }).setTitle(song.title).build();
            });
        }

        /**
         * The position is read again when an item is chosen, because the row may have moved or
         * been removed while the menu was open.
         */
        private void onPopupItemSelected(MenuItem item) {

            // the holder is no longer bound to a position
            if (getAdapterPosition() == -1)
                return;

            final int currentPosition = getAdapterPosition();
            long[] currentSongIdArray = null;

            switch (item.getItemId()) {

                case R.id.popup_song_play:
                    // Unlike a row tap, Play from the menu passes no album source (-1 with
                    // SourceType.NA).
                    BackgroundExecutor.execute(() -> PlaybackController.playSongs(activity,
                            songIds, currentPosition, -1, DeviceUtils.SourceType.NA, false));
                    break;

                case R.id.popup_song_play_next:
                    // playNext and addToQueue take arrays of ids, so the single song is wrapped in
                    // a one-element array.
                    currentSongIdArray = new long[1];
                    currentSongIdArray[0] = songs.get(currentPosition).id;
                    PlaybackController.playNext(activity, currentSongIdArray,
                            -1, DeviceUtils.SourceType.NA);
                    break;

                case R.id.popup_song_addto_queue:
                    currentSongIdArray = new long[1];
                    currentSongIdArray[0] = songs.get(currentPosition).id;
                    PlaybackController.addToQueue(activity, currentSongIdArray,
                            -1, DeviceUtils.SourceType.NA);
                    break;

                case R.id.popup_song_addto_playlist:
                    // The adapter's activity must be a FragmentActivity for the add-to-playlist
                    // and ringtone items, or these casts throw ClassCastException.
                    PlaylistBackup.showAddToPlaylistDialog((FragmentActivity) activity,
                            Collections.singletonList(songs.get(currentPosition).path));
                    break;

                case R.id.popup_song_share:
                    DeviceUtils.shareSong(activity, songs.get(currentPosition).path);
                    break;

                case R.id.set_as_ringtone:
                    DeviceUtils.setAsRingtone((FragmentActivity) activity, songs.get(currentPosition));
                    break;

                case R.id.popup_song_delete:
                    // No deletion happens here: a DeleteSongsTask for this one song is pushed onto
                    // PlayerBroadcasts.eventSubject for its subscribers to handle.
                    PlayerBroadcasts.eventSubject.onNext(new DeleteSongsTask(activity, Collections.singletonList(songs.get(currentPosition))));
                    break;

                case R.id.edit_tags:
                    Navigator.startSongTagEditor(activity, songs.get(currentPosition));
                    break;

                case R.id.song_info:
                    DeviceUtils.createSongInfoDialog(activity, songs.get(currentPosition)).show();
                    break;
            }
        }
    }

    /**
     * Copies the ids in list order; an empty list gives an empty array.
     */
    public long[] buildSongIds() {

        long[] ids = new long[songs.size()];
        for (int i = 0; i < songs.size(); i++)
            ids[i] = songs.get(i).id;

        return ids;
    }

    /**
     * Keeps songIds in step with the new list but does not notify the RecyclerView, so the rows on
     * screen change only after the caller calls a notify method.
     */
    public void setSongs(List<Song> songs){
        this.songs = songs;
        songIds = buildSongIds();
    }

    @Override
    protected List<? extends IndexedItem> getItems() {
        return songs;
    }

    @Override
    protected void onSectionsChanged() {
        songIds = buildSongIds();
    }
}
