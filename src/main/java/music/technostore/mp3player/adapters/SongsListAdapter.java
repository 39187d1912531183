/*
 * Feeds a RecyclerView of songs, with an optional header view carried inside the first row, native
 * ads in some rows and a per-row popup menu of song actions. The constructor reads the theme
 * colors and placeholder art once, then builds the header holder that needs them, and every row
 * holder reuses those colors. A parallel array songIds mirrors the song list and is rebuilt
 * whenever the list is replaced, edited or resectioned, because taps pass that array and a
 * position to PlaybackController. Popup actions act on the song at the row's position at selection
 * time.
 */
package music.technostore.mp3player.adapters;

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
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.appthemeengine.e_2;
import com.b.a.g_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import music.technostore.mp3player.R;
import music.technostore.mp3player.ads.AdManager2;
import music.technostore.mp3player.activities.SetNewPlaylistActivity;
import music.technostore.mp3player.bottomsheet.PlaylistDialog;
import music.technostore.mp3player.bottomsheet.PopupMenuHelper;
import music.technostore.mp3player.model.Playlist;
import music.technostore.mp3player.model.Song;
import music.technostore.mp3player.model.ThemeUtils;
import music.technostore.mp3player.PlaybackController;
import music.technostore.mp3player.tasks.DeleteSongsTask;
import music.technostore.mp3player.provider.PlaylistProvider;
import music.technostore.mp3player.threading.BackgroundExecutor;
import music.technostore.mp3player.display.DisplayUtils;
import music.technostore.mp3player.utils.Analytics2;
import music.technostore.mp3player.utils.AppPreferences;
import music.technostore.mp3player.utils.DeviceUtils;
import music.technostore.mp3player.utils.Navigator;
import music.technostore.mp3player.utils.PlayerBroadcasts;
import music.technostore.mp3player.utils.ThemeHelper;
import music.technostore.mp3player.widgets.IndexScrollable;
import music.technostore.mp3player.widgets.MusicVisualizer;
import music.technostore.mp3player.widgets.indexScroller.IndexedItem;

public class SongsListAdapter extends SectionedAdapter implements IndexScrollable {

    /**
     * Song ids in list order, indexed by adapter position; buildSongIds keeps them in step with
     * songs, and the array is public for callers that need the ids.
     */
    public long[] songIds;

    private FragmentActivity activity;
    private List<Song> songs;
    private Playlist playlist;
    private View headerView;

    private HeaderHolder headerHolder;

    private int selectedPosition = -1;
    private PopupMenu activePopup = null;

    private Drawable placeholderArt;
    private boolean inPlaylistMode;
    /**
     * Resolved once in the constructor and never refreshed by this class.
     */
    private int titleColor, highlightColor, artistColor, iconTint;
    private String themeKey;
    /**
     * Rows whose position is a multiple of this value may show an ad, so it must not be zero or
     * the modulo in bindSongHolder throws.
     */
    private final int adInterval;
    private boolean analyticsEnabled;
    private boolean editable;
    /**
     * Covers show until setShowAlbumArt(false) is called.
     */
    private boolean showAlbumArt = true;

    /**
     * Shorthand for a non-editable adapter.
     */
    public SongsListAdapter(FragmentActivity activity, List<Song> songs, View headerView, boolean inPlaylistMode, boolean analyticsEnabled){
        this(activity, songs, headerView, inPlaylistMode, analyticsEnabled, false);
    }

    public SongsListAdapter(FragmentActivity activity, List<Song> songs, View headerView, boolean inPlaylistMode, boolean analyticsEnabled, boolean editable){
        this.songs = songs;
        this.headerView = headerView;
        this.activity = activity;
        this.inPlaylistMode = inPlaylistMode;
        // songs must be non-null here, since buildSongIds reads its size.
        this.songIds = buildSongIds();
        this.themeKey = ThemeHelper.getThemeKey(activity);
        this.editable = editable;

        placeholderArt = AppCompatResources.getDrawable(activity, ThemeUtils.getPlaceholderRes(this.activity, themeKey, false));

        titleColor = e_2.n(this.activity, themeKey);
        highlightColor = ThemeUtils.getHighlightColor(this.activity);
        artistColor = e_2.p(this.activity, themeKey);
        iconTint = e_2.D(this.activity, themeKey);

        adInterval = DisplayUtils.getAdInterval(activity);
        // Runs last because HeaderHolder's constructor applies artistColor, titleColor and
        // iconTint, which are only set above.
        initHeader();

    }

    /**
     * Needed before the remove-from-playlist action or the header add button is used, as both read
     * this playlist.
     */
    public void setPlaylist(Playlist playlist){
        this.playlist = playlist;
    }

    /**
     * Rows hide their cover when false.
     */
    public void setShowAlbumArt(boolean showAlbumArt){
        this.showAlbumArt = showAlbumArt;
    }

    private void initHeader(){
        // Without a header view no holder is made, and refreshHeader then does nothing.
        if(headerView == null)  return;
        headerHolder = new HeaderHolder(headerView);
    }

    public void refreshHeader(){
        if(headerHolder != null)
            headerHolder.updateCount();
    }

    public List<Song> getSongs() {
        return songs;
    }

    public void setAnalyticsEnabled(boolean analyticsEnabled){
        this.analyticsEnabled = analyticsEnabled;
    }

    /**
     * Holds the header's count and title views and makes the whole header a play-all button.
     */
    public class HeaderHolder implements View.OnClickListener{
        protected TextView countView, titleView;
        protected ImageView addButton;

        public HeaderHolder(View view){
            this.countView = (TextView) view.findViewById(R.id.tv_count);
            this.titleView = (TextView) view.findViewById(R.id.tv_title);

            countView.setTextColor(artistColor);
            titleView.setTextColor(titleColor);

            // The add button is looked up only for editable playlists; otherwise addButton stays
            // null and never receives clicks.
            if(inPlaylistMode && editable){
                this.addButton = (ImageView) view.findViewById(R.id.iv_add_songs);
                addButton.setVisibility(View.VISIBLE);
                addButton.setColorFilter(iconTint, PorterDuff.Mode.SRC_ATOP);
                addButton.setOnClickListener(this);
            }

            // Not every header layout has this view, hence the null check.
            ImageView manageSongsView = (ImageView) view.findViewById(R.id.manage_songs);
            if(manageSongsView != null)
                manageSongsView.setColorFilter(iconTint, PorterDuff.Mode.SRC_ATOP);

            view.setOnClickListener(this);
        }

        /**
         * Shows getItemCount, e.g. "12" for twelve songs; callers must call refreshHeader after
         * changing the list.
         */
        public void updateCount(){
            this.countView.setText(getItemCount() + "");
        }

        @Override
        public void onClick(View view) {
            // Any click other than the add button, including on the header itself, plays the whole
            // songIds array with position -1 and the last flag true, unlike a row tap, which
            // passes its own position and false.
            if(view.getId() != R.id.iv_add_songs){
                BackgroundExecutor.execute(() -> PlaybackController.playAll(activity, songIds, -1, -1, DeviceUtils.SourceType.NA, true));
            }else SetNewPlaylistActivity.start(activity, playlist, true);
        }
    }

    /**
     * Row holder: shows a song's title, artist, cover, bitrate icon and playing visualizer, plays
     * the song on tap and opens the action menu from its popup icon.
     */
    public class SongItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        @BindView(R.id.song_title) protected TextView title;
        @BindView(R.id.song_artist) protected TextView artist;
        @BindView(R.id.albumArt) protected ImageView albumArt;
        @BindView(R.id.popup_menu) protected ImageView popupMenu;
        @BindView(R.id.iv_bitrate) protected ImageView bitRate;
        @BindView(R.id.reorder) protected ImageView reorder;
        @BindView(R.id.visualizer) protected MusicVisualizer visualizer;
        @BindView(R.id.ad_layout) protected LinearLayout adWrapper;
        @BindView(R.id.header_layout) protected LinearLayout headerLayout;

        /**
         * Non-null only while a popup built by this holder is open; it keeps a second one from
         * opening.
         */
        private PopupMenuHelper songMenuHelper;

        public SongItemHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

            // Only the artist color is fixed here; the title color depends on the playing song and
            // is set in bind.
            artist.setTextColor(artistColor);

            popupMenu.setColorFilter(iconTint, PorterDuff.Mode.SRC_ATOP);

            // reorder is optional in the layout; a read-only playlist hides it and shows the blank
            // view in its place, which that layout must then contain.
            if(inPlaylistMode && reorder != null) {
                reorder.setColorFilter(iconTint, PorterDuff.Mode.SRC_ATOP);

                if(!editable){
                    reorder.setVisibility(View.GONE);
                    view.findViewById(R.id.blank).setVisibility(View.VISIBLE);
                }
            }

            setupPopupMenu(popupMenu);
            view.setOnClickListener(this);
        }

        /**
         * Title color, visualizer and cover visibility are set on every path, so a recycled row
         * keeps nothing from its previous song.
         */
        public void bind(Song song){
            title.setText(song.title);
            artist.setText(song.artist);

            g_2.b(activity.getApplicationContext())
                    .a(song)
                    .a(placeholderArt)
                    .b(placeholderArt)
                    .a()
                    .d()
                    .a(albumArt);

            // The current song gets the highlight title color whether playing or not, but the
            // visualizer shows only while it is also playing; e.g. a paused current song is
            // highlighted with no visualizer.
            if(PlayerBroadcasts.currentSongId == song.id) {
                title.setTextColor(highlightColor);
                if(PlayerBroadcasts.isPlaying) {
                    visualizer.setColor(highlightColor);
                    visualizer.setVisibility(View.VISIBLE);
                }
                else visualizer.setVisibility(View.GONE);
            }
            else{
                title.setTextColor(titleColor);
                visualizer.setVisibility(View.GONE);
            }

            song.showBitrateIcon(bitRate);
            albumArt.setVisibility(showAlbumArt ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View view) {
            // -1 means the holder is not bound to an adapter position, e.g. while its row is being
            // removed.
            if(getAdapterPosition() == -1) return;

            final int pos = getAdapterPosition();
            if(pos > songIds.length)    return;

            // Tapping the song that is already playing opens the now playing screen instead of
            // restarting it; any other tap plays the whole list from pos on a background thread.
            if(PlayerBroadcasts.currentSongId == songIds[pos] && PlayerBroadcasts.isPlaying) Navigator.startNowPlaying(activity, false);
            else BackgroundExecutor.execute(() -> PlaybackController.playAll(activity, songIds, pos, -1, DeviceUtils.SourceType.NA, false));
        }

        private void setupPopupMenu(View parent) {
            parent.setOnClickListener((view) -> {
                if(getAdapterPosition() == -1) return;

                // While a menu is open further taps are ignored; onDismiss clears the helper so
                // the next tap builds a fresh menu.
                if(songMenuHelper == null)
                {
                    // pos here only picks the menu title; the chosen action looks the position up
                    // again.
                    final int pos = getAdapterPosition();
                    Song currentSong = songs.get(pos);

                    songMenuHelper = new PopupMenuHelper.PopupMenuBuilder(activity, new PopupMenuHelper.MenuCallback() {
                        @Override
                        public void onCreateMenu(MenuInflater inflater, Menu menu) {
                            inflater.inflate(R.menu.popup_song, menu);
                            // Remove-from-playlist is made visible only for editable playlists.
                            if(inPlaylistMode && editable)  menu.findItem(R.id.popup_song_remove_playlist).setVisible(true);
                            // Any player type other than 0 hides the play-next and add-to-queue
                            // actions.
                            if(AppPreferences.getInstance(activity).getPlayerType() != 0){
                                menu.findItem(R.id.popup_song_play_next).setVisible(false);
                                menu.findItem(R.id.popup_song_addto_queue).setVisible(false);
                            }
                            menu.findItem(R.id.popup_song_share).setVisible(true);
                            menu.findItem(R.id.edit_tags).setVisible(true);
                            menu.findItem(R.id.set_as_ringtone).setVisible(true);
                            menu.findItem(R.id.popup_song_delete).setVisible(true);
                            menu.findItem(R.id.song_info).setVisible(true);
                        }

                        @Override
                        public void onItemSelected(MenuItem item) {
                            handleMenuAction(item);
                        }

                        @Override
                        public void onDismiss() {
                            songMenuHelper = null;
                        }
                    }).setTitle(currentSong.title).show();
                }
            });
        }

        private void handleMenuAction(MenuItem item){
            // The position is read again at selection time, as the list may have changed while the
            // menu was open, and checked against songs.size() before any songs.get.
            if(getAdapterPosition() == -1 )  return;

            final int pos = getAdapterPosition();
            if(pos >= songs.size()) return;

            switch (item.getItemId()){
                case R.id.popup_song_play:
                    if(analyticsEnabled)    Analytics2.logEvent(activity, "\u6b4c\u66f2\u66f4\u591a", "Play");
                    BackgroundExecutor.execute(() -> PlaybackController.playAll(activity, songIds, pos, -1, DeviceUtils.SourceType.NA, false));
                    break;

                case R.id.popup_song_play_next:
                    if(analyticsEnabled)    Analytics2.logEvent(activity, "\u6b4c\u66f2\u66f4\u591a", "PlayNext");
                    // Single-song queue actions wrap the id in a one-element array, the form
                    // PlaybackController takes.
                    long[] id = { songs.get(pos).id };
                    PlaybackController.playNext(activity, id, -1, DeviceUtils.SourceType.NA);
                    break;

                case R.id.popup_song_addto_queue:
                    if(analyticsEnabled)    Analytics2.logEvent(activity, "\u6b4c\u66f2\u66f4\u591a", "Add to queue");
                    long[] currentId = { songs.get(pos).id };
                    PlaybackController.addToQueue(activity, currentId, -1, DeviceUtils.SourceType.NA);
                    break;

                case R.id.popup_song_addto_playlist:
                    if(analyticsEnabled)    Analytics2.logEvent(activity, "\u6b4c\u66f2\u66f4\u591a", "Add to playlist");
                    ArrayList<String> paths = new ArrayList<>();
                    paths.add(songs.get(pos).path);
                    new PlaylistDialog.PlaylistDialogBuilder(activity).setTitle(activity.getString(R.string.add_to_playlist)).setSongPaths(paths).show();
                    break;

                case R.id.popup_song_remove_playlist:
                    // Runs off the UI thread and needs the playlist given to setPlaylist; the song
                    // is looked up when the task runs.
                    BackgroundExecutor.execute(() -> PlaylistProvider.removeFromPlaylist(songs.get(pos).path, playlist.id));
                    break;

                case R.id.popup_song_share:
                    if(analyticsEnabled)    Analytics2.logEvent(activity, "\u6b4c\u66f2\u66f4\u591a", "Share");
                    DeviceUtils.shareSong(activity, songs.get(pos).path);
                    break;

                case R.id.set_as_ringtone:
                    if(analyticsEnabled)    Analytics2.logEvent(activity, "\u6b4c\u66f2\u66f4\u591a", "Set as ringtone");
                    DeviceUtils.setAsRingtone(activity, songs.get(pos));
                    break;

                case R.id.popup_song_delete:
                    if(analyticsEnabled)    Analytics2.logEvent(activity, "\u6b4c\u66f2\u66f4\u591a", "Delete from device");
                    // Nothing is deleted here: a DeleteSongsTask for this one song is passed to
                    // PlayerBroadcasts.eventSubject.
                    PlayerBroadcasts.eventSubject.a_(new DeleteSongsTask(activity, Collections.singletonList(songs.get(pos))));
                    break;

                case R.id.song_info:
                    DeviceUtils.createSongInfoDialog(activity, songs.get(pos)).show();
                    break;

                case R.id.edit_tags:
                    if(analyticsEnabled)    Analytics2.logEvent(activity, "\u6b4c\u66f2\u66f4\u591a", "Edit tags");
                    Navigator.startSongTagEditor(activity, songs.get(pos));
                    break;
            }
        }

        /**
         * Fills adWrapper with a native ad when one is ready; otherwise it falls back to hideAd so
         * no old ad stays visible.
         */
        public void showAd(){
            if(AdManager2.getInstance().isAdReady()){
                if(!adWrapper.isShown())
                    adWrapper.setVisibility(View.VISIBLE);
                AdManager2.getInstance().showNativeAd(activity, adWrapper);
            }else hideAd();
        }

        public void hideAd(){
            if(adWrapper.getVisibility() != View.GONE)
                adWrapper.setVisibility(View.GONE);
            // Removing the children drops an ad left over from the row's previous binding.
            if(adWrapper.getChildCount() > 0)
                adWrapper.removeAllViews();
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every row is a SongItemHolder, so the cast holds for holders made by onCreateViewHolder.
        bindSongHolder((SongItemHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createSongHolder(viewGroup, i);
    }

    public SongItemHolder createSongHolder(ViewGroup viewGroup, int i) {
        // Playlist mode picks a separate row layout; attachToRoot is false because RecyclerView
        // attaches the view itself.
        int layoutId = inPlaylistMode ? R.layout.item_song_playlist : R.layout.item_song;
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup, false);
        return new SongItemHolder(view);
    }

    public void bindSongHolder(SongItemHolder holder, int position) {
        holder.bind(songs.get(position));

        // Layouts without ad_layout leave adWrapper null and skip ads entirely.
        if(holder.adWrapper != null){
            // An ad shows at every adInterval-th position, but only when queueSize is 1 with
            // playerTypeHandlingEnabled or 0 without it; e.g. with interval 8 and that condition
            // met, rows 0, 8 and 16 get ads and every other row is cleared.
            if(position % adInterval == 0 && PlayerBroadcasts.queueSize == (PlayerBroadcasts.playerTypeHandlingEnabled ? 1 : 0))
                holder.showAd();
            else
                holder.hideAd();
        }

        // The header view is hosted inside the first row.
        if(position == 0 && headerView != null){
            // A view may have only one parent, so the header is detached from whichever row held
            // it before; adding it while still attached would throw.
            ViewGroup parent = (ViewGroup) headerView.getParent();
            if(parent != null)  parent.removeView(headerView);
            holder.headerLayout.addView(headerView);
        }else if(holder.headerLayout.getChildCount() > 0)
            holder.headerLayout.removeAllViews();

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return songs != null ? songs.size() : 0;
    }

    /**
     * Copies each song id into a new array in list order; it is rerun after every edit made
     * through this class so ids match positions.
     */
    public long[] buildSongIds(){
        long[] ids = new long[songs.size()];
        for(int i = 0; i < songs.size(); i++){
            ids[i] = songs.get(i).id;
        }
        return ids;
    }

    @Override
    public String getSectionTitle(int position) {
        if(songs == null || songs.size() == 0)  return "";

        // The title's first character names the section: a digit gives "#", anything else is
        // returned as is, e.g. "9 Crimes" gives "#" and "alone" gives "a" with its case kept.
        Character s = songs.get(position).title.charAt(0);

        if(Character.isDigit(s))
            return "#";
        else
            return Character.toString(s);
    }

    /**
     * Replaces the list and its id array but does not notify the RecyclerView; the caller must.
     */
    public void setSongs(List<Song> songs) {
        this.songs = songs;
        this.songIds = buildSongIds();
    }

    @Override
    protected List<? extends IndexedItem> getItems() {
        // The songs themselves are the indexed items for the section scroller.
        return songs;
    }

    @Override
    protected void onSectionsChanged() {
        // Rebuilds songIds whenever the superclass reports changed sections, keeping ids aligned
        // with positions.
        this.songIds = buildSongIds();
    }

    public Song getSong(int pos){
        return this.songs.get(pos);
    }

    /**
     * Inserting and removing edit the list in place and rebuild songIds; neither notifies the
     * RecyclerView.
     */
    public void insertSong(int pos, Song song){
        songs.add(pos, song);
        songIds = buildSongIds();
    }

    public void removeSong(int pos){
        songs.remove(pos);
        songIds = buildSongIds();
    }

    /**
     * Does nothing while activePopup is null.
     */
    public void dismissPopup() {
        if(activePopup != null)
            activePopup.dismiss();
    }
}
