/*
 * Shows the playlist screen: a header with a count, an add button and a menu for backup, restore
 * and management, followed by the playlists built in loadPlaylists. loadPlaylists reads the stored
 * playlists, prepends built-in entries, fills in counts and artwork, reorders the favourites, then
 * hands the new list and a diff against the adapter's current list to the adapter. Reloads come
 * from onRefresh, from the local "action_update_playlist_action" broadcast sent by
 * notifyPlaylistUpdated, from a restore that returns a positive count, and from activity results
 * 111 or 120. Every subscription goes into one CompositeDisposable that onDestroyView clears along
 * with the view bindings.
 */
package music.technostore.mp3player.fragments;

import a.b.u;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.appthemeengine.e_2;
import com.cantrowitz.rxbroadcast.f;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import music.technostore.mp3player.R;
import music.technostore.mp3player.activities.BaseActivity;
import music.technostore.mp3player.adapters.PlaylistAdapter;
import music.technostore.mp3player.ads.AdPlacement;
import music.technostore.mp3player.storage.BackupStorage;
import music.technostore.mp3player.bottomsheet.BottomSheetMenu;
import music.technostore.mp3player.dialogs.CreatePlaylistDialog;
import music.technostore.mp3player.diffcallbacks.BaseItemDiffCallback;
import music.technostore.mp3player.listeners.FragmentVisibilityListener;
import music.technostore.mp3player.model.Playlist;
import music.technostore.mp3player.model.Song;
import music.technostore.mp3player.provider.PlaylistProvider;
import music.technostore.mp3player.utils.AppPreferences;
import music.technostore.mp3player.utils.Analytics2;
import music.technostore.mp3player.utils.DeviceUtils;
import music.technostore.mp3player.utils.Logger;
import music.technostore.mp3player.utils.Navigator;
import music.technostore.mp3player.utils.PlayerBroadcasts;
import music.technostore.mp3player.utils.PlaylistBackup;
import music.technostore.mp3player.utils.ThemeHelper;
import music.technostore.mp3player.utils.WrapLinearLayoutManager;
import music.technostore.mp3player.youtube.database.ComponentRegistry;
import music.technostore.mp3player.youtube.helper.ThumbnailUrls;
import music.technostore.mp3player.youtube.model.VideoItem;

public class PlaylistFragment extends BaseFragment implements FragmentVisibilityListener {

    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;

    /**
     * Inflated in setupHeader and passed to the adapter as its header. loadPlaylists later writes
     * the playlist count into its tv_count.
     */
    View headerView;

    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    private Unbinder unbinder;
    private PlaylistAdapter adapter;
    private AppPreferences prefs;
    private boolean prefEnabled;
    private LinearLayoutManager layoutManager;
    private AsyncTask loadTask = null;
    /**
     * clear() in onDestroyView disposes every subscription but leaves the container usable, so a
     * recreated view can add new ones.
     */
    private CompositeDisposable subscriptions = new CompositeDisposable();

    /**
     * Static so any component can ask this screen to reload. The id is sent as "playlist_id", but
     * the receivers here reload the full list for any id, including the -1 default.
     */
    public static void notifyPlaylistUpdated(Context context, long playlistId) {
        Intent intent = new Intent("action_update_playlist_action");
        intent.putExtra("playlist_id", playlistId);
        android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onRefresh() {
        loadPlaylists();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = AppPreferences.getInstance(getActivity());
        prefEnabled = prefs.isShowAutoPlaylist();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Logs a page-view event each time the fragment becomes visible to the user.
        if (getUserVisibleHint()) {
            Analytics2.logEvent(getActivity(), "Playlist页面");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_playlist, container, false);
        unbinder = ButterKnife.bind(this, view);

        com.afollestad.appthemeengine.c.b_2.a(progressBar, e_2.j(getActivity(), ThemeHelper.getATEKey(getActivity())), false);

        // The order matters: setupAdapter hands headerView to the adapter, so the header must be
        // inflated first, and loadPlaylists needs the adapter.
        setupHeader();
        setupAdapter();
        loadPlaylists();

        ((BaseActivity) getActivity()).addListener(PlaylistFragment.this);

        // listen for update playlist broadcasts
        IntentFilter filter = new IntentFilter("action_update_playlist_action");
        // Reloads when notifyPlaylistUpdated posts its broadcast. Under the LATEST backpressure
        // strategy, only the newest pending intent is kept while the consumer is busy. Adding to
        // subscriptions ties the receiver to the view's lifetime.
        subscriptions.add(f.b(getActivity(), filter)
                .a(io.reactivex.BackpressureStrategy.LATEST)
                .b(1000, TimeUnit.MILLISECONDS)
                .a(AndroidSchedulers.mainThread())
                .a(
                        intent -> {
                            String action = intent.getAction();
                            switch (action) {
                                case "action_update_playlist_action":
                                    // -1 is the default when the extra is missing. Either way the
                                    // whole list is reloaded.
                                    long playlistId = intent.getLongExtra("playlist_id", -1);
                                    if (playlistId < 0)
                                        loadPlaylists();
                                    else
                                        loadPlaylists();
                                    break;
                            }
                        },
                        e -> Logger.e("Playlist", "PlayerPresenter: Error sending broadcast", e)
                )
        );

        // Listens for ad placements. Only HOME_BANNER is handled, and only by redrawing adapter
        // position 0 when the checks below pass.
        subscriptions.add(
                PlayerBroadcasts.dataSubject.a(AndroidSchedulers.mainThread())
                        .a(
                                placement -> {
                                    if (placement == AdPlacement.HOME_BANNER) {
                                        // Continues only when queueSize equals the expected value:
                                        // 2 when playerTypeHandlingEnabled is true, 1 when it is
                                        // false. Any other size returns without redrawing.
                                        if (PlayerBroadcasts.queueSize != (PlayerBroadcasts.playerTypeHandlingEnabled ? 1 : 0) + 1) {
                                            return;
                                        }
                                        // An empty adapter has no position 0 to redraw.
                                        if (adapter.getItemCount() <= 0) {
                                            return;
                                        }
                                        adapter.notifyItemChanged(0);
                                    }
                                },
                                e -> ThrowableExtension.printStackTrace(e)
                        )
        );

        return view;
    }

    /**
     * Inflates the header without a parent and colours its icons and texts from the current theme
     * key. The add icon opens the create dialog, and the more icon opens the backup, restore and
     * manage menu.
     */
    private void setupHeader() {
        Context context = getActivity();

        headerView = LayoutInflater.from(context).inflate(R.layout.header_add_playlist, null);

        String theme = ThemeHelper.getATEKey(context);
        int iconColor = e_2.D(context, theme);
        int primaryTextColor = e_2.n(context, theme);
        int secondaryTextColor = e_2.p(context, theme);

        ImageView addIv = (ImageView) headerView.findViewById(R.id.iv_add_play_list);
        ImageView moreIv = (ImageView) headerView.findViewById(R.id.playlist_more);
        TextView tvCount = (TextView)headerView.findViewById(R.id.tv_count);
        TextView tvTitle = (TextView)headerView.findViewById(R.id.tv_title);
        tvCount.setTextColor(secondaryTextColor);
        tvTitle.setTextColor(primaryTextColor);

        addIv.setColorFilter(iconColor);
        addIv.setOnClickListener(v -> {
            // Clicks can arrive after the fragment is detached; without this check the dialog code
            // would run with no activity.
            if (!isAdded())
                return;

            showCreatePlaylistDialog();
        });

        moreIv.setColorFilter(iconColor);
        moreIv.setOnClickListener(v -> {
            if (!isAdded())
                return;

            // The first tap on the menu clears the one-time new-feature flag, both in preferences
            // and on screen, so the badge stays hidden from then on.
            if (AppPreferences.getInstance(context).isPlaylistBackupNew()) {
                AppPreferences.getInstance(context).setPlaylistBackupNew(false);
                ImageView imageView = (ImageView) headerView.findViewById(R.id.new_feature_flag);
                imageView.setVisibility(View.GONE);
            }
            showPopupMenu(v);
        });

        ImageView newFeatureFlag = (ImageView) headerView.findViewById(R.id.new_feature_flag);
        // Badge visibility follows the stored flag when the header is inflated.
        if (AppPreferences.getInstance(context).isPlaylistBackupNew()) {
            newFeatureFlag.setVisibility(View.VISIBLE);
        } else {
            newFeatureFlag.setVisibility(View.GONE);
        }
    }

    /**
     * Anchors the menu to the tapped icon. The listener returns false for every item, after
     * running the matching action.
     */
    private void showPopupMenu(View view) {
        PopupMenu popup = new PopupMenu(getActivity(), view);

        // Inflating the Popup using xml file
        popup.inflate(R.menu.menu_playlist);

        // registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()){
                case R.id.backup_playlist:
                    showBackupDialog();
                    break;
                case R.id.restore_playlist:
                    showRestoreSheet();
                    break;
                case R.id.manage_playlist:
                    Navigator.openPlaylistManage(getActivity());
                    break;
            }
            return false;
        });

        popup.show();
    }

    /**
     * Checks whether either backup source has a recorded time, reading backup files if needed;
     * this check is given Schedulers.io(). On the main thread it then shows either a no-backup
     * snackbar or a bottom sheet offering manual or automatic restore.
     */
    private void showRestoreSheet() {

        subscriptions.add(
                u.b(() -> {
                    Context context = getActivity();
                    AppPreferences appPreferences = AppPreferences.getInstance(context);
                    long lastUserBackupPlaylist = appPreferences.getLastUserBackupPlaylist();
                    long lastAutoBackupPlaylist = appPreferences.getLastAutoBackupPlaylist();
                    // A stored time of 0 means none is recorded yet. readBackupInfo is run on the
                    // user backup file, and the preference is then read again, because that call
                    // is expected to fill it in.
                    if (lastUserBackupPlaylist==0) {
                        PlaylistBackup.readBackupInfo(context, new File(BackupStorage.getUserBackupPath(context)), false);
                        lastUserBackupPlaylist = appPreferences.getLastUserBackupPlaylist();
                    }
                    if (lastAutoBackupPlaylist==0) {
                        PlaylistBackup.readBackupInfo(context, new File(BackupStorage.getAutoBackupPath(context)), true);
                        lastAutoBackupPlaylist = appPreferences.getLastAutoBackupPlaylist();
                    }

                    // Gives false only when both times are still 0 after the reads. A non-zero
                    // time from either source, for example user 0 and auto non-zero, opens the
                    // sheet.
                    if (lastUserBackupPlaylist==0 && lastAutoBackupPlaylist==0) {
                        return false;
                    } else {
                        return true;
                    }
                }).b(Schedulers.io()).a(AndroidSchedulers.mainThread()).a(
                        exist -> {
                            if (!exist) {
                                showNoBackupMessage();
                            } else {
                                BottomSheetMenu.MenuListener restoreListener = new BottomSheetMenu.MenuListener() {
                                    @Override
                                    public void onManualRestore() {
                                        // Manual restore passes false and automatic passes true,
                                        // matching the forAutoBackup flag of restoreFromBackup.
                                        PlaylistFragment.this.restoreFromBackup(false);
                                    }
                                    @Override
                                    public void onAutoRestore() {
                                        PlaylistFragment.this.restoreFromBackup(true);
                                    }
                                    @Override
                                    public void onDismiss() {

                                    }
                                };
                                new BottomSheetMenu.Builder(getActivity(), restoreListener)
                                        .setTitle(getString(R.string.restore_sheet_title))
                                        .show();
                            }
                        },
                        e -> {
                            ThrowableExtension.printStackTrace(e);
                        }
                )
        );
    }

    private void showNoBackupMessage() {
        try {
            // Wrapped in try/catch because the activity or the toast_position anchor may be
            // missing when the result arrives; any failure is only printed.
            Snackbar.make(getActivity().findViewById(R.id.toast_position)
                    , R.string.no_backup
                    , Snackbar.LENGTH_SHORT).show();
        } catch (Throwable t) {
            ThrowableExtension.printStackTrace(t);
        }
    }

    /**
     * A last backup time of 0 means no manual backup has been made yet, so the backup starts at
     * once. Otherwise a dialog first shows the previous backup date.
     */
    private void showBackupDialog() {
        long lastBackupTime = AppPreferences.getInstance(getActivity()).getLastUserBackupPlaylist();
        if (lastBackupTime==0) {
            //直接备份
            Analytics2.logEvent(getActivity(), "BackupPlaylist", "手动备份/开始");
            performBackup();
        } else {
            Calendar date = Calendar.getInstance();
            date.setTimeInMillis(lastBackupTime);

            // Shows a month abbreviation, the day and a four-digit year, using the configuration
            // locale of the context field.
            String mDateFormat = "MMM d, yyyy";
            SimpleDateFormat mDateFormater = new SimpleDateFormat(mDateFormat, context.getResources().getConfiguration().locale);
            String lastSession = mDateFormater.format(date.getTime());

            try {
                new com.afollestad.materialdialogs.f.a_2(getActivity())
                        .a(R.string.backup_title)
                        .b(getString(R.string.last_backup,lastSession))
                        .c(R.string.backup)
                        .d(R.string.dialog_cancel)
                        .a((dialog, which) -> {
                            // The dialog callback repeats the immediate path: it logs the start
                            // event, then runs performBackup.
                            Analytics2.logEvent(getActivity(), "BackupPlaylist", "手动备份/开始");
                            performBackup();
                        })
                        .c();
            } catch (Throwable t) {
                ThrowableExtension.printStackTrace(t);
            }
        }
    }

    /**
     * Restores the chosen backup. A count above 0 reloads the list, and the success toast shows
     * for any count, 0 included. Both outcomes log an event that names the source.
     */
    private void restoreFromBackup(boolean forAutoBackup) {
        //执行备份恢复
        subscriptions.add(PlaylistBackup.restoreBackup(context, forAutoBackup)
                .b(Schedulers.io())
                .a(AndroidSchedulers.mainThread())
                .a(
                        (i) -> {
                            if (i > 0) {
                                loadPlaylists();
                            }
                            CustomToast.makeText(context, getString(R.string.restore_playlist_success), Toast.LENGTH_SHORT).show2();
                            Analytics2.logEvent(getActivity(), "RestorePlaylist", (forAutoBackup?"自动备份":"手动备份")+"恢复成功");
                        },
                        (e) -> {
                            try {
                                // A failure shows a long snackbar inside try/catch, since the
                                // activity or anchor view may be gone by then.
                                Snackbar.make(getActivity().findViewById(R.id.toast_position)
                                        , getString(R.string.restore_playlist_fail)
                                        , Snackbar.LENGTH_LONG).show();
                            } catch (Throwable t) {
                                ThrowableExtension.printStackTrace(t);
                            }

                            Analytics2.logEvent(getActivity(), "RestorePlaylist", (forAutoBackup?"自动备份":"手动备份")+"恢复失败");
                            ThrowableExtension.printStackTrace(e);
                        }
                )
        );
    }

    private void performBackup() {
        // Backs up whatever list the adapter holds at call time, so the backup reflects the last
        // completed loadPlaylists.
        subscriptions.add(PlaylistBackup.createBackup((Context) getActivity(), adapter.getPlaylists())
                .b(Schedulers.io())
                .a(AndroidSchedulers.mainThread())
                .a(
                        (i) -> {
                            CustomToast.makeText(context, getString(R.string.backup_playlist_success), Toast.LENGTH_SHORT).show2();
                            Analytics2.logEvent(getActivity(), "BackupPlaylist", "手动备份/备份成功");
                        },
                        (e) -> {
                            // Returns early when detached, because getString below needs an
                            // attached fragment.
                            if (!isAdded()) {
                                return;
                            }

                            Analytics2.logEvent(getActivity(), "BackupPlaylist", "手动备份/备份失败");
                            try {
                                CustomToast.makeText(context, getString(R.string.backup_playlist_fail), Toast.LENGTH_SHORT).show2();
                                // After the failure toast, deletes any file at the user backup
                                // path and moves the file at the temp backup path there.
                                File oldBackupFile = new File(BackupStorage.getUserBackupPath(context));
                                File tmpBackupFile = new File(BackupStorage.getTempBackupPath(context));
                                if (oldBackupFile.exists()) {
                                    BackupStorage.deleteFile(oldBackupFile);
                                }
                                tmpBackupFile.renameTo(oldBackupFile);
                            } catch (Throwable t) {
                                ThrowableExtension.printStackTrace(t);
                            }

                            ThrowableExtension.printStackTrace(e);
                        }
                )
        );
    }

    /**
     * Opens the create dialog with no songs, so a successful create leads to
     * SetNewPlaylistActivity instead of adding songs.
     */
    public void showCreatePlaylistDialog() {
        Analytics2.logEvent(getActivity(), "Playlist创建", "点击创建入口");
        CreatePlaylistDialog createPlaylistDialog = CreatePlaylistDialog.newInstance();
        createPlaylistDialog.show(getActivity().getSupportFragmentManager(), "CREATE_PLAYLIST");
    }

    private void setupAdapter() {
        setupLayoutManager();
        // Starts from an empty list. The first loadPlaylists fills it through the diff path, like
        // later reloads.
        adapter = new PlaylistAdapter(getActivity(), new ArrayList<>(), headerView);
        recyclerView.setAdapter(adapter);
    }

    private void setupLayoutManager() {
        layoutManager = new WrapLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Picks the "dark_theme" or "light_theme" key from the dark_theme preference (false by
        // default, so light) and passes it to the theme engine for this fragment.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (prefs.getBoolean("dark_theme", false)) {
            com.afollestad.appthemeengine.a_2.a(this, "dark_theme");
        } else {
            com.afollestad.appthemeengine.a_2.a(this, "light_theme");
        }

        // listen for update playlist broadcasts
        IntentFilter filter = new IntentFilter("action_update_playlist_action");
        subscriptions.add(f.b(getActivity(), filter)
                .a(io.reactivex.BackpressureStrategy.LATEST)
                .b(1000, TimeUnit.MILLISECONDS)
                .a(AndroidSchedulers.mainThread())
                .a(
                        intent -> {
                            String action = intent.getAction();
                            switch (action) {
                                case "action_update_playlist_action":
                                    long playlistId = intent.getLongExtra("playlist_id", -1);
                                    if (playlistId < 0)
                                        loadPlaylists();
                                    else
                                        loadPlaylists();
                                    break;
                            }
                        },
                        e -> Logger.e("Playlist", "PlayerPresenter: Error sending broadcast", e)
                )
        );
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The adapter is detached and subscriptions are disposed before unbind, because unbind
        // nulls recyclerView and progressBar and no callback should reach them afterwards.
        recyclerView.setAdapter(null);
        subscriptions.clear();
        unbinder.unbind();
        ((BaseActivity) getActivity()).removeListener(this);

        DeviceUtils.cancelTask(loadTask);
        loadTask = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public void onContentShown() {

    }

    @Override
    public void onContentHidden() {

    }

    @Override
    public void onSelectionChanged() {

    }

    public void loadPlaylists() {
        // Returns when not attached, since the transform below calls getString several times.
        if (!isAdded()) {
            return;
        }

        // The first transform is given Schedulers.io() and edits the fetched list in place. The
        // diff against the adapter's current list is built with Schedulers.single(), and the
        // result is applied with the main thread.
        subscriptions.add(PlaylistProvider.getPlaylists().e(
                    (playlists) -> {
                        // Runs before the built-in entries are added, so it sees only stored
                        // playlists.
                        PlaylistProvider.preparePlaylists(playlists);
                        // Each add at index 0 pushes the earlier ones down, so these three end up
                        // in the order LastAdded, RecentlyPlayed, TopTracks, ahead of the stored
                        // playlists.
                        playlists.add(0, new Playlist(Playlist.PlaylistType.TopTracks.value, getString(R.string.playlist_top_tracks), 0));
                        playlists.add(0, new Playlist(Playlist.PlaylistType.RecentlyPlayed.value, getString(R.string.playlist_recently_played), 0));
                        playlists.add(0, new Playlist(Playlist.PlaylistType.LastAdded.value, getString(R.string.playlist_last_added), 0));

                        Playlist favouritePlaylist = null;
                        Playlist favouriteOnlinePlaylist = null;
                        // Favourites are recognised by matching these localized titles against
                        // playlist names, not by id.
                        String FAVOURITE_TITLE = getString(R.string.my_favourite_title);
                        String FAVOURITE_ONLINE_TITLE = getString(R.string.my_favourite_online_title);

                        for (Playlist playlist : playlists) {
                            if (FAVOURITE_TITLE.equals(playlist.name)) {
                                favouritePlaylist = playlist;
                            } else if (FAVOURITE_ONLINE_TITLE.equals(playlist.name)) {
                                favouriteOnlinePlaylist = playlist;
                            }

                            // source type 0 is a local playlist, anything else is online
                            if (playlist.type == 0) {
                                // For a local playlist, the count comes from its loaded songs and
                                // the first song becomes the artwork. An empty one gets count 0
                                // and subtitle "Unknown".
                                List<Song> songs = playlist.loadSongs().c(Collections.emptyList());
                                playlist.songCount = (songs.size());
                                if (songs.isEmpty()) {
                                    playlist.subtitle = ("Unknown");
                                } else {
                                    playlist.artSong = songs.get(0);
                                }
                            } else {
                                // For any other type, the first video id becomes a default
                                // thumbnail URL stored in subtitle; songCount is not set on this
                                // path.
                                List<String> firstResult = PlaylistProvider.getVideoIds(playlist).c(Collections.emptyList());
                                if (firstResult.isEmpty()) {
                                    playlist.subtitle = "Unknown";
                                } else {
                                    playlist.subtitle = ThumbnailUrls.getDefaultThumbnailUrl(firstResult.get(0));
                                }
                            }

                        }

                        // When enabled, a YouTube history entry built from getRecent(-1) goes to
                        // the top, and the online favourite is moved above it. When disabled, the
                        // online favourite is dropped from the list.
                        if (PlayerBroadcasts.playerTypeHandlingEnabled) {
                            Playlist youtubeHistoryPlaylist = new Playlist(
                                    Playlist.PlaylistType.YouTubeHistory.value
                                    , getString(R.string.youtube_history)
                                    , 0);

                            List<VideoItem> videoItems = ComponentRegistry.getInstance().getRecentDao().getRecent(-1);
                            youtubeHistoryPlaylist.songCount = (videoItems.size());
                            youtubeHistoryPlaylist.type = 1;
                            if (videoItems.isEmpty()) {
                                youtubeHistoryPlaylist.subtitle = ("Unknown");
                            } else {
                                youtubeHistoryPlaylist.subtitle = ThumbnailUrls.getDefaultThumbnailUrl(videoItems.get(0).getId());
                            }

                            playlists.add(0, youtubeHistoryPlaylist);

                            if (favouriteOnlinePlaylist != null) {
                                playlists.remove(favouriteOnlinePlaylist);
                                playlists.add(0, favouriteOnlinePlaylist);
                            }
                        } else if (favouriteOnlinePlaylist != null) {
                            playlists.remove(favouriteOnlinePlaylist);
                        }

                        // Moved last, so a local favourite, when present, always ends at index 0.
                        // For example, with the flag on the order is favourite, online favourite,
                        // history, LastAdded, RecentlyPlayed, TopTracks, then the rest.
                        if (favouritePlaylist != null) {
                            playlists.remove(favouritePlaylist);
                            playlists.add(0, favouritePlaylist);
                        }

                        // Returns the same list object that was modified in place.
                        return playlists;
                    })
                .b(Schedulers.io())
                .a(Schedulers.single())
                .e(
                    (playlists) -> Pair.create(playlists, android.support.v7.d.c_2.a(new BaseItemDiffCallback(playlists, adapter.getPlaylists())))
                )
                .a(AndroidSchedulers.mainThread())
                .a(
                    (pair) -> {
                        // The new list is stored before the result built from BaseItemDiffCallback
                        // is applied to the adapter.
                        adapter.setPlaylists(pair.first);
                        android.support.v7.d.c_2.b_2 result = pair.second;
                        result.a(adapter);

                        TextView tvCount = (TextView)headerView.findViewById(R.id.tv_count);
                        // The count includes the added entries. For example, 5 stored playlists
                        // plus the three built-ins show 8, or 9 with the history entry; dropping
                        // the online favourite takes one away.
                        tvCount.setText(String.valueOf(pair.first.size()));
                        // The progress bar is hidden only on success; an error leaves it showing.
                        progressBar.setVisibility(View.GONE);
                    },
                    e -> {
                        ThrowableExtension.printStackTrace(e);
                    }
                )
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes 111 or 120 with RESULT_OK trigger a reload; every other result is
        // ignored.
        if ((requestCode == 111 || requestCode == 120) && resultCode == Activity.RESULT_OK) {
            loadPlaylists();
        }
    }
}
