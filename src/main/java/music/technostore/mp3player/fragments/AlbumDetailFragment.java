/*
 * Shows one album: a collapsing header with its art, title, artist, song count and year, a shuffle
 * header row, and the album's songs in a RecyclerView that the options menu can re-sort.
 * newInstance packs the Album and an optional transition name into the arguments. onCreate reads
 * the album back and onCreateView finds the views. onViewCreated then tints the fab, calls
 * loadAlbumArt, binds the text and builds the adapter, and finally subscribes to play-state
 * broadcasts. Song loading, playback and the broadcast subscription all share one
 * CompositeDisposable that onDestroyView clears, and callbacks check isAdded() so results arriving
 * after detach are dropped.
 */
package music.technostore.mp3player.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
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
import com.b.a.g_2;
import com.b.a.h.b.h;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import java.util.Collections;
import java.util.Comparator;

import music.technostore.mp3player.PlaybackController;
import music.technostore.mp3player.R;
import music.technostore.mp3player.adapters.AlbumSongsAdapter;
import music.technostore.mp3player.data.DataManager;
import music.technostore.mp3player.model.Album;
import music.technostore.mp3player.model.Song;
import music.technostore.mp3player.model.ThemeUtils;
import music.technostore.mp3player.threading.BackgroundExecutor;
import music.technostore.mp3player.utils.Analytics;
import music.technostore.mp3player.utils.AppPreferences;
import music.technostore.mp3player.utils.DeviceUtils;
import music.technostore.mp3player.utils.FabUtils;
import music.technostore.mp3player.utils.Navigator;
import music.technostore.mp3player.utils.PlayerBroadcasts;
import music.technostore.mp3player.utils.ThemeHelper;

/**
 * Extends BaseFragment3, from which collapsingToolbar, themeColor and onArtworkLoaded are
 * inherited, since this class uses them without declaring them.
 */
public class AlbumDetailFragment extends BaseFragment3 {

    /**
     * Holds the song-load, fab-playback and play-state subscriptions. It is cleared rather than
     * disposed in onDestroyView, so it can still accept new subscriptions if the view is created
     * again.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    ImageView albumArt;
    ImageView artistArt;
    TextView albumTitle;
    TextView albumDetails;
    RecyclerView recyclerView;
    AlbumSongsAdapter adapter;
    Toolbar toolbar;
    /**
     * Set from the "album" argument in onCreate, and every view-setup method below reads its
     * fields, so the fragment is meant to be created through newInstance.
     */
    Album album;
    AppBarLayout appBar;
    FloatingActionButton fab;

    private Context context;
    private AppPreferences prefs;
    private LinearLayoutManager layoutManager;
    /**
     * Captured just before a reload's notifyDataSetChanged and restored right after it, so
     * re-sorting from the menu keeps the list near where the user was.
     */
    private int firstVisiblePosition;

    /**
     * The transition name is stored only when transition is true; onCreateView reads it back under
     * the same flag.
     */
    public static AlbumDetailFragment newInstance(Album album, boolean transition, String transitionName){
        AlbumDetailFragment fragment = new AlbumDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("album", album);
        arguments.putBoolean("transition", transition);
        if(transition)
            arguments.putString("transition_name", transitionName);
        fragment.setArguments(arguments);
        return fragment;
    }

    public AlbumDetailFragment() {
        // Required empty constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, album stays null.
        if(getArguments() != null)
            album = (Album) getArguments().getSerializable("album");

        // getActivity() is available here because onCreate runs after attach, so AppPreferences
        // receives the hosting activity.
        context = getActivity();
        prefs = AppPreferences.getInstance(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_album_detail, container, false);
        albumArt = (ImageView) rootView.findViewById(R.id.album_art);
        artistArt = (ImageView) rootView.findViewById(R.id.artist_art);
        albumTitle = (TextView) rootView.findViewById(R.id.album_title);
        albumDetails = (TextView) rootView.findViewById(R.id.album_details);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        // Uses the name passed to newInstance as the art view's shared-element transition name.
        // setTransitionName exists only from API 21, which the @TargetApi annotation on this
        // method acknowledges.
        if (getArguments().getBoolean("transition")) {
            albumArt.setTransitionName(getArguments().getString("transition_name"));
        }
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        collapsingToolbar = (CollapsingToolbarLayout) rootView.findViewById(R.id.collapsing_toolbar);
        appBar = (AppBarLayout) rootView.findViewById(R.id.app_bar);
        // Kept in a field so loadSongs can read the first visible position before refreshing.
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.trackPage(getActivity(), "Album详情页面");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the subscriptions stops a pending load or play-state callback from touching
        // views that no longer exist. The fab listener and the adapter are detached so the
        // destroyed view keeps no references back to this fragment.
        disposables.clear();

        fab.setOnClickListener(null);
        recyclerView.setAdapter(null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // This runs here rather than in onCreateView because setupViews ends in addShuffleHeader,
        // which calls getView(); getView() only returns the root after onCreateView has returned.
        applyFabTint();
        loadAlbumArt();
        setupViews();

        // Plays every song from index 0, tagged with the album id and SourceType.Album. The chain
        // is given Schedulers.single() and the main-thread scheduler; its no-argument handler then
        // opens the now-playing screen, and its error handler only prints the stack trace.
        fab.setOnClickListener(view1 -> {
            if (!isAdded()) return;

            disposables.add(a.b.b_2.a(() -> {
                // The adapter is read back from the RecyclerView rather than from the field, and
                // buildSongIds supplies the id list that playAll starts from.
                AlbumSongsAdapter adapter = (AlbumSongsAdapter) recyclerView.getAdapter();
                PlaybackController.playAll(getActivity(), adapter.buildSongIds(), 0, album.id,
                        DeviceUtils.SourceType.Album, true);
            })
                    .b(Schedulers.single()).a(AndroidSchedulers.mainThread())
                    .a(() -> Navigator.startNowPlaying(getActivity(), false),
                            error -> ThrowableExtension.printStackTrace(error)));
        });

        // Every play-state emission redraws the whole range of rows rather than a single item,
        // whatever state was emitted.
        disposables.add(PlayerBroadcasts.playStateSubject.g().a(AndroidSchedulers.mainThread())
                .a(playState -> {
                    adapter.notifyItemRangeChanged(0, adapter.getItemCount());
                }, error -> {
                    ThrowableExtension.printStackTrace(error);
                }));
    }

    private void applyFabTint() {
        // The fab starts with the theme accent colour; updateFabColor can replace it later.
        int primaryColor = ThemeUtils.getAccentColor(getActivity());
        fab.setBackgroundTintList(ColorStateList.valueOf(primaryColor));
    }

    private void setupToolbar() {
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The Album object itself is passed into the chain, with placeHolder supplied twice. On
     * success the bitmap is shown and handed to onArtworkLoaded. On failure the fab is reset
     * through updateFabColor(-1) and the art view falls back to the placeholder resource.
     */
    private void loadAlbumArt() {
        if (!isAdded()) return;

        Drawable placeHolder = AppCompatResources.getDrawable(getActivity(),
                ThemeUtils.getAlbumPlaceholder(getActivity()));

        g_2.b(getActivity().getApplicationContext()).a(album)
                .j().a(placeHolder).b(placeHolder).a()
                .a(new h<Bitmap>() {
                    @Override
                    public void a(Bitmap bitmap, com.b.a.h.a.c_2<? super Bitmap> glideAnimation) {
                        // Both callbacks can arrive after the fragment has been detached; the
                        // isAdded() check keeps them from touching views or calling getActivity()
                        // then.
                        if (!isAdded()) return;

                        albumArt.setImageBitmap(bitmap);
                        onArtworkLoaded(bitmap);
                    }

                    @Override
                    public void a(Exception e, Drawable errorDrawable) {
                        if (!isAdded()) return;

                        super.a(e, errorDrawable);
                        // Passing -1 selects the theme-colour branch of updateFabColor.
                        updateFabColor(-1);
                        albumArt.setImageResource(ThemeUtils.getAlbumPlaceholder(getActivity()));
                    }
                });
    }

    @Override
    protected void updateFabColor(int color) {
        FragmentActivity activity = getActivity();
        if(activity == null)
            return;

        net.steamcrafted.materialiconlib.a_2 shuffleDrawable = net.steamcrafted.materialiconlib.a_2.a(activity)
                .a(net.steamcrafted.materialiconlib.a_2.b_2.SHUFFLE)
                .b(30);

        // -1 means no artwork color is available, so the theme color is used
        if (color == -1) {
            FabUtils.setFabColor(fab, e_2.j(activity, ThemeHelper.getThemeName(activity)));
            shuffleDrawable.d(DeviceUtils.getContrastColor(e_2.j(activity, ThemeHelper.getThemeName(activity))));
            fab.setImageDrawable(shuffleDrawable.a());
        } else {
            shuffleDrawable.d(DeviceUtils.getContrastColor(color));
            FabUtils.setFabColor(fab, color);
            fab.setImageDrawable(shuffleDrawable.a());
        }

    }

    private void bindAlbumInfo() {
        // With artistName "A", songCount 12 and year 1999, the details read "A - " plus the Nsongs
        // plural text for 12 plus " - 1999". A year of 0 drops the last part.
        collapsingToolbar.setTitle(album.title);

        String songCountText = DeviceUtils.formatQuantity(getActivity(),
                R.plurals.Nsongs, album.songCount);
        String yearText = album.year != 0 ? " - " + String.valueOf(album.year) : "";

        albumTitle.setText(album.title);
        albumDetails.setText(album.artistName + " - " + songCountText + yearText);
    }

    /**
     * The adapter is created empty and attached at once, and loadSongs fills it later from its
     * result callback. applySortOrder sets sectioning from the saved preference before any songs
     * are present.
     */
    private void setupAdapter() {
        addShuffleHeader();
        adapter = new AlbumSongsAdapter(getActivity(), Collections.emptyList(), album.id);
        loadSongs();
        applySortOrder();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Inflates the shuffle row with no parent, colours it from the current theme, and appends it
     * to header_layout inside getView(), so it needs the fragment's view to exist. Calling it
     * twice would append a second header.
     */
    private void addShuffleHeader() {
        FragmentActivity activity = getActivity();
        View headerView = LayoutInflater.from(activity)
                .inflate(R.layout.header_shuffle_songs, null);
        ImageView shuffleImageView = (ImageView) headerView.findViewById(R.id.shuffle_image_view);
        shuffleImageView.setColorFilter(ThemeUtils.getAccentColor(
                getActivity()), PorterDuff.Mode.SRC_IN);


        ImageView manage_songs = (ImageView) headerView.findViewById(R.id.manage_songs);
        manage_songs.setVisibility(View.VISIBLE);
        // The manage button opens multi-select for this album.
        manage_songs.setOnClickListener((v -> Navigator.openMultipleSelect(getActivity(), album)));

        String theme = ThemeHelper.getThemeName(activity);
        int mTextColorPrimary = e_2.n(activity, theme);
        int mTextColorSecondary = e_2.p(activity, theme);
        int accentColor = e_2.D(activity, theme);

        TextView count_text_view = (TextView) headerView.findViewById(R.id.tv_count);
        TextView title_text_view = (TextView) headerView.findViewById(R.id.tv_title);
        count_text_view.setTextColor(mTextColorSecondary);
        title_text_view.setTextColor(mTextColorPrimary);
        ImageView manage_songs_view = (ImageView) headerView.findViewById(R.id.manage_songs);
        if (manage_songs_view != null)
            manage_songs_view.setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);

        headerView.setOnClickListener(view -> {
            if (!isAdded()) return;

            // Clicking the header plays the adapter's songs with start index -1, album id -1 and
            // SourceType.NA, unlike the fab's album-tagged call from index 0. The disposable joins
            // the shared set, so onDestroyView clears it along with the rest.
            disposables.add(
                    BackgroundExecutor.execute(() -> {
                        PlaybackController.playAll(getActivity(), adapter.buildSongIds(), -1, -1L,
                                DeviceUtils.SourceType.NA, true);
                    }));
        });

        ((LinearLayout) getView().findViewById(R.id.header_layout)).addView(headerView);
    }


    /**
     * The toolbar is set up first so the support action bar exists, then the header text is bound,
     * then the list is built.
     */
    private void setupViews() {
        setupToolbar();
        bindAlbumInfo();
        setupAdapter();
    }

    /**
     * Keeps only songs whose albumId matches this album and orders them by the album song sort
     * order: "title_key" by title, "title_key DESC" by title backwards, any other order by
     * ascending trackNumber (tracks 3, 1, 2 come out as 1, 2, 3).
     */
    private void loadSongs() {
        // Subtraction compares track numbers directly: track 3 against track 1 gives 2, so track 3
        // sorts after track 1.
        Comparator<Song> byTrack = (song1, song2) -> song1.trackNumber - song2.trackNumber;
        Comparator<Song> byTitle = (song1, song2) -> song1.title.compareToIgnoreCase(song2.title);
        disposables.add(DataManager.getInstance().getSongsFiltered(song -> {
            return song.albumId == album.id;
        }).e(songList -> {
            // The sort order is read inside the chain each time it runs, so a value saved by
            // onOptionsItemSelected just before calling loadSongs is the one applied.
            String sortOrder = prefs.getAlbumSongSortOrder();
            // "title_key DESC" starts with title_key and ends with DESC, so it gets the reversed
            // title comparator. "year DESC" fails the startsWith test and falls to byTrack.
            return com.a.a.j.a(songList)
                    .a(!sortOrder.startsWith("title_key") ? byTrack
                            : sortOrder.endsWith("DESC") ? Collections.reverseOrder(byTitle) : byTitle).c();
        }).b(Schedulers.io()).a(AndroidSchedulers.mainThread())
                .a(songList -> {
                    if(!isAdded())
                        return;

                    // Each reload replaces the whole list, so the adapter is told that all of its
                    // data changed instead of receiving a per-item diff.
                    adapter.setSongs(songList);
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    adapter.notifyDataSetChanged();
                    recyclerView.scrollToPosition(firstVisiblePosition);
                }, error -> {
                    ThrowableExtension.printStackTrace(error);
                }));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call, onCreateOptionsMenu is never invoked and the sort menu does not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.album_sort_by, menu);
    }

    /**
     * Only the exact "title_key" order turns sections on; "title_key DESC" and "year DESC" both
     * turn them off.
     */
    private void applySortOrder(){
        String sortOrder = prefs.getAlbumSongSortOrder();
        if(sortOrder.equals("title_key"))
            adapter.setSectionsEnabled(true);
        else
            adapter.setSectionsEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each choice stores the order, then reloads and sets the index. Unhandled items fall
        // through to super.
        switch (item.getItemId()){
            case R.id.menu_sort_by_az:
                prefs.setAlbumSongSortOrder("title_key");
                loadSongs();
                applySortOrder();
                return true;
            case R.id.menu_sort_by_za:
                prefs.setAlbumSongSortOrder("title_key DESC");
                loadSongs();
                applySortOrder();
                return true;
            case R.id.menu_sort_by_year:
                // Stored as "year DESC", but loadSongs orders any order that does not start with
                // title_key by track number.
                prefs.setAlbumSongSortOrder("year DESC");
                loadSongs();
                applySortOrder();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Keeps the toolbar background transparent over the collapsing header. Once themeColor has
     * been set (it is not -1), the collapsed scrim and the fab both take it again on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        toolbar.setBackgroundColor(Color.TRANSPARENT);

        if(themeColor != -1 && getActivity() != null) {
            int color = themeColor;
            collapsingToolbar.setContentScrimColor(color);
            FabUtils.setFabColor(fab, color);
            ThemeHelper.getThemeName(getActivity());
        }


    }

}
