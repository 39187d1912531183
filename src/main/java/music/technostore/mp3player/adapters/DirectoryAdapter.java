/*
 * Shows the music folders in a RecyclerView, followed by three fixed footer rows that open the
 * hidden-folders page, the folders page and a library scan. Positions below the folder count are
 * folders and the rest are footers; the bind and click code both rely on that split. Folder rows
 * open the folder with a shared-element transition and may carry an ad slot. Their popup menu's
 * play, queue and playlist actions first collect the ids or paths of songs whose path lies inside
 * that folder. The ignore action stores the folder as a FolderEntry on the io scheduler, then
 * removes the row.
 */
package music.technostore.mp3player.adapters;

import android.app.Activity;
import android.graphics.PorterDuff;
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

import com.a.a.a.j;
import com.a.a.a.m;
import com.afollestad.appthemeengine.e_2;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import java.util.Collections;
import java.util.List;

import music.technostore.mp3player.PlaybackController;
import music.technostore.mp3player.R;
import music.technostore.mp3player.ads.AdManager2;
import music.technostore.mp3player.bottomsheet.PopupMenuHelper;
import music.technostore.mp3player.data.DataManager;
import music.technostore.mp3player.fragments.PlaylistFragment;
import music.technostore.mp3player.model.Folder;
import music.technostore.mp3player.model.FolderEntry;
import music.technostore.mp3player.model.Song;
import music.technostore.mp3player.model.ThemeUtils;
import music.technostore.mp3player.display.DisplayUtils;
import music.technostore.mp3player.provider.FolderProvider;
import music.technostore.mp3player.threading.BackgroundExecutor;
import music.technostore.mp3player.utils.Analytics2;
import music.technostore.mp3player.utils.DeviceUtils;
import music.technostore.mp3player.utils.FileExtensions;
import music.technostore.mp3player.utils.Navigator;
import music.technostore.mp3player.utils.PlayerBroadcasts;
import music.technostore.mp3player.utils.PlaylistBackup;
import music.technostore.mp3player.utils.ThemeHelper;
import music.technostore.mp3player.widgets.IndexScrollable;
import music.technostore.mp3player.widgets.indexScroller.IndexedItem;

public class DirectoryAdapter extends SectionedAdapter<RecyclerView.ViewHolder>
        implements IndexScrollable {

    /**
     * Every adInterval-th folder row is a candidate ad slot; the value is read once from
     * DisplayUtils.
     */
    private final int adInterval;
    private Activity activity;
    private List<Folder> directories;
    /**
     * Theme colors are resolved once in the constructor and applied when holders are created.
     */
    private int primaryTextColor, secondaryTextColor, iconColor;
    private String themeKey;

    public DirectoryAdapter(Activity activity, List<Folder> directories) {
        this.directories = directories;
        this.activity = activity;
        themeKey = ThemeHelper.getThemeKey(activity);
        primaryTextColor = e_2.n(activity, themeKey);
        secondaryTextColor = e_2.p(activity, themeKey);
        iconColor = e_2.D(activity, themeKey);
        adInterval = DisplayUtils.getAdInterval(activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types come from getItemViewType, which returns 0 for folders and 1 for footers. No other
        // type is produced, so the null return is not reached.
        switch (viewType) {
            case 0:
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_directory, parent, false);
                return new DirectoryViewHolder(view);
            case 1:
                View footerView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_bottom_button, parent, false);
                return new FooterViewHolder(footerView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DirectoryViewHolder) {
            // Folder rows are bound only for positions below directories.size(), so position
            // indexes the list directly.
            Folder folder = directories.get(position);
            DirectoryViewHolder directoryVH = (DirectoryViewHolder) holder;

            directoryVH.nameText.setText(folder.name);
            String songsText = DeviceUtils.getQuantityString(activity, R.plurals.Nsongs, folder.songCount);
            directoryVH.songCountText.setText(songsText);
            if (DeviceUtils.isLollipop()) {
                // The transition name includes the position and matches the name onClick passes to
                // showFolderFragment. This pairs the art image with the opened folder's view; it
                // is set only on Lollipop and later.
                directoryVH.artImage.setTransitionName("transition_directory_art" + position);
            }
            // An ad slot appears at positions 0, adInterval, 2*adInterval and so on, and only when
            // PlayerBroadcasts.queueSize equals 2, or 3 when playerTypeHandlingEnabled is set.
            // Every other row hides the slot, so a recycled holder does not keep an old ad.
            if (position % adInterval == 0 && PlayerBroadcasts.queueSize ==
                    (PlayerBroadcasts.playerTypeHandlingEnabled ? 1 : 0) + 2) {
                directoryVH.showAd();
            } else {
                directoryVH.hideAd();
            }
        } else {
            FooterViewHolder footerVH = (FooterViewHolder) holder;

            // Footers follow the folders: with 4 folders, positions 4, 5 and 6 are the
            // hidden-folders, folders and scan rows. A null list counts as 0 folders.
            int folderCount = directories != null ? directories.size() : 0;
            if (position == folderCount) {
                footerVH.nameText.setText(R.string.hidden_directory);
                footerVH.icon.setImageDrawable(AppCompatResources.getDrawable(activity,
                        R.drawable.ic_icon_hidden_folders));
                // Only the first footer shows the separator line. The others hide it explicitly
                // because holders are reused.
                footerVH.separatorLine.setVisibility(View.VISIBLE);
            } else if (position == folderCount + 1) {
                footerVH.nameText.setText(R.string.directories);
                footerVH.icon.setImageDrawable(AppCompatResources.getDrawable(activity,
                        R.drawable.ic_directory_search));
                footerVH.separatorLine.setVisibility(View.GONE);
            } else {
                footerVH.nameText.setText(R.string.scan_library);
                footerVH.separatorLine.setVisibility(View.GONE);
                footerVH.icon.setImageDrawable(AppCompatResources.getDrawable(activity,
                        R.drawable.ic_scan));
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the folders are footers, and so is every position when the list is null.
        return (directories != null && position < directories.size()) ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // The three footer rows are always present, even when there are no folders or the list is
        // null.
        return (directories != null ? directories.size() : 0) + 3;
    }

    @Override
    public String getSectionName(int position) {
        // An empty list or a footer position gives an empty section name; otherwise the index
        // letter is the folder name's first character.
        if (directories == null || position >= directories.size())
            return "";
        // The name must have at least one character for charAt(0).
        return Character.toString(directories.get(position).name.charAt(0));
    }

    /**
     * Only swaps the list. No notify call is made here, so the caller has to refresh the view.
     */
    public void setDirectories(List<Folder> directories) {
        this.directories = directories;
    }

    @Override
    protected List<? extends IndexedItem> getItems() {
        return directories;
    }

    /**
     * Ids of every song from DataManager whose path FileExtensions.isInFolder places under
     * folderPath, in the library's order. The lookup is given Schedulers.io, and each caller adds
     * the main-thread scheduler before using the result.
     */
    private a.b.u<long[]> loadSongIds(String folderPath) {
        return a.b.u.b(() -> com.a.a.j.a((List) DataManager.getInstance().getSongs().c(Collections.emptyList()))
                .a((j<Song>) song ->
                        FileExtensions.isInFolder(song.path, folderPath))
                .a((m<Song>) song ->
                        song.id)
                .a())
                .b(Schedulers.io());
    }

    /**
     * Uses the same folder filter as loadSongIds but yields the matching songs' paths, which the
     * add-to-playlist dialog takes.
     */
    private a.b.u<List<String>> loadSongPaths(String folderPath) {
        return a.b.u.b(() -> com.a.a.j.a((List<Song>) DataManager.getInstance().getSongs().c(Collections.emptyList()))
                .a((j<Song>) song ->
                        FileExtensions.isInFolder(song.path, folderPath))
                .a((com.a.a.a.e_2<Song, String>) song ->
                        song.path)
                .c())
                .b(Schedulers.io());
    }

    /**
     * Holder shared by the three footer rows. Its role is not stored; it is decided from the
     * position at bind and click time.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        final View separatorLine;
        final ImageView icon;
        final TextView nameText;
        final View directoryButton;

        FooterViewHolder(View view) {
            super(view);
            ((TextView) view.findViewById(R.id.name)).setTextColor(e_2.n(activity, themeKey));
            separatorLine = view.findViewById(R.id.seperate_line);
            icon = (ImageView) view.findViewById(R.id.icon);
            nameText = (TextView) view.findViewById(R.id.name);
            separatorLine.setBackgroundColor(view.getContext().getResources()
                    .getColor(ThemeUtils.isDarkTheme(view.getContext()) ?
                            R.color.seperate_dark : R.color.seperate_light));
            directoryButton = view.findViewById(R.id.directory_btn);
            // Only the directory_btn view is clickable, not the whole row.
            directoryButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Uses the same position split as the footer branch of onBindViewHolder, so a row's
            // label and its action stay matched.
            int pos = getAdapterPosition();
            int folderCount = directories != null ? directories.size() : 0;
            if (pos == folderCount) {
                Navigator.showSecondaryPage(activity);
            } else if (pos == folderCount + 1) {
                Navigator.showDefaultPage(activity);
            } else {
                Navigator.openScan(activity);
            }
        }
    }

    public class DirectoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView nameText;
        protected TextView songCountText;
        protected ImageView artImage;
        private LinearLayout adLayout;
        private final ImageView popupButton;
        protected View footer;
        private PopupMenuHelper popupMenu;

        public DirectoryViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.directory_name);
            songCountText = (TextView) view.findViewById(R.id.directory_song_count);
            artImage = (ImageView) view.findViewById(R.id.directoryImage);
            adLayout = (LinearLayout) view.findViewById(R.id.ad_layout);
            footer = view.findViewById(R.id.footer);
            view.setOnClickListener(this);
            nameText.setTextColor(primaryTextColor);
            songCountText.setTextColor(secondaryTextColor);
            popupButton = (ImageView) itemView.findViewById(R.id.popup_menu);
            popupButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
            setupPopupMenu();
        }

        @Override
        public void onClick(View view) {
            // -1 is RecyclerView.NO_POSITION, which cannot index directories.
            if (getAdapterPosition() == -1) {
                return;
            }

            // Pairs the art image with the same position-based transition name that was set at
            // bind time.
            Navigator.showFolderFragment(activity,
                    directories.get(getAdapterPosition()),
                    new Pair<View, String>(artImage, "transition_directory_art" + getAdapterPosition()));
        }

        private void setupPopupMenu() {
            popupButton.setOnClickListener(view -> {
                int position = getAdapterPosition();
                // Skips when the row has no position or a menu from this holder is still open;
                // onDismiss resets popupMenu.
                if (position == -1 || popupMenu != null) return;
                Folder folder = directories.get(position);
                    popupMenu = new PopupMenuHelper.PopupMenuBuilder(activity,
                            new PopupMenuHelper.MenuCallback() {
                                @Override
                                public void onCreateMenu(MenuInflater inflater, Menu menu) {
                                    // Reuses the song popup menu and additionally shows the ignore
                                    // item.
                                    inflater.inflate(R.menu.popup_song, menu);
                                    menu.findItem(R.id.popup_ignore).setVisible(true);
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
                            .setTitle(folder.name)
                            .show();
            });
        }

        private void onPopupItemSelected(MenuItem item) {
            // The folder is looked up at this point from the current position, not when the menu
            // opened.
            int pos = getAdapterPosition();
            if (pos == -1) {
                return;
            }
            final Folder folder = directories.get(pos);
            switch (item.getItemId()) {
                case R.id.popup_song_play: {
                    Analytics2.logEvent(activity, "Folder更多", "Play");
                    // The ids are gathered on the io scheduler and consumed on the main thread.
                    // playAll then runs on BackgroundExecutor, starting at index 0. Failures are
                    // only printed.
                    loadSongIds(folder.path)
                            .a(AndroidSchedulers.mainThread())
                            .a(songIds ->
                                            BackgroundExecutor.execute(() ->
                                                    PlaybackController.playAll(activity, songIds, 0, -1L, DeviceUtils.SourceType.NA, false)),
                                    e -> ThrowableExtension.printStackTrace(e));
                } break;
                case R.id.popup_song_play_next: {
                    Analytics2.logEvent(activity, "Folder更多", "PlayNext");
                    // Uses the same lookup as play; the folder's songs are queued to play next
                    // instead.
                    loadSongIds(folder.path)
                            .a(AndroidSchedulers.mainThread())
                            .a(songIds ->
                                            PlaybackController.playNext(activity, songIds, -1L, DeviceUtils.SourceType.NA),
                                    e -> ThrowableExtension.printStackTrace(e));
                } break;
                case R.id.popup_song_addto_queue: {
                    Analytics2.logEvent(activity, "Folder更多", "Add to queue");
                    loadSongIds(folder.path)
                            .a(AndroidSchedulers.mainThread())
                            .a(songIds ->
                                            PlaybackController.addToQueue(activity, songIds, -1L, DeviceUtils.SourceType.NA),
                                    e -> ThrowableExtension.printStackTrace(e));
                } break;
                case R.id.popup_song_addto_playlist: {
                    Analytics2.logEvent(activity, "Folder更多", "Add to playlist");
                    // Uses paths instead of ids, because the playlist dialog takes paths.
                    loadSongPaths(folder.path)
                            .a(AndroidSchedulers.mainThread())
                            .a(
                                    songPaths ->
                                            PlaylistBackup.showAddToPlaylistDialog((FragmentActivity) activity, songPaths),
                                    e -> ThrowableExtension.printStackTrace(e));
                } break;
                case R.id.popup_ignore: {
                    Analytics2.logEvent(activity, "Folder更多", "Ignore");
                    // The FolderEntry insert runs on the io scheduler. The list update runs on the
                    // main thread only after the insert completes.
                    a.b.b_2.a(() -> {
                        FolderEntry ignoreFolder = new FolderEntry(folder.path, 1);
                        FolderProvider.getInstance().insert(activity, ignoreFolder);
                    })
                            .b(Schedulers.io())
                            .a(AndroidSchedulers.mainThread())
                            .a(() -> {
                                // Playlist views are told to refresh before the row is dropped.
                                PlaylistFragment.notifyPlaylistUpdated(activity, -1L);
                                // Removes the folder object, then notifies the position that was
                                // read when the menu item was picked.
                                directories.remove(folder);
                                notifyItemRemoved(pos);
                            }, e -> ThrowableExtension.printStackTrace(e));
                } break;
            }
        }

        public void showAd() {
            // The slot is shown only once AdManager2 reports a loaded ad; otherwise it is hidden
            // and emptied.
            if (AdManager2.getInstance().isAdLoaded()) {
                if (!adLayout.isShown()){
                    adLayout.setVisibility(View.VISIBLE);
                }
                AdManager2.getInstance().showAd(activity, adLayout);
            } else {
                hideAd();
            }
        }

        public void hideAd() {
            // The checks skip redundant changes. Removing the children drops any ad view left from
            // an earlier bind of this reused holder.
            if (adLayout.getVisibility() != View.GONE) {
                adLayout.setVisibility(View.GONE);
            }
            if (adLayout.getChildCount() > 0) {
                adLayout.removeAllViews();
            }
        }
    }
}
