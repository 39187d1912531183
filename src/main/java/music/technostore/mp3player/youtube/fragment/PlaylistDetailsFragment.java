/*
 * Shows one online playlist: a collapsing header with its icon, background and title, a
 * shuffle-all row, and the playlist's videos, which are fetched from DatabaseManager by the
 * playlist id. The playlist comes in through the arguments set by newInstance and is read in
 * onCreate. onCreateView then binds the views and builds the state layout, toolbar, header,
 * adapter and shuffle row, and it starts tracking the player's current video; onViewCreated starts
 * the track request. The request callback moves the state layout between loading, content, empty
 * and error, and it fills the MultiTypeAdapter, which both the highlight stream and the shuffle
 * button read. onDestroyView clears the highlight subscription and unbinds the views.
 */
package music.technostore.mp3player.youtube.fragment;

import a.b.e.j;
import a.b.u;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.b.a.g_2;
import com.b.a.h.b.k;
import com.b.a.h.f;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import e.l;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

import music.technostore.mp3player.R;
import music.technostore.mp3player.fragments.BaseFragment3;
import music.technostore.mp3player.model.ThemeUtils;
import music.technostore.mp3player.utils.WrapLinearLayoutManager;
import music.technostore.mp3player.utils.DeviceUtils;
import music.technostore.mp3player.utils.PermissionHelper;
import music.technostore.mp3player.utils.Analytics2;
import music.technostore.mp3player.utils.ThemeHelper;
import music.technostore.mp3player.utils.StateLayout;
import music.technostore.mp3player.youtube.binders.TrackerBinder;
import music.technostore.mp3player.youtube.model.Category;
import music.technostore.mp3player.youtube.model.VideoItem;
import music.technostore.mp3player.youtube.database.DatabaseManager;
import music.technostore.mp3player.youtube.helper.PowerSavingHelper;
import music.technostore.mp3player.youtube.playback.OnlineQueue;
import music.technostore.mp3player.youtube.playback.YoutubePlayerManager;

/**
 * Uses collapsingToolbar, contentScrimColor, themeContext and onHeaderBitmapLoaded from
 * BaseFragment3, so the setup steps depend on what that class provides.
 */
public class PlaylistDetailsFragment extends BaseFragment3 {

    @BindView(R.id.app_bar)
    AppBarLayout appBarLayout;
    @BindView(R.id.chart_details)
    TextView playlistDetail;
    @BindView(R.id.top_chart_icon)
    ImageView headerIcon;
    @BindView(R.id.top_chart_background)
    ImageView headerBackground;
    @BindView(R.id.chart_title)
    TextView playlistTitle;
    @BindView(R.id.header_layout)
    LinearLayout headerLayout;
    @BindView(R.id.content)
    View contentView;

    Unbinder unbinder;
    /**
     * The value -1 means not yet measured. It is set on the first offset callback and is never
     * refreshed after that, so later changes to the app bar's size are not seen.
     */
    int totalScrollRange = -1;

    private Category playlist;
    private MultiTypeAdapter adapter;
    private AppCompatActivity activity;
    private StateLayout stateHelper;
    private CompositeDisposable subscriptions = new CompositeDisposable();
    /**
     * Holds the adapter position of the row last notified as playing, or -1 when there is none, so
     * that row can be rebound when the playing video changes.
     */
    private int lastHighlightedPosition = -1;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * True while the collapsed title is shown, so each offset callback changes the title only once
     * per collapse or expand rather than on every pixel of scrolling.
     */
    boolean titleShown;

    /**
     * This is the only code that sets the argument onCreate reads; a fragment built any other way
     * has null arguments and fails in onCreate.
     */
    public static PlaylistDetailsFragment newInstance(Category playlist) {
        PlaylistDetailsFragment fragment = new PlaylistDetailsFragment();
        Bundle arg = new Bundle();
        arg.putParcelable("Extra_youtube_playlist", playlist);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored once here and used by every setup step and callback, so none of them may run
        // before attach.
        activity = (AppCompatActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playlist = getArguments().getParcelable("Extra_youtube_playlist");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_youtube_playlist, container, false);
        // Binding has to come before every setup call below, since each of them uses a bound view.
        unbinder = ButterKnife.bind(this, view);
        collapsingToolbar = (CollapsingToolbarLayout) view.findViewById(R.id.collapsing_toolbar);
        stateHelper = new StateLayout(contentView, (FrameLayout) view.findViewById(R.id.toast_position));
        stateHelper.setTextColor(ThemeUtils.getTextColor(activity));
        stateHelper.setIconColor(ThemeUtils.getTextColor(activity));
        stateHelper.setButtonColor(ThemeUtils.getAccentColor(activity));
        // The retry button calls loadTracks again, which repeats the whole request and shows the
        // loading state again.
        stateHelper.setOnRetryListener(view12 -> loadTracks());

        // Order matters: setupRecyclerView creates the adapter that observeCurrentVideo reads
        // right away on a background thread.
        setupToolbar();
        setupHeader();
        setupRecyclerView();
        addShuffleHeader();
        setHasOptionsMenu(true);
        setupTitleOnScroll();
        observeCurrentVideo();
        return view;
    }
    @Override
    public void onStart() {
        super.onStart();
        // Logged on every onStart, not only the first one.
        Analytics2.logEvent(getActivity(), "Online视频列表界面");
    }

    /**
     * Keeps lastHighlightedPosition in step with the player's current video id, so that the old
     * and the new rows get rebound when the video changes.
     */
    private void observeCurrentVideo() {
        // Highlight current playing song
        subscriptions.add(YoutubePlayerManager.getInstance()
                .currentVideoIdSubject
                .a(io.reactivex.BackpressureStrategy.LATEST)
                .b(Schedulers.computation())
                .b(videoId -> {
                    // Runs on the computation scheduler and scans the adapter's items as they are
                    // at that moment; an unset or empty list gives -1.
                    List data = adapter.getItems();
                    if (data == null || data.size() <= 0) {
                        return -1;
                    }
                    // Linear search by video id where the first match wins, so if the same id
                    // appears twice only the earlier row is highlighted.
                    for (int i = 0; i < data.size(); i++) {
                        if (((VideoItem) data.get(i)).getId().equals(videoId)) {
                            return i;
                        }
                    }
                    return -1;
                })
                .a((j<Integer>) index -> index != -1)
                .a(AndroidSchedulers.mainThread())
                .a(index -> {
                    // The previous row is notified first so it is rebound for its new state. For
                    // example, moving from row 3 to row 5 rebinds rows 3 and 5 and stores 5.
                    if (lastHighlightedPosition != -1) {
                        adapter.notifyItemChanged(lastHighlightedPosition);
                    }
                    adapter.notifyItemChanged(index);
                    lastHighlightedPosition = index;
                }, e -> {
                    ThrowableExtension.printStackTrace(e);
                }));
        // One-time lookup when the view is created: it finds the row of the video already playing
        // and only records that position, without notifying the adapter. If the tracks have not
        // loaded yet it records -1.
        u.b(() -> {
            VideoItem currentVideo = YoutubePlayerManager.getInstance().getCurrentVideo();
            if (currentVideo == null) {
                return -1;
            }
            List data = adapter.getItems();
            if (data == null || data.size() <= 0) {
                return -1;
            }
            for (int i = 0; i < data.size(); i++) {
                if (((VideoItem) data.get(i)).getId().equals(currentVideo.getId())) {
                    return i;
                }
            }
            return -1;
        }).b(Schedulers.newThread())
                .a(AndroidSchedulers.mainThread()).a((index) -> {
                    lastHighlightedPosition = index;
                }, (e) -> ThrowableExtension.printStackTrace(e));
    }

    /**
     * Shows the playlist title in the collapsing toolbar only while the app bar is fully
     * collapsed; the work is posted to the app bar so it runs later on the UI thread.
     */
    private void setupTitleOnScroll() {
        // Update title text on scrolled
        appBarLayout.addOnOffsetChangedListener((appBarLayout, offsize) -> appBarLayout.post(() -> {
            if (totalScrollRange == -1) {
                totalScrollRange = appBarLayout.getTotalScrollRange();
            }
            ActionBar actionBar = activity.getSupportActionBar();
            // The offset is 0 when expanded and -totalScrollRange when fully collapsed. With a
            // range of 400, an offset of -400 sums to 0. The title is set only when collapsed and
            // not yet shown; it is cleared only when it is shown and the header is not collapsed.
            if (totalScrollRange + offsize == 0 && !titleShown) {
                collapsingToolbar.setTitle(playlist.getTitle());
                titleShown = true;
            } else if (titleShown && totalScrollRange + offsize != 0) {
                actionBar.setTitle(" ");
                collapsingToolbar.setTitle(" ");
                titleShown = false;
            }
        }));
    }

    /**
     * The adapter stays empty until loadTracks registers the binder and sets the items.
     */
    private void setupRecyclerView() {
        adapter = new MultiTypeAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new WrapLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
    }

    private void setupHeader() {
        int iconResId = DatabaseManager.getIconResId(playlist.getId());
        int bkgResId;
        // Charts and recommendations have their own backgrounds, other playlists reuse the icon
        switch (playlist.getId()) {
            case 1:
                bkgResId = music.technostore.mp3player.youtube.R.drawable.billboard_bg;
                break;
            case 2:
                bkgResId = music.technostore.mp3player.youtube.R.drawable.uk_bg;
                break;
            case 3:
                bkgResId = music.technostore.mp3player.youtube.R.drawable.spotify_bg;
                break;
            case 4:
                bkgResId = music.technostore.mp3player.youtube.R.drawable.itunes_bg;
                break;
            case 5:
                bkgResId = music.technostore.mp3player.youtube.R.drawable.youtube_bg;
                break;
            case 6:
                bkgResId = music.technostore.mp3player.youtube.R.drawable.trackers_top_bg;
                break;
            case 7:
                bkgResId = music.technostore.mp3player.youtube.R.drawable.trackers_news_bg;
                break;
            default:
                bkgResId = iconResId;
        }
        // The icon request's success callback passes a value taken from the loaded drawable to
        // onHeaderBitmapLoaded. Both callbacks return false.
        g_2.a(activity)
                .a(iconResId)
                .a(new f<Integer, com.b.a.d.d.b.b_2>() {
                    @Override
                    public boolean a(com.b.a.d.d.b.b_2 glideDrawable,
                                     Integer model,
                                     k<com.b.a.d.d.b.b_2> target,
                                     boolean isFromMemoryCache,
                                     boolean isFirstResource) {
                        onHeaderBitmapLoaded(((com.b.a.d.d.a.j) glideDrawable.getCurrent()).b());
                        return false;
                    }

                    @Override
                    public boolean a(Exception e, Integer model, k<com.b.a.d.d.b.b_2> target,
                                     boolean isFirstResource) {
                        return false;
                    }
                })
                .d()
                .a(headerIcon);

        // The background request adds one transformation, built from the activity and 8, before
        // loading into headerBackground.
        g_2.a(activity)
                .a(bkgResId)
                .a()
                .a(new com.b.a.d.d.a.d_2[]{new com.zjs.glidetransform.b_2(activity, 8)})
                .d()
                .a(headerBackground);

        playlistTitle.setText(playlist.getTitle());
    }

    /**
     * Installs the bound toolbar as the action bar with an up arrow and an empty title; the title
     * is shown only through setupTitleOnScroll.
     */
    private void setupToolbar() {
        activity.setSupportActionBar(toolbar);
        ActionBar supportActionBar = activity.getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setTitle("");
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar is reset to transparent on every resume. The scrim colour is applied only
        // when contentScrimColor is not -1 and the fragment still has an activity.
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        if (contentScrimColor != -1 && this.getActivity() != null) {
            collapsingToolbar.setContentScrimColor(contentScrimColor);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts here, after onCreateView has built stateHelper and the adapter that the
        // response callback uses.
        loadTracks();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // removeItem does nothing if the menu has no action_ads item.
        menu.removeItem(R.id.action_ads);
    }

    /**
     * Adds a row to headerLayout that plays all loaded tracks in shuffled order, coloured from the
     * app theme engine for the current theme name.
     */
    private void addShuffleHeader() {
        View manageBtn = LayoutInflater.from(getActivity()).inflate(R.layout.header_shuffle_songs, null);
        ImageView manageIcon = (ImageView) manageBtn.findViewById(R.id.manage_songs);
        manageIcon.setVisibility(View.GONE);

        String themeName = ThemeHelper.getThemeName(themeContext);

        int titleColor = com.afollestad.appthemeengine.e_2.n(themeContext, themeName);
        int subTitleColor = com.afollestad.appthemeengine.e_2.p(themeContext, themeName);
        int iconColor = com.afollestad.appthemeengine.e_2.D(themeContext, themeName);

        TextView subtitleTxt = (TextView) manageBtn.findViewById(R.id.tv_count);
        TextView titleTxt = (TextView) manageBtn.findViewById(R.id.tv_title);

        titleTxt.setTextColor(titleColor);
        subtitleTxt.setTextColor(subTitleColor);
        if (manageIcon != null) {
            manageIcon.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
        }
        // Clicks are ignored when the fragment is detached or when no tracks have loaded yet.
        manageBtn.setOnClickListener(v -> {
            if (!isAdded()) {
                return;
            }
            if(adapter.getItems().size() ==0){
                return;
            }
            Runnable runnable = () -> {
                // Playback needs overlay permission; without it only the permission dialog is
                // shown and nothing is queued.
                if (!PermissionHelper.canDrawOverlays(activity)) {
                    PermissionHelper.showOverlayPermissionDialog(activity);
                } else {
                    Analytics2.logEvent(getActivity(),"Online歌曲播放方式","Shuffle All");
                    // The adapter's items become the player's playlist before the queue is
                    // shuffled and playback is started; the analytics events come last.
                    YoutubePlayerManager.getInstance().setPlaylist((List) adapter.getItems());
                    OnlineQueue.getInstance().shuffle();
                    PowerSavingHelper.startPlayback(getActivity());
                    trackPlaylistOpened();
                }
            };
            PowerSavingHelper.runWithCheck(activity,runnable);

        });
        headerLayout.addView(manageBtn);
    }
    /**
     * Logs one analytics event for ids 1 to 19 using one of three event names: ids 1 to 5 share
     * one, ids 6 and 7 another, and ids 8 to 19 a third. Any other id logs nothing.
     */
    private void trackPlaylistOpened(){
        switch (playlist.getId()) {
            case 1:
                Analytics2.logEvent(activity,"排行榜播放情况","Billboard");
                break;
            case 2:
                Analytics2.logEvent(activity,"排行榜播放情况","UK Charts");
                break;
            case 3:
                Analytics2.logEvent(activity,"排行榜播放情况","Spotify");
                break;
            case 4:
                Analytics2.logEvent(activity,"排行榜播放情况","iTunes");
                break;
            case 5:
                Analytics2.logEvent(activity,"排行榜播放情况","Youtube");
                break;
            case 6:
                Analytics2.logEvent(activity,"推荐播放情况","Top Tracks");
                break;
            case 7:
                Analytics2.logEvent(activity,"推荐播放情况","New Tracks");
                break;
            case 8:
                Analytics2.logEvent(activity,"曲风播放情况","Pop");
                break;
            case 9:
                Analytics2.logEvent(activity,"曲风播放情况","Hip Pop");
                break;
            case 10:
                Analytics2.logEvent(activity,"曲风播放情况","Latin");
                break;
            case 11:
                Analytics2.logEvent(activity,"曲风播放情况","EDM");
                break;
            case 12:
                Analytics2.logEvent(activity,"曲风播放情况","Country");
                break;
            case 13:
                Analytics2.logEvent(activity,"曲风播放情况","Alternative");
                break;
            case 14:
                Analytics2.logEvent(activity,"曲风播放情况","Rock");
                break;
            case 15:
                Analytics2.logEvent(activity,"曲风播放情况","Indie");
                break;
            case 16:
                Analytics2.logEvent(activity,"曲风播放情况","Regional Mexican");
                break;
            case 17:
                Analytics2.logEvent(activity,"曲风播放情况","Christian");
                break;
            case 18:
                Analytics2.logEvent(activity,"曲风播放情况","Electronic");
                break;
            case 19:
                Analytics2.logEvent(activity,"曲风播放情况","Metal");
                break;
        }
    }

    /**
     * Fetches the single category that matches the playlist id and fills the list from its
     * trackers. It runs first from onViewCreated and again from the retry button.
     */
    private void loadTracks() {
        // Stops a retry from touching views once the fragment is detached.
        if (!isAdded()) {
            return;
        }
        // 0: loading
        stateHelper.setState(0);

        // The callback arrives asynchronously, so the success branch checks isAdded again and
        // showError does the same before touching views.
        DatabaseManager.getInstance().getCategories(new int[]{playlist.getId()}, new e.d_2<List<Category>>() {
            @Override
            public void a(e.b_2<List<Category>> call, l<List<Category>> response) {

                if (!isAdded()) {
                    return;
                }
                List<Category> result = response.a();
                // A null result list is handled the same way as a failed request.
                if (result == null) {
                    showError();
                    return;
                }
                if (result.size() > 0) {
                    // 1: content
                    stateHelper.setState(1);
                    // Only the first returned category is used; its tracker count fills the detail
                    // text through the Nsongs plural resource.
                    Category category = result.get(0);
                    playlistDetail.setText(DeviceUtils.getQuantityString(getActivity(),
                            R.plurals.Nsongs,
                            category.getTrackerCount()));

                    // Ids 1 to 7 (the same ids that have their own header backgrounds) are passed
                    // to TrackerBinder as playlists; for example, id 8 gives false.
                    boolean isPlaylist = category.getId() == 6
                            || category.getId() == 7
                            || category.getId() == 1
                            || category.getId() == 2
                            || category.getId() == 3
                            || category.getId() == 4
                            || category.getId() == 5;
                    // Registration and setItems run on every successful load, including loads
                    // started by retry.
                    adapter.register(VideoItem.class,
                            new TrackerBinder(activity, category, isPlaylist));
                    adapter.setItems(category.getTrackers());
                    adapter.notifyDataSetChanged();
                } else {
                    // 2: no data
                    stateHelper.setState(2);
                }
            }

            @Override
            public void a(e.b_2<List<Category>> call, Throwable t) {
                // showError checks isAdded, so a failure after detach only prints the stack trace.
                showError();
                ThrowableExtension.printStackTrace(t);
            }
        });

    }

    private void showError() {
        if (!isAdded()) {
            return;
        }
        // 3: error
        stateHelper.setState(3);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Pops this fragment right away, then still passes the item on to super.
            getActivity().getSupportFragmentManager().popBackStackImmediate();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        // unbind sets the bound views to null and throws if it was already called. clear disposes
        // the highlight subscription but leaves the container usable for a later onCreateView.
        unbinder.unbind();
        subscriptions.clear();
        super.onDestroyView();
    }

}
