/*
 * Lists an artist's songs in a RecyclerView, preceded by two header rows: a horizontal strip of
 * the artist's albums and a shuffle row showing the song count. The song list drives everything
 * else. The constructor and setSongs derive from it a parallel array of song ids, used to start
 * playback, and a list of albums grouped by album id, which feeds the nested strip. Binding,
 * clicks and popup actions all turn an adapter position into a list index by subtracting the two
 * header rows. The row whose id matches PlayerBroadcasts.currentSongId is tinted with the accent
 * color, and its visualizer shows while PlayerBroadcasts.isPlaying is set.
 */
package music.technostore.mp3player.adapters;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.LinearLayoutManager;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import music.technostore.mp3player.PlaybackController;
import music.technostore.mp3player.R;
import music.technostore.mp3player.bottomsheet.PopupMenuHelper;
import music.technostore.mp3player.tasks.DeleteSongsTask;
import music.technostore.mp3player.model.Album;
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

public class ArtistSongsAdapter extends SectionedAdapter {

    private Activity activity;
    private Drawable placeholderArt;
    /**
     * Built from songs by groupByAlbum and replaced whenever songs is; it is handed to the nested
     * album strip each time the albums header is bound.
     */
    private List<Album> albums;
    private List<Song> songs;
    private long artistId;
    /**
     * Same order as songs, so songIds[i] is songs.get(i).id. Click handlers index it with a row's
     * data position, so it has to be rebuilt after every change to songs.
     */
    private long[] songIds;
    private String themeKey;
    /**
     * Resolved once in the constructor; no method here refreshes them, and view holders read them
     * when they are created.
     */
    private int primaryTextColor, secondaryTextColor, iconColor, accentColor;

    public ArtistSongsAdapter(Activity activity, List<Song> songs, long id) {
        this.songs = songs;
        this.activity = activity;
        artistId = id;
        // songs must be assigned before this call, because collectSongIds reads the field rather
        // than the constructor parameter.
        songIds = collectSongIds();
        themeKey = ThemeHelper.getThemeKey(activity);
        placeholderArt = AppCompatResources.getDrawable(activity,
                ThemeUtils.getDefaultArtRes(activity, themeKey, false));
        primaryTextColor = e_2.n(activity, themeKey);
        secondaryTextColor = e_2.p(activity, themeKey);
        accentColor = ThemeUtils.getAccentColor(activity);
        iconColor = e_2.D(activity, themeKey);
        albums = ArtistSongsAdapter.groupByAlbum(songs);
    }

    /**
     * Returns list of Albums from a list of Songs
     */
    public static List<Album> groupByAlbum(List<Song> songs) {
        // Keyed by album id, so each album appears once. For example, songs in albums 7, 7 and 9
        // give album 7 with songCount 2 and album 9 with songCount 1.
        HashMap<Long, Album> map = new HashMap<>();
        for (Song song : songs) {
            Album album = map.get(song.albumId);
            if (album != null) {
                album.songCount++;
            } else {
                // This is the first song seen for the album. The name comes from the song, the
                // other fields get fixed fillers, and the count starts at 1 for this song.
                album = new Album(song.albumId, song.albumName, "", -1, 1, -1);
                map.put(album.id, album);
            }

        }
        // The order follows the hash map's iteration, not the order of the songs.
        return new ArrayList<>(map.values());
    }

    /**
     * Rebuilds both derived structures from the new list. It makes no notify call, so the caller
     * has to refresh the view.
     */
    public void setSongs(List<Song> songs) {
        this.songs = songs;
        songIds = collectSongIds();
        albums = groupByAlbum(songs);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSongRow((SongViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSongViewHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleHeader((SongViewHolder) holder);
    }

    /**
     * View type -2 selects the albums header and -1 the shuffle header. Anything else, which is 0
     * from getItemViewType, selects a song row.
     */
    public SongViewHolder createSongViewHolder(ViewGroup parent, int viewType) {
        int layoutId = R.layout.item_artist_song;
        switch (viewType) {
            case -1:
                layoutId = R.layout.header_shuffle_songs;
                break;
            case -2:
                layoutId = R.layout.artist_detail_albums_header;
                break;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new SongViewHolder(view, viewType);
    }

    public void bindSongRow(SongViewHolder holder, int position) {
        // Shifts past the two header rows, so headers become negative and songs start at 0.
        // Position 0 becomes -2 (albums strip), 1 becomes -1 (shuffle row), and 2 becomes songs
        // index 0.
        position -= 2;
        switch (position) {
            case -1:
                // The shuffle row shows only the number of songs; twelve songs show "12".
                String shuffleString = String.valueOf(songs.size());
                holder.countText.setText(shuffleString);
                break;

            case -2:
                // This runs on every bind of the header, so each bind installs a fresh layout
                // manager, spacing decoration and album adapter.
                setupAlbumsList(holder.albumsRecycler);
                break;

            default:
                final Song song = songs.get(position);
                holder.titleText.setText(song.title);
                holder.subtitleText.setText(song.albumName);
                song.setBitrateIcon(holder.bitrateIcon);
                g_2.a(activity)
                        .a(song)
                        .a()
                        .a(placeholderArt)
                        .b(placeholderArt)
                        .d()
                        .a(holder.albumArt);

                // Rows are reused, so both branches set the title color and the visualizer
                // visibility. Without this, a recycled row would keep the previous song's
                // highlight.
                if (PlayerBroadcasts.currentSongId == song.id) {
                    holder.titleText.setTextColor(accentColor);
                    if (PlayerBroadcasts.isPlaying) {
                        holder.visualizer.setColor(accentColor);
                        holder.visualizer.setVisibility(View.VISIBLE);
                    } else {
                        holder.visualizer.setVisibility(View.GONE);
                    }
                } else {
                    holder.titleText.setTextColor(primaryTextColor);
                    holder.visualizer.setVisibility(View.GONE);
                }
        }
    }

    public void recycleHeader(SongViewHolder holder) {
        // Each bind of the albums header adds a positive left-spacing decoration. RecyclerView
        // sums the offsets of all decorations, so the negative one added here cancels the one from
        // the previous bind.
        if (holder.getItemViewType() == -2) {
            addNegativeSpacing(holder.albumsRecycler);
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives 0 rows, which drops both headers. Otherwise two header rows
        // come first, so 5 songs give 7 rows.
        int count = songs != null ? songs.size() : 0;
        return count != 0 ? count + 2 : count;
    }

    @Override
    protected int getSectionOffset() {
        // Matches getItemCount: the two header rows exist only when there is at least one song.
        return getItemCount() > 0 ? 2 : 0;
    }

    private void setupAlbumsList(RecyclerView recyclerView) {
        // Lays the albums out in a single horizontal row inside the header.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity,
                LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        int decorationSize = activity.getResources().getDimensionPixelSize(R.dimen.spacing_card);
        RecyclerView.ItemDecoration decoration =
                new SpacingDecoration(decorationSize);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(new ArtistAlbumAdapter(activity, albums));
    }

    private void addNegativeSpacing(RecyclerView recyclerView) {
        // Same dimension as setupAlbumsList but negated, giving an offset of minus the card
        // spacing.
        int decorationSize = -activity.getResources().getDimensionPixelSize(R.dimen.spacing_card);
        RecyclerView.ItemDecoration decoration =
                new SpacingDecoration(decorationSize);
        recyclerView.addItemDecoration(decoration);

    }

    @Override
    protected void onSectionsChanged() {
        // Keeps songIds aligned with songs after the sections change.
        songIds = collectSongIds();
    }

    public long[] collectSongIds() {
        // One id per song, at the same index as the song.
        long[] ret = new long[songs.size()];
        for (int i = 0; i < songs.size(); i++) {
            ret[i] = songs.get(i).id;
        }
        return ret;
    }

    @Override
    protected List<? extends IndexedItem> getItems() {
        return songs;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 and 1 are always the albums and shuffle headers, and every later position is
        // a song. For an empty list getItemCount is 0, so no position is asked for.
        switch (position) {
            case 0:
                return -2;
            case 1:
                return -1;
            default:
                return 0;
        }
    }

    /**
     * Gives each child of the album strip a left offset of spacing pixels. A negative value pulls
     * children left instead, which recycleHeader relies on.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // left spacing
            outRect.left = spacing;
        }
    }

    /**
     * Holds the views of whichever row type it was created for. Fields that this type's layout
     * lacks stay null.
     */
    public class SongViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        protected RecyclerView albumsRecycler;
        protected ImageView bitrateIcon;
        protected TextView countText;
        protected TextView subtitleText;
        protected TextView titleText;
        protected ImageView albumArt;
        protected ImageView popupButton;
        private MusicVisualizer visualizer;
        private PopupMenuHelper popupMenu;
        /**
         * Stored so that onClick can tell header rows from song rows.
         */
        int viewType;

        public SongViewHolder(View view, int viewType) {
            super(view);
            this.viewType = viewType;
            // The default branch sits before case -2 but still catches only types other than -1
            // and -2. The albums header looks up nothing except its nested list.
            switch (viewType) {
                case -1:
                    countText = (TextView) view.findViewById(R.id.tv_count);
                    titleText = (TextView) view.findViewById(R.id.tv_title);
                    countText.setTextColor(secondaryTextColor);
                    titleText.setTextColor(primaryTextColor);
                    // set shuffle image color accent
                    ImageView shuffleImageView = (ImageView) view.findViewById(R.id.shuffle_image_view);
                    shuffleImageView.setColorFilter(ThemeUtils.getAccentColor(activity), PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    titleText = (TextView) view.findViewById(R.id.song_title);
                    subtitleText = (TextView) view.findViewById(R.id.song_album);
                    bitrateIcon = (ImageView) view.findViewById(R.id.iv_bitrate);
                    albumArt = (ImageView) view.findViewById(R.id.albumArt);
                    popupButton = (ImageView) view.findViewById(R.id.popup_menu);
                    popupButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
                    subtitleText.setTextColor(secondaryTextColor);
                    visualizer = (MusicVisualizer) view.findViewById(R.id.visualizer);
                    setupPopupMenu();
                    break;
                case -2:
                    albumsRecycler = (RecyclerView) view.findViewById(R.id.recycler_view_album);
            }
            // The whole row is clickable for every type; onClick does nothing for the albums
            // header.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // -1 is RecyclerView.NO_POSITION, returned while the holder's row is being removed or
            // is not yet laid out; indexing with it would fail.
            if (getAdapterPosition() == -1) {
                return;
            }
            // Data index of the row: adapter position 4 minus offset 2 gives songs index 2.
            int position = getAdapterPosition() - getSectionOffset();
            switch (viewType) {
                case -2:
                    break;
                case -1:
                    // Plays every song of the artist, passing -1 as the start index and true as
                    // the last flag, on BackgroundExecutor.
                    BackgroundExecutor.execute(() ->
                            PlaybackController.playAll(activity, songIds, -1, artistId, DeviceUtils.SourceType.Genre, true));
                    break;
                default:
                    // Tapping the song that is already playing opens the now-playing screen
                    // instead of restarting it. A current song that is paused is started again
                    // from this list.
                    if (PlayerBroadcasts.currentSongId == songIds[position] && PlayerBroadcasts.isPlaying) {
                        Navigator.startNowPlaying(activity, false);
                    } else {
                        BackgroundExecutor.execute(() ->
                                PlaybackController.playAll(activity, songIds, position, artistId, DeviceUtils.SourceType.Genre, false));
                    }
            }
        }

        private void setupPopupMenu() {
            popupButton.setOnClickListener(view -> {
                int pos = getAdapterPosition();
                // popupMenu is non-null while a menu from this row is open, so further taps are
                // ignored until onDismiss clears it.
                if (pos == -1 || popupMenu != null) {
                    return;
                }
                // Reads the position again and removes the two header rows to index songs.
                int datapos = getAdapterPosition() - getSectionOffset();
                Song song = songs.get(datapos);
                popupMenu = new PopupMenuHelper.PopupMenuBuilder(activity,
                        new PopupMenuHelper.MenuCallback() {
                            @Override
                            public void onCreateMenu(MenuInflater inflater, Menu menu) {
                                inflater.inflate(R.menu.popup_song, menu);
                                menu.findItem(R.id.popup_song_share).setVisible(true);
                                menu.findItem(R.id.popup_song_delete).setVisible(true);
                                menu.findItem(R.id.edit_tags).setVisible(true);
                                menu.findItem(R.id.set_as_ringtone).setVisible(true);
                                menu.findItem(R.id.song_info).setVisible(true);
                            }

                            @Override
                            public void onMenuItemClick(MenuItem menuItem) {
                                onPopupItemSelected(menuItem);
                            }

                            @Override
                            public void onDismiss() {
                                popupMenu = null;
                            }
                        })
                        .setTitle(song.title)
                        .show();
            });
        }

        private void onPopupItemSelected(MenuItem item) {
            if (getAdapterPosition() == -1) {
                return;
            }
            // Applies the same header shift as onClick. The position is read when the item is
            // picked, not when the menu opened.
            int position = getAdapterPosition() - getSectionOffset();
            switch (item.getItemId()) {
                // Unlike a row tap, playback from the menu passes -1L and SourceType.NA instead of
                // the artist id and SourceType.Genre.
                case R.id.popup_song_play:
                    BackgroundExecutor.execute(() ->
                            PlaybackController.playAll(activity, songIds, position, -1L, DeviceUtils.SourceType.NA, false));
                    break;
                case R.id.popup_song_play_next:
                    // The single-song actions wrap one id in an array, because playNext and
                    // addToQueue take id arrays.
                    long[] songId = new long[] { songs.get(position).id };
                    PlaybackController.playNext(activity, songId, -1L, DeviceUtils.SourceType.NA);
                    break;
                case R.id.popup_song_addto_queue:
                    long[] songId2 = new long[] { songs.get(position).id };
                    PlaybackController.addToQueue(activity, songId2, -1L, DeviceUtils.SourceType.NA);
                    break;
                case R.id.popup_song_addto_playlist:
                    PlaylistBackup.showAddToPlaylistDialog((FragmentActivity) activity,
                            Collections.singletonList(songs.get(position).path));
                    break;
                case R.id.popup_song_delete:
                    // Deletion is posted to PlayerBroadcasts.eventSubject as a DeleteSongsTask for
                    // this one song; nothing is removed from songs here.
                    PlayerBroadcasts.eventSubject.a_(
                            new DeleteSongsTask(activity,
                                    Collections.singletonList(songs.get(position))));
                    break;
                case R.id.popup_song_share:
                    DeviceUtils.shareFile(activity, songs.get(position).path);
                    break;
                case R.id.set_as_ringtone:
                    DeviceUtils.setAsRingtone((FragmentActivity) activity, songs.get(position));
                    break;
                case R.id.song_info:
                    DeviceUtils.createSongInfoDialog(activity, songs.get(position)).show();
                    break;
                case R.id.edit_tags:
                    Navigator.startSongTagEditor(activity, songs.get(position));
                    break;
            }
        }
    }
}
