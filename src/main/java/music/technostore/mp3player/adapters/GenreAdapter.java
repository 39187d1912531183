/*
 * Binds a list of genres to album-style rows showing the genre name, a pluralised song count and
 * cover art. Each row also has an ad slot and a popup menu. Menu actions load the genre's songs,
 * drop excluded ones, and hand either song ids to PlaybackController or file paths to the playlist
 * dialog. As a SectionedAdapter, it supplies the genres as index items and each genre's first
 * letter as its section name. Theme colours are resolved once in the constructor and read by every
 * view holder when it is created.
 */
package music.technostore.mp3player.adapters;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.RecyclerView;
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

import com.a.a.j;
import com.afollestad.appthemeengine.e_2;
import com.b.a.g_2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import java.util.List;

import music.technostore.mp3player.PlaybackController;
import music.technostore.mp3player.R;
import music.technostore.mp3player.ads.AdManager2;
import music.technostore.mp3player.bottomsheet.PopupMenuHelper;
import music.technostore.mp3player.data.DataManager;
import music.technostore.mp3player.model.Genre;
import music.technostore.mp3player.model.Song;
import music.technostore.mp3player.model.ThemeUtils;
import music.technostore.mp3player.provider.MusicDatabase;
import music.technostore.mp3player.display.DisplayUtils;
import music.technostore.mp3player.utils.Analytics2;
import music.technostore.mp3player.utils.DeviceUtils;
import music.technostore.mp3player.utils.Navigator;
import music.technostore.mp3player.utils.PlayerBroadcasts;
import music.technostore.mp3player.utils.PlaylistBackup;
import music.technostore.mp3player.utils.ThemeHelper;
import music.technostore.mp3player.threading.BackgroundExecutor;
import music.technostore.mp3player.tagger.TaggerDialog;
import music.technostore.mp3player.widgets.IndexScrollable;
import music.technostore.mp3player.widgets.indexScroller.IndexedItem;

public class GenreAdapter extends SectionedAdapter<GenreAdapter.GenreViewHolder> implements IndexScrollable {
    /**
     * Column count from DisplayUtils, read once at construction; onBindViewHolder takes each
     * position modulo this value, so a zero count would make every bind throw ArithmeticException.
     */
    private final int columnCount;
    /**
     * May be null, which getItemCount reports as zero rows; setGenres swaps the reference without
     * notifying, so callers must refresh the adapter themselves.
     */
    private List<Genre> genres;
    private Activity activity;
    private Drawable placeholderDrawable;
    /**
     * Theme values are fixed when the adapter is built, and holders copy the colours in their
     * constructor, so a later theme change is not reflected by this adapter.
     */
    private String themeName;
    private int titleColor, artistColor;
    private int menuIconColor;

    public GenreAdapter(Activity context, List<Genre> genres) {
        this.genres = genres;
        this.activity = context;
        this.themeName = ThemeHelper.getThemeName(activity);
        // A single placeholder drawable for the current theme is created here and reused for every
        // row's art request.
        placeholderDrawable = AppCompatResources.getDrawable(activity, ThemeUtils.getPlaceholderRes(activity, themeName, false));
        this.titleColor = e_2.n(activity, themeName);
        this.artistColor = e_2.p(activity, themeName);
        this.menuIconColor = e_2.D(activity, themeName);

        columnCount = DisplayUtils.getColumnCount(context);
    }

    @Override
    public GenreAdapter.GenreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows reuse the album list layout; GenreViewHolder looks up the album title, artist, art,
        // footer, ad and popup views from it.
        View addItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_list, parent, false);
        return new GenreViewHolder(addItemView);
    }

    @Override
    public void onBindViewHolder(GenreAdapter.GenreViewHolder holder, final int position) {
        final Genre genre = genres.get(position);
        holder.titleView.setText(genre.name);
        holder.artistView.setText(DeviceUtils.formatQuantity(activity, R.plurals.Nsongs, genre.songCount));
        // Cover art is requested for the genre's coverSong, with the shared placeholder passed
        // twice in the chain, into the row's art view.
        g_2.a(activity)
                .a(genre.coverSong)
                .a()
                .a(placeholderDrawable)
                .b(placeholderDrawable)
                .d()
                .a(holder.artView);

        // Ads go only in the first cell of each row of columns, e.g. with 2 columns positions 0,
        // 2, 4, and only while queueSize equals 5, or 6 when playerTypeHandlingEnabled is set;
        // every other bind hides the slot so recycled holders drop old ads.
        if (position % columnCount == 0 && PlayerBroadcasts.queueSize == 5 + (PlayerBroadcasts.playerTypeHandlingEnabled?1:0)) {
            holder.showAd();
        } else {
            holder.hideAd();
        }

        // setTransitionName exists from API 21; the name includes the position so each row is
        // unique, and onClick passes the same string to Navigator for the shared-element
        // transition.
        if (DeviceUtils.hasLollipop())
            holder.artView.setTransitionName("transition_genre_art" + position);
    }

    @Override
    public int getItemCount() {
        return genres != null ? genres.size() : 0;
    }

    public void setGenres(List<Genre> genres) {
        this.genres = genres;
    }

    @Override
    public String getSectionName(int position) {
        // An empty or null list gives an empty name; otherwise the section is the first character
        // of the genre name, e.g. "Rock" gives "R".
        if (genres == null || genres.size() == 0) return "";
        return Character.toString(genres.get(position).name.charAt(0));
    }

    @Override protected List<? extends IndexedItem> getItems()
    {
        // Feeds SectionedAdapter.getSections; Genre must be an IndexedItem for this return to
        // compile.
        return genres;
    }

    public List<Genre> getGenres() {
        return genres;
    }

    /**
     * Fetches the genre's songs from MusicDatabase, removes excluded ones via DataManager, then
     * copies the ids in list order, e.g. 3 songs with 1 excluded give a 2-element array;
     * Schedulers.io() is passed to the chain and the result reaches the menu handlers through
     * their success callbacks.
     */
    private a.b.u<long[]> loadSongIds(int id) {
        return a.b.u.b(() -> {
            final List<Song> songs = MusicDatabase.getInstance()
                    .getSongsByGenre(activity, id);
            final List<Song> filteredSongs = DataManager.getInstance()
                    .filterExcluded(activity, songs);

            long[] ret = new long[filteredSongs.size()];
            for (int i = 0; i < filteredSongs.size(); i++) {
                ret[i] = filteredSongs.get(i).id;
            }
            return ret;
        }).b(Schedulers.io());
    }

    /**
     * Same query and exclusion filter as loadSongIds, but yields each song's path, because the
     * add-to-playlist dialog takes paths rather than ids.
     */
    private a.b.u<List<String>> loadSongNames(int id) {
        return a.b.u.b(() -> {
            List<Song> songs = MusicDatabase.getInstance().getSongsByGenre(activity, id);
            songs = DataManager.getInstance().filterExcluded(activity, songs);

            return j.a(songs)
                    .a((com.a.a.a.e_2<Song, String>) song -> song.path)
                    .c();
        }).b(Schedulers.io());
    }

    public class GenreViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        protected TextView titleView;
        protected TextView artistView;
        protected ImageView artView;
        private final ImageView popupButton;
        private PopupMenuHelper popupMenu;
        protected View footerView;
        private LinearLayout adLayout;

        /**
         * Colours and the popup listener are applied once per holder here, not per bind, because
         * they do not depend on which genre is shown.
         */
        public GenreViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.album_title);
            artistView = (TextView) itemView.findViewById(R.id.album_artist);
            artView = (ImageView) itemView.findViewById(R.id.album_art);
            footerView = itemView.findViewById(R.id.footer);
            // Ad container inside the row, toggled only by showAd and hideAd.
            adLayout = (LinearLayout) itemView.findViewById(R.id.ad_layout);

            itemView.setOnClickListener(this);
            popupButton = (ImageView) itemView.findViewById(R.id.popup_menu);
            popupButton.setColorFilter(menuIconColor, PorterDuff.Mode.SRC_ATOP);

            titleView.setTextColor(titleColor);
            artistView.setTextColor(artistColor);

            setupPopupMenu();
        }

        @Override
        public void onClick(final View v) {
            final int position = getAdapterPosition();
            // A negative adapter position means the holder is no longer bound to an item, so there
            // is no genre to open.
            if (position < 0) return;

            Navigator.showGenreFragment(activity, genres.get(position),
                    new Pair<View, String>(artView, "transition_genre_art" + getAdapterPosition()));
        }

        private void setupPopupMenu() {
            popupButton.setOnClickListener(view -> {
                Analytics2.logEvent(activity, "Geners更多", "点击");
                final int position = getAdapterPosition();
                if (position == -1)
                    return;

                // A non-null popupMenu means this row's menu is already open; onDismiss clears it,
                // so taps while the menu is showing are ignored.
                if (popupMenu != null)
                    return;

                final Genre sg = genres.get(position);

                popupMenu = new PopupMenuHelper.PopupMenuBuilder(activity, new PopupMenuHelper.MenuCallback() {
                    @Override public void onCreateMenu(MenuInflater menuInflater, Menu menu)
                    {
                        menuInflater.inflate(R.menu.popup_song, menu);
                        // Makes the tag edit entry visible so the menu can reach the TaggerDialog
                        // case.
                        menu.findItem(R.id.popup_edit_tag).setVisible(true);
                    }

                    @Override
                    public void onMenuItemClick(MenuItem menuItem) {
                        handleMenuItem(menuItem);
                    }

                    @Override
                    public void onDismiss() {
                        popupMenu = null;
                    }
                }).setTitle(sg.name).show();
            });
        }

        private void handleMenuItem(MenuItem menuItem) {
            // Position is read again when an item is picked because the list may have changed
            // while the menu was open.
            final int position = getAdapterPosition();

            if (position == -1)
                return;

            Genre sg = genres.get(position);

            switch (menuItem.getItemId()) {
                case R.id.popup_song_play: {
                    Analytics2.logEvent(activity, "Geners更多", "Play");
                    // Ids are loaded, then playAll runs on BackgroundExecutor starting at index 0
                    // of the genre's songs; load errors are only printed.
                    loadSongIds(sg.id)
                            .a(AndroidSchedulers.mainThread())
                            .a((songIds) -> BackgroundExecutor.execute(() -> {
                                PlaybackController.playAll(activity, songIds, 0, -1L, DeviceUtils.SourceType.NA, false);
                            }), (e) -> {
                                e.printStackTrace();
                            });
                } break;
                case R.id.popup_song_addto_queue: {
                    Analytics2.logEvent(activity, "Geners更多", "Add to queue");
                    // Unlike Play, the enqueue call runs directly in the success callback without
                    // a BackgroundExecutor hop.
                    loadSongIds(sg.id)
                            .a(AndroidSchedulers.mainThread())
                            .a((songIds) -> {
                                PlaybackController.enqueue(activity, songIds, -1L, DeviceUtils.SourceType.NA);
                            }, (e) -> {
                                e.printStackTrace();
                            });
                } break;
                case R.id.popup_song_play_next: {
                    Analytics2.logEvent(activity, "Geners更多", "PlayNext");
                    loadSongIds(sg.id)
                            .a(AndroidSchedulers.mainThread())
                            .a((songIds) -> {
                                PlaybackController.playNext(activity, songIds, -1L, DeviceUtils.SourceType.NA);
                            }, (e) -> {
                                e.printStackTrace();
                            });
                } break;
                case R.id.popup_song_addto_playlist: {
                    Analytics2.logEvent(activity, "Geners更多", "Add to playlist");
                    loadSongNames(sg.id)
                            .a(AndroidSchedulers.mainThread())
                            .a((songNames) -> {
                                // The cast requires the adapter's activity to be a
                                // FragmentActivity, as do the tag editor case below and the
                                // dialogs they open.
                                PlaylistBackup.showAddToPlaylistDialog((FragmentActivity) activity, songNames);
                            }, (e) -> {
                                e.printStackTrace();
                            });
                } break;
                case R.id.popup_edit_tag: {
                    Analytics2.logEvent(activity, "Geners更多", "Rename");
                    TaggerDialog.newInstance(sg)
                            .show(((FragmentActivity)activity).getSupportFragmentManager());
                } break;
            }
        }
        /**
         * Attaches an ad only when AdManager2 reports one ready; otherwise falls back to hideAd so
         * the slot stays collapsed.
         */
        public void showAd() {
            if(AdManager2.getInstance().isAdReady()) {
                if (!adLayout.isShown()) {
                    adLayout.setVisibility(View.VISIBLE);
                }
                AdManager2.getInstance().attachAd(activity, adLayout);
            } else {
                hideAd();
            }
        }

        /**
         * Collapses the slot and removes any attached views so a recycled holder starts without a
         * previous ad; the checks skip calls when nothing would change.
         */
        public void hideAd() {
            if(adLayout.getVisibility() != View.GONE)
                adLayout.setVisibility(View.GONE);

            if(adLayout.getChildCount() > 0)
                adLayout.removeAllViews();
        }
    }
}
