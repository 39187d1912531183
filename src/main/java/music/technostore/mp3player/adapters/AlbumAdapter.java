/*
 * Shows albums as a two-across grid of cards and lets a tap open the album screen or a per-card
 * menu act on that album's songs. The constructor resolves theme colors, the placeholder and the
 * card width once. Each AlbumViewHolder applies them when it is created, and bindAlbumViewHolder
 * fills text, art and the ad slot for each position. Menu actions look up the album's songs
 * through querySongIds or querySongNames, then hand the ids or paths on the main thread to
 * playback or playlist code. The same albums list also feeds the section letters and the index
 * scroller.
 */
package music.technostore.mp3player.adapters;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.a.a.a.m;
import com.a.a.j;
import com.afollestad.appthemeengine.e_2;
import com.b.a.g_2;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import java.util.Collections;
import java.util.List;

import music.technostore.mp3player.PlaybackController;
import music.technostore.mp3player.R;
import music.technostore.mp3player.ads.AdManager;
import music.technostore.mp3player.data.DataManager;
import music.technostore.mp3player.display.DisplayUtils;
import music.technostore.mp3player.bottomsheet.PopupMenuHelper;
import music.technostore.mp3player.model.Album;
import music.technostore.mp3player.model.Song;
import music.technostore.mp3player.model.ThemeUtils;
import music.technostore.mp3player.threading.BackgroundExecutor;
import music.technostore.mp3player.utils.Analytics2;
import music.technostore.mp3player.utils.DeviceUtils;
import music.technostore.mp3player.utils.Navigator;
import music.technostore.mp3player.utils.PlaylistBackup;
import music.technostore.mp3player.utils.ThemeHelper;
import music.technostore.mp3player.widgets.IndexScrollable;
import music.technostore.mp3player.widgets.indexScroller.IndexedItem;

/**
 * getSectionName and getItems read the same albums list that rows are bound from, so index letters
 * and rows stay aligned.
 */
public class AlbumAdapter extends SectionedAdapter implements IndexScrollable {

    private Activity activity;
    private List<Album> albums;

    private Drawable placeholder;
    private String themeKey;
    private int titleColor, subtitleColor, popupMenuColor;

    private final int columnCount;
    private int itemWidth;

    public AlbumAdapter(Activity activity, List<Album> albums) {
        this.albums = albums;
        this.activity = activity;

        // themeKey is read once, and the colors and placeholder below come from it, so a theme
        // change after construction is not picked up by this adapter instance.
        themeKey = ThemeHelper.getThemeKey(this.activity);

        placeholder = AppCompatResources.getDrawable(this.activity, ThemeUtils.getGridPlaceholder(activity));

        titleColor = e_2.n(activity, themeKey);
        subtitleColor = e_2.p(activity, themeKey);
        popupMenuColor = e_2.D(activity, themeKey);

        columnCount = DisplayUtils.getColumnCount(activity);
        // The card width is half of the first value minus the second; for example 1080 and 40 give
        // (1080 - 40) / 2 = 520. Each view holder applies it to the art's parent.
        itemWidth = (com.zjsoft.funnyad.effects.b_2.a(activity) - com.zjsoft.funnyad.effects.b_2.a(activity, 15f)) / 2;
    }

    public List<Album> getAlbums() {
        return this.albums;
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_grid, parent, false);
        return new AlbumViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAlbumViewHolder((AlbumViewHolder) holder, position);
    }

    /**
     * onBindViewHolder routes every position here with the holder already cast.
     */
    public void bindAlbumViewHolder(AlbumViewHolder holder, int position) {
        Album album = albums.get(position);

        ((AlbumViewHolder) holder).titleView.setText(album.title);
        ((AlbumViewHolder) holder).artistView.setText(album.artistName);
        // The same placeholder drawable is passed to two calls in this chain, and the result is
        // placed into artView.
        g_2.b(activity.getApplicationContext())
                .a(album)
                .a(placeholder)
                .b(placeholder)
                .a()
                .d()
                .a(holder.artView);

        // the third item carries the ad slot
        if (position==2) {
            // When an ad is available it is shown in this card's adLayout; otherwise the layout is
            // hidden, and the visibility check skips setVisibility when it is already GONE.
            if (AdManager.getInstance().hasAd()) {
                AdManager.getInstance().showAd(activity, holder.adLayout);
            }else {
                if(holder.adLayout.getVisibility() != View.GONE){
                    holder.adLayout.setVisibility(View.GONE);
                }
            }
        }else {
            // Holders are recycled, so a holder that showed the ad at position 2 can be reused for
            // another album; clearing its children keeps the ad off other cards.
            if(holder.adLayout.getChildCount()>0){
                holder.adLayout.removeAllViews();
            }
        }

        if (DeviceUtils.isLollipopOrAbove()) {
            // The name includes the position and must match the one built in onClick, so the
            // shared-element transition to the album screen finds this exact view.
            holder.artView.setTransitionName("transition_album_art" + position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows rather than failing.
        return albums != null ? albums.size() : 0;
    }

    /**
     * Only the reference is swapped and no notify method is called here, so the grid changes only
     * after the caller notifies the adapter.
     */
    public void setAlbums(List<Album> albums) {
        this.albums = albums;
    }

    /**
     * Listeners registered here read getAdapterPosition at click time, so a recycled holder always
     * acts on the album currently bound to it, not the one it was created for.
     */
    public class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView titleView;
        protected TextView artistView;
        protected ImageView artView;
        protected View footer;
        private LinearLayout adLayout;
        private PopupMenuHelper popupMenu;
        private final ImageView popupMenuButton;

        public AlbumViewHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.album_title);
            artistView = (TextView) view.findViewById(R.id.album_artist);
            artView = (ImageView) view.findViewById(R.id.album_art);
            // The width is set on the art's parent container rather than the ImageView, using
            // itemWidth computed in the adapter constructor.
            final ViewGroup parent = (ViewGroup) artView.getParent();
            ViewGroup.LayoutParams lp = parent.getLayoutParams();
            lp.width = itemWidth;
            parent.setLayoutParams(lp);

            adLayout = view.findViewById(R.id.ad_layout);

            footer = view.findViewById(R.id.footer);

            view.setOnClickListener(this);
            titleView.setTextColor(titleColor);
            artistView.setTextColor(subtitleColor);

            // SRC_ATOP tints the icon with popupMenuColor while keeping its shape.
            popupMenuButton = itemView.findViewById(R.id.popup_menu);
            popupMenuButton.setColorFilter(popupMenuColor, PorterDuff.Mode.SRC_ATOP);
            setupPopupMenu();
        }

        @Override
        public void onClick(View view) {
            int pos = getAdapterPosition();
            // getAdapterPosition returns NO_POSITION (-1) while the item is being removed or a
            // layout is pending, and indexing albums with it would throw.
            if (pos < 0) {
                return;
            }
            Navigator.showAlbumFragment(activity, albums.get(pos), new Pair<View, String>(artView,
                    "transition_album_art" + pos));
        }

        private void setupPopupMenu() {
            // popupMenu doubles as an open flag: a second tap while a menu is showing returns
            // early, and onDismiss resets it to null so the next tap can open a menu again.
            popupMenuButton.setOnClickListener(view -> {
                if (getAdapterPosition()==RecyclerView.NO_POSITION) return;
                if (popupMenu!=null) {
                    return;
                }

                int pos = getAdapterPosition();
                Album album = albums.get(pos);
                // An analytics event is logged for the menu tap before the menu is built.
                Analytics2.logEvent(activity,"Album更多","点击");

                final PopupMenuHelper.MenuCallback menuCallback = new PopupMenuHelper.MenuCallback() {
                    @Override
                    public void onCreateMenu(MenuInflater menuInflater, Menu menu) {
                        menuInflater.inflate(R.menu.popup_song, menu);
                        // The shared song menu layout is reused, and edit_tags is made visible so
                        // the album can be renamed from it.
                        menu.findItem(R.id.edit_tags).setVisible(true);
                    }

                    @Override
                    public void onMenuItemClick(MenuItem menuItem) {
                        onPopupMenuItemClicked(menuItem);
                    }

                    @Override
                    public void onDismiss() {
                        popupMenu = null;
                    }
                };
                popupMenu = new PopupMenuHelper.PopupMenuBuilder(activity, menuCallback)
                        .setTitle(album.title)
                        .show();
            });
        }

        /**
         * The position is read again at item click because the list may have changed while the
         * menu was open.
         */
        private void onPopupMenuItemClicked(MenuItem menuItem) {
            if (getAdapterPosition()==RecyclerView.NO_POSITION) return;
            int pos = getAdapterPosition();
            Album album = albums.get(pos);
            switch (menuItem.getItemId()) {
                case R.id.popup_song_play:
                    Analytics2.logEvent(activity,"Album更多","Play");
                    // The album's song ids are looked up first, then playAll runs on
                    // BackgroundExecutor rather than the main thread, starting at index 0. Errors
                    // only print a stack trace.
                    querySongIds(album.id)
                            .a(AndroidSchedulers.mainThread())
                            .a(ls ->
                                BackgroundExecutor.execute(() -> PlaybackController.playAll(activity, ls, 0, -1L, DeviceUtils.SourceType.NA, false)),e -> ThrowableExtension.printStackTrace(e));
                    return;
                case R.id.popup_song_play_next:
                    Analytics2.logEvent(activity,"Album更多","PlayNext");
                    querySongIds(album.id)
                            .a(AndroidSchedulers.mainThread())
                            .a(ls -> {
                                Log.e("AlbumAdapter","Play next");
                                // Unlike Play, playNext and addToQueue run directly in the
                                // main-thread callback.
                                PlaybackController.playNext(activity, ls, -1L, DeviceUtils.SourceType.NA);
                            },e -> ThrowableExtension.printStackTrace(e));
                    return;
                case R.id.popup_song_addto_queue:
                    Analytics2.logEvent(activity,"Album更多","Add to queue");
                    querySongIds(album.id)
                            .a(AndroidSchedulers.mainThread())
                            .a(ls -> PlaybackController.addToQueue(activity, ls, -1L, DeviceUtils.SourceType.NA),e -> ThrowableExtension.printStackTrace(e));
                    return;
                case R.id.popup_song_addto_playlist:
                    Analytics2.logEvent(activity,"Album更多","Add to playlist");
                    querySongNames(album.id)
                            .a(AndroidSchedulers.mainThread())
                            .a(ls -> PlaylistBackup.showAddToPlaylistDialog((FragmentActivity) activity, ls),e -> ThrowableExtension.printStackTrace(e));
                    return;
                case R.id.edit_tags:
                    Analytics2.logEvent(activity,"Album更多","Rename");
                    // Renaming needs no song lookup, so the editor opens with the album directly.
                    Navigator.openAlbumEditor(activity,album);
                    return;
            }
        }
    }

    @Override
    public String getSectionName(int position) {
        // The section letter is the first character of the album title, and a null or empty list
        // yields an empty string.
        return albums == null || albums.size() == 0 ? "" : Character.toString(albums.get(position).title.charAt(0));
    }

    @Override
    protected List<? extends IndexedItem> getItems() {
        return albums;
    }

    /**
     * Keeps only songs whose albumId matches and maps each one to its id. The chain is handed
     * Schedulers.io(), and callers add AndroidSchedulers.mainThread() before passing result and
     * error handlers.
     */
    private a.b.u<long[]> querySongIds(long albumId) {
        return DataManager.getInstance().getSongsFiltered(s -> s.albumId == albumId)
                .e(ss -> j.a(ss).a((m<Song>) s -> s.id).a())
                .d(new long[0])
                .b(Schedulers.io());
    }

    /**
     * Same filter as querySongIds, but collects song paths for the add-to-playlist dialog.
     */
    private a.b.u<List<String>> querySongNames(long albumId) {
        // Each song in the album contributes its path, so an album of three songs yields three
        // strings for the playlist dialog.
        return DataManager.getInstance().getSongsFiltered(s -> s.albumId == albumId)
                .e(ss -> j.a(ss).a((com.a.a.a.e_2<Song, String>) s -> s.path).c())
                .d(Collections.emptyList())
                .b(Schedulers.io());
    }
}
