/*
 * Shows one playlist's songs under a collapsing header whose artwork comes from the first song.
 * The playlist arrives in the arguments built by newInstance and is read in onCreate;
 * onViewCreated then builds the header, toolbar and list, and subscribes to play-state and
 * playlist-update broadcasts. loadSongs fetches the songs, diffs them against the adapter's
 * current list and hands both to onSongsLoaded on the main thread, which then calls loadArtwork.
 * Every Rx subscription goes into one CompositeDisposable that onDestroyView clears. Only
 * NativeList playlists get drag reordering and the add-songs button; each drag is saved in the
 * background.
 */
package music.technostore.mp3player.fragments;

import a.b.Completable;
import a.b.u;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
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

import com.afollestad.appthemeengine.e_2;
import com.afollestad.materialdialogs.f;
import com.b.a.h.b.h;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import io.reactivex.disposables.CompositeDisposable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import music.technostore.mp3player.PlaybackController;
import music.technostore.mp3player.R;
import music.technostore.mp3player.activities.SetNewPlaylistActivity;
import music.technostore.mp3player.adapters.SongsListAdapter;
import music.technostore.mp3player.diffcallbacks.SongDiffCallback;
import music.technostore.mp3player.model.Playlist;
import music.technostore.mp3player.model.Song;
import music.technostore.mp3player.model.ThemeUtils;
import music.technostore.mp3player.provider.PlaylistProvider;
import music.technostore.mp3player.threading.BackgroundExecutor;
import music.technostore.mp3player.utils.Analytics2;
import music.technostore.mp3player.utils.BitmapUtils;
import music.technostore.mp3player.utils.DeviceUtils;
import music.technostore.mp3player.utils.PlayerBroadcasts;
import music.technostore.mp3player.utils.ThemeHelper;
import music.technostore.mp3player.utils.WrapLinearLayoutManager;
import music.technostore.mp3player.widgets.ReorderTouchHelper;

/**
 * 播放列表详情
 */
public class PlaylistDetailFragment extends BaseFragment3 {

    private SongsListAdapter songsAdapter; //列表adapter
    private RecyclerView recyclerView; //列表
    Toolbar toolbar;
    ImageView artImage; //背景图片
    ImageView smallArtImage;
    AppBarLayout appBar;
    /**
     * Holds every Rx subscription made here. onDestroyView uses clear() rather than dispose(), so
     * the composite still accepts new work if the view is created again.
     */
    private CompositeDisposable subscriptions = new CompositeDisposable();
    private AsyncTask loadTask = null;
    private AsyncTask artTask = null;
    private AsyncTask songsTask = null;
    private AsyncTask clearTask = null;
    private AsyncTask deleteTask = null;
    private AsyncTask moveTask = null;

    /**
     * Set only from the arguments in onCreate, and most methods dereference it. A fragment built
     * without newInstance therefore leaves it null.
     */
    Playlist playlist;

    /**
     * The transition name is stored only when transition is true, and onCreateView reads it only
     * under the same flag.
     */
    public static PlaylistDetailFragment newInstance(Playlist playlist,boolean transition,String transition_name) {
        PlaylistDetailFragment fragment = new PlaylistDetailFragment();
        Bundle b = new Bundle();
        b.putSerializable("Extra_Playlist", playlist);
        b.putBoolean("transition", transition);
        if (transition)
            b.putString("transition_name", transition_name);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the playlist field stays null.
        if(getArguments()!=null){
            this.playlist=(Playlist) getArguments().getSerializable("Extra_Playlist");
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playlist_detail, container, false);
        artImage = (ImageView) view.findViewById(R.id.playlist_art);
        smallArtImage = (ImageView) view.findViewById(R.id.playlist_small_art);

        collapsingToolbar = (CollapsingToolbarLayout) view.findViewById(R.id.collapsing_toolbar);

        appBar = (AppBarLayout) view.findViewById(R.id.app_bar);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_songs);
        recyclerView.setLayoutManager(new WrapLinearLayoutManager(getActivity()));
        // Zero add and move durations make rows inserted by a diff or moved by a drag settle at
        // once instead of animating.
        recyclerView.getItemAnimator().setAddDuration(0L);
        recyclerView.getItemAnimator().setMoveDuration(0L);

        // Gives the artwork the shared-element name passed by the caller, so the transition can
        // target this view.
        if (getArguments().getBoolean("transition"))
            artImage.setTransitionName(getArguments().getString("transition_name"));

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();


        // Logs one analytics event per start, chosen by playlist type. The NativeList case asks
        // PlaylistProvider whether this is the favourites list, and the chain is given
        // Schedulers.io for that work. Errors are only printed, and other types log nothing.
        subscriptions.add(Completable.a(() -> {
            switch (Playlist.PlaylistType.fromId(playlist.id)) {
                case LastAdded:
                    Analytics2.logEvent(getActivity(), "Last added详情页面");
                    break;
                case RecentlyPlayed:
                    Analytics2.logEvent(getActivity(), "Top trackers详情页面");
                    break;
                case TopTracks:
                    Analytics2.logEvent(getActivity(), "Recently played详情页面");
                    break;
                case NativeList:
                    if (PlaylistProvider.getFavouritePlaylistId(getActivity()) == playlist.id) {
                        Analytics2.logEvent(getActivity(), "My favourite详情页面");
                    } else {
                        Analytics2.logEvent(getActivity(), "Other playlist详情页面");
                    }
                    break;
                default:
                    break;
            }

        })
        .b(Schedulers.io())
        .a(AndroidSchedulers.mainThread())
        .a(() -> {}, e -> ThrowableExtension.printStackTrace(e)));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing first stops pending loads from reaching onSongsLoaded or loadArtwork after the
        // views are gone. The adapter is then detached and each task field is cancelled and
        // nulled.
        subscriptions.clear();
        recyclerView.setAdapter(null);
        DeviceUtils.cancelTask(loadTask);
        DeviceUtils.cancelTask(artTask);
        DeviceUtils.cancelTask(songsTask);
        DeviceUtils.cancelTask(clearTask);
        DeviceUtils.cancelTask(deleteTask);
        DeviceUtils.cancelTask(moveTask);

        loadTask = null;
        artTask = null;
        songsTask = null;
        clearTask = null;
        deleteTask = null;
        moveTask = null;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These run in onViewCreated because setupHeader needs getView(). setupSongsList creates
        // songsAdapter, which the play-state subscription below dereferences on every event.
        setupHeader();
        setupToolbar();
        setupSongsList();

        // Each play-state event redraws every row, from 0 to getItemCount(), so each row can
        // reflect the new state.
        subscriptions.add(PlayerBroadcasts.playStateSubject.g()
                .a(AndroidSchedulers.mainThread())
                .a(state -> songsAdapter.notifyItemRangeChanged(0,songsAdapter.getItemCount()), e -> ThrowableExtension.printStackTrace(e)));
        // The songs reload whenever a playlist is written (PlaylistFragment.notifyPlaylistUpdated);
        // writes within 300 ms of each other give one reload, whose diff starts from the rows shown.
        subscriptions.add(com.cantrowitz.rxbroadcast.f.b(getActivity(), new IntentFilter("action_update_playlist_action"))
                .b(300, TimeUnit.MILLISECONDS)
                .a(AndroidSchedulers.mainThread())
                .a(intent -> loadSongs(), e -> ThrowableExtension.printStackTrace(e)));

    }

    /**
     * Inflates the shuffle header without a parent and appends it to header_layout, tinting its
     * icons and text from the current theme key. Only NativeList playlists show the add-songs
     * button.
     */
    private void setupHeader() {
        Activity activity=getActivity();
        View headerView = LayoutInflater.from(activity).inflate(R.layout.header_shuffle_songs, null);
        ImageView shuffleImageView = (ImageView) headerView.findViewById(R.id.shuffle_image_view);
        shuffleImageView.setColorFilter(ThemeUtils.getIconColor(getActivity()), PorterDuff.Mode.SRC_IN);

        final String themeKey = ThemeHelper.getThemeKey(activity);
        final int titleColor = e_2.n(activity, themeKey);
        final int artistColor = e_2.p(activity, themeKey);
        final int accentColor = e_2.D(activity, themeKey);

        TextView count = (TextView) headerView.findViewById(R.id.tv_count);
        TextView title = (TextView) headerView.findViewById(R.id.tv_title);
        count.setTextColor(artistColor);
        title.setTextColor(titleColor);
        if (Playlist.PlaylistType.fromId(playlist.id) == Playlist.PlaylistType.NativeList) {
            ImageView addSongs = (ImageView) headerView.findViewById(R.id.iv_add_songs);
            addSongs.setVisibility(View.VISIBLE);
            addSongs.setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
            addSongs.setOnClickListener(v -> {
                // The click may arrive after the fragment is detached, so nothing starts then.
                if (!isAdded())
                    return;
                SetNewPlaylistActivity.start(activity, playlist, true);
            });
        }

        headerView.setOnClickListener(v -> {
            // Tapping anywhere on the header plays all song ids currently in the adapter, with the
            // call made on the background executor.
            if (!isAdded())return;
            subscriptions.add(BackgroundExecutor.execute(() ->
                            PlaybackController.playAll(getActivity(), songsAdapter.buildSongIds(), -1, -1L,
                                    DeviceUtils.SourceType.NA, true))
            );
        });

        ((LinearLayout) getView().findViewById(R.id.header_layout)).addView(headerView);
    }

    /**
     * The pair holds the new song list and the diff computed against the list the adapter held
     * before.
     */
    private void onSongsLoaded(Pair<List<Song>, android.support.v7.d.c_2.b_2> songsDiffPair) {
        /*
         * Called when all the songs of the playlist have been loaded.
         * Update the Adapter
         */

        if (!isAdded() || songsDiffPair == null || songsAdapter == null)
            return;

        // The adapter must hold the new list before the diff's notifications are dispatched, or
        // rows would bind against the old data.
        songsAdapter.setSongs(songsDiffPair.first);
        songsDiffPair.second.a(songsAdapter);

        // Load the artwork once the playlist has songs
        if (songsAdapter.getItemCount() > 0) {
            // Artwork is reloaded after every non-empty load because the first song may have
            // changed, and row 0 is redrawn. When a load returns no songs, the previous artwork
            // stays.
            loadArtwork();
            songsAdapter.notifyItemChanged(0);
        }

        // Scroll to top for recently played playlist
        if (Playlist.PlaylistType.fromId(playlist.id) == Playlist.PlaylistType.RecentlyPlayed) {
            // Keeps a recently played list at its top after each reload.
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * The toolbar becomes the action bar with its title hidden, since the collapsing toolbar shows
     * the name, and with an up arrow.
     */
    private void setupToolbar() {
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void setupSongsList() {
        // Only user playlists (NativeList) can be reordered; automatic lists get a read-only
        // adapter.
        final boolean isEditable = Playlist.PlaylistType.fromId(playlist.id) == Playlist.PlaylistType.NativeList;

        // The adapter starts empty, so the first diff in loadSongs reports every song as an
        // insertion.
        songsAdapter = new SongsListAdapter(getActivity(), new ArrayList<>(), null, true, false,
                isEditable);
        songsAdapter.setPlaylist(playlist);
        songsAdapter.setShowAlbumArt(false);

        recyclerView.setAdapter(songsAdapter);
        //可编辑
        if (isEditable) {
            ReorderTouchHelper mReorderTouchHelper = new ReorderTouchHelper();
            mReorderTouchHelper.setDragHandleId(R.id.reorder);
            mReorderTouchHelper
                    .setOnItemMovedListener((fromPosition, toPosition) -> {
                        // Negative or unchanged positions are ignored, so neither the adapter nor
                        // the stored order changes.
                        if (fromPosition < 0 || toPosition < 0)
                            return;
                        if (fromPosition == toPosition)
                            return;
                        Log.d("playlist", "onItemMoved " + fromPosition + " to " + toPosition);
                        // The adapter is updated first so the drag looks immediate. For example,
                        // dragging row 3 to 0 removes index 3 and inserts that song at index 0.
                        Song song = songsAdapter.getSong(fromPosition);
                        songsAdapter.removeSong(fromPosition);
                        songsAdapter.insertSong(toPosition, song);

                        songsAdapter.notifyItemMoved(fromPosition, toPosition);

                        // The new order is saved to the provider and mirrored in the playback
                        // queue off the main thread. When position 0 is involved the first song
                        // changes, so an update broadcast triggers loadSongs and, through it, new
                        // artwork.
                        subscriptions.add(BackgroundExecutor.execute(() -> {
                            PlaylistProvider.moveItem(playlist, fromPosition, toPosition);
                            PlaybackController.moveQueueItem(fromPosition, toPosition);
                            if (fromPosition == 0 || toPosition == 0)
                                PlaylistFragment.notifyPlaylistUpdated(hostActivity, playlist.id);
                        }));
                    });
            recyclerView.addItemDecoration(mReorderTouchHelper);
            recyclerView.addOnItemTouchListener(mReorderTouchHelper);
            recyclerView.addOnScrollListener(mReorderTouchHelper.getScrollListener());
        }
        loadSongs();
        // The favourites playlist is stored under one title string but shown under the
        // my_favourite string.
        if (playlist.name.equals(getString(R.string.my_favourite_title))) {
            collapsingToolbar.setTitle(getString(R.string.my_favourite));
        } else {
            collapsingToolbar.setTitle(playlist.name);
        }
        // The default art stays until loadArtwork supplies the first song's image.
        showDefaultArt();
    }

    private void showDefaultArt() {
        // Called from setup and from loadArtwork, so the guard covers late calls from the load
        // chain.
        if (!isAdded())
            return;
        artImage.setImageResource(R.drawable.ic_music_default_big);
        // The small art is cleared rather than given a placeholder.
        smallArtImage.setImageDrawable(null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this, the menu callbacks below are never invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_playlist_detail, menu);
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Favourites hides delete and shows clear with the display name. Other NativeList
        // playlists show delete and hide clear. Automatic lists hide delete and title clear with
        // the playlist name.
        try {
            if (Playlist.PlaylistType.fromId(playlist.id) == Playlist.PlaylistType.NativeList) {
                MenuItem deletePlaylist = menu.findItem(R.id.action_delete_playlist);
                if (playlist.name.equals(getString(R.string.my_favourite_title))) {
                    deletePlaylist.setVisible(false);
                    MenuItem clearPlaylist = menu.findItem(R.id.action_clear_auto_playlist);
                    clearPlaylist.setVisible(true);
                    clearPlaylist.setTitle(getString(R.string.clear_playlist, getString(R.string.my_favourite)));
                } else {
                    deletePlaylist.setVisible(true);
                    menu.findItem(R.id.action_clear_auto_playlist).setVisible(false);
                }
            } else {
                menu.findItem(R.id.action_delete_playlist).setVisible(false);
                MenuItem clear = menu.findItem(R.id.action_clear_auto_playlist);
                clear.setTitle(getString(R.string.clear_playlist, playlist.name));
            }

        } catch (Exception e) {
            // Any exception, such as a null item from findItem, is only printed, and the menu
            // keeps whatever was set before it.
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_clear_auto_playlist:
                // The fragment is popped inside clearPlaylist, so nothing else is needed here.
                clearPlaylist();
                return true;

            case R.id.action_delete_playlist:
                // Playlists other than favourites ask for confirmation first; favourites goes
                // straight to deletePlaylist.
                if (!getString(R.string.my_favourite_title).equals(playlist.name))
                    showDeleteDialog();
                else
                    deletePlaylist();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A transparent toolbar lets the collapsing artwork show behind it.
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        // A scrimColor of -1 is treated as unset, leaving the collapsing toolbar's scrim
        // unchanged.
        if (this.scrimColor!=-1&&getActivity()!=null) {
            collapsingToolbar.setContentScrimColor(this.scrimColor);
            ThemeHelper.getThemeKey(getActivity());

        }
    }

    private void deletePlaylist() {
        // The deletion is given Schedulers.io, and the fragment is popped only after it completes.
        // On error the exception is printed and the screen stays.
        subscriptions.add(Completable.a(() -> PlaylistProvider.deletePlaylist(playlist))
        .b(Schedulers.io())
        .a(AndroidSchedulers.mainThread())
        .a(() -> {
                    // Pop to PlaylistsFragment
                    getFragmentManager().popBackStack();
                }, e -> ThrowableExtension.printStackTrace(e)));
    }

    private void showDeleteDialog() {
        try {
            // The dialog message includes the playlist name. One button callback calls
            // deletePlaylist and the other dismisses the dialog, and any exception while building
            // it is only printed.
            new f.a_2(getActivity())
                    .a(R.string.delete_playlist_title)
                    .b(getString(R.string.delete_playlist_message, playlist.name))
                    .c(R.string.delete)
                    .d(R.string.dialog_cancel)
                    .a((dialog, action) -> deletePlaylist())
                    .b((dialog, action) -> dialog.dismiss())
                    .c();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void clearPlaylist() {
        // Each automatic list has its own clear call in DeviceUtils. Only the NativeList playlist
        // under the favourites title is cleared there, and any other type clears nothing.
        switch (Playlist.PlaylistType.fromId(playlist.id)) {
            case LastAdded:
                DeviceUtils.clearLastAdded(getActivity());
                break;

            case RecentlyPlayed:
                DeviceUtils.clearRecentlyPlayed(getActivity());
                break;

            case TopTracks:
                DeviceUtils.clearTopTracks(getActivity());
                break;

            case NativeList:
                // Clear Favorite playlist
                if (getString(R.string.my_favourite_title).equals(playlist.name)) {
                    // Not tied to this screen, which pops below: the clear outlives it.
                    Context context = getActivity().getApplicationContext();
                    BackgroundExecutor.execute(() -> PlaylistProvider.clearFavourites(context));
                }
                break;

            default:
                break;
        }
        // The update broadcast and the pop happen for every type, even when nothing was cleared.
        PlaylistFragment.notifyPlaylistUpdated(getActivity(), playlist.id);
        // Pop to PlaylistsFragment
        getFragmentManager().popBackStack();
    }

    private void applyBlurredBackground(Bitmap result) {
        // The bitmap is blurred on a new thread and the result is set on artImage on the main
        // thread. The 4 and 20 arguments are passed as they stand.
        subscriptions.add(u.b(() -> BitmapUtils.createBlurredDrawable(result, getActivity(), 4, 20))
                .b(Schedulers.newThread())
                .a(AndroidSchedulers.mainThread())
                .a(drawable -> artImage.setImageDrawable(drawable), e -> ThrowableExtension.printStackTrace(e)));
    }

    /**
     * Load all the songs in the playlist and compute the differences using
     * {@link android.support.v7.util.DiffUtil}.
     */
    private void loadSongs() {
        // The diff compares the fetched songs with the adapter's current list. Schedulers.single
        // runs that work on one shared thread, so diffs from overlapping reloads never run at the
        // same time.
        subscriptions.add(playlist.getSongs()
                .b(Schedulers.io())
                .a(Schedulers.single())
                .e(songs -> Pair.create(songs,
                        android.support.v7.d.c_2.a(new SongDiffCallback(songs, songsAdapter.getSongs()))))
                .a(AndroidSchedulers.mainThread())
                .a(songsDiffPair ->
                        onSongsLoaded(songsDiffPair), e -> ThrowableExtension.printStackTrace(e)));
    }

    /**
     * Load the artwork of the first song in the playlist.
     */
    private void loadArtwork() {
        // An empty playlist falls back to the default art instead of starting an image request.
        if (songsAdapter.getSongs().isEmpty()) {
            showDefaultArt();
            return;
        }
        // The image request is built from the first song with the application context. Its
        // callbacks check getActivity() before touching the views.
        com.b.a.g_2.b(getActivity().getApplicationContext())
                .a(songsAdapter.getSongs().get(0))
                .j().a(new h<Bitmap>()  {
                    @Override
                    public void a(Bitmap resource, com.b.a.h.a.c_2<? super Bitmap> glideAnimation) {
                        // The fragment may be detached by the time the image arrives, so the
                        // bitmap is then dropped.
                        if (getActivity() == null)
                            return;
                        // One bitmap feeds three uses: the blurred header background, the small
                        // art and applyPalette.
                        applyBlurredBackground(resource);
                        smallArtImage.setImageBitmap(resource);
                        applyPalette(resource);
                    }

                    @Override
                    public void a(Exception e, Drawable errorDrawable) {
                        // On failure only the superclass handling runs, so the default art set
                        // earlier stays.
                        super.a(e, errorDrawable);
                    }

                });
    }
}
