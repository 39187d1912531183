/*
 * Shows one online playlist under a collapsing header: a blurred background and icon taken from
 * the first track's thumbnail, a shuffle-all row, and the list of videos, which can be reordered
 * unless the playlist id is -4. onCreateView binds the views and, in order, sets up the toolbar,
 * the placeholder header, the list, the shuffle row, current-track tracking and the collapsing
 * title; onViewCreated then calls loadTracks, which builds the video list and fills the adapter.
 * currentPosition is shared by loadTracks, the current-video subscription and its one-off starting
 * lookup, and names the row last drawn as playing, so a change redraws only the old and new rows.
 * A drag changes the adapter's list at once and writes the move to PlaylistProvider afterwards.
 * All subscriptions sit in disposables, which onDestroyView clears.
 */
package music.technostore.mp3player.youtube.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.appthemeengine.Config;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Function;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zjs.glidetransform.BlurTransformation;
import com.zjsoft.funnyad.effects.DisplayUtils;

import io.reactivex.BackpressureStrategy;
import a.b.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

import music.technostore.mp3player.R;
import music.technostore.mp3player.fragments.PlaylistFragment;
import music.technostore.mp3player.fragments.BaseFragment3;
import music.technostore.mp3player.model.Playlist;
import music.technostore.mp3player.provider.PlaylistProvider;
import music.technostore.mp3player.utils.Analytics2;
import music.technostore.mp3player.utils.WrapLinearLayoutManager;
import music.technostore.mp3player.utils.DeviceUtils;
import music.technostore.mp3player.utils.PermissionHelper;
import music.technostore.mp3player.utils.ThemeHelper;
import music.technostore.mp3player.widgets.ReorderTouchHelper;
import music.technostore.mp3player.youtube.binders.PlaylistTrackerBinder;
import music.technostore.mp3player.youtube.database.ComponentRegistry;
import music.technostore.mp3player.youtube.database.DatabaseManager;
import music.technostore.mp3player.youtube.model.Category;
import music.technostore.mp3player.youtube.model.VideoItem;
import music.technostore.mp3player.youtube.playback.OnlineQueue;
import music.technostore.mp3player.youtube.playback.YoutubePlayerManager;
import music.technostore.mp3player.youtube.helper.PowerSavingHelper;
import music.technostore.mp3player.youtube.helper.ThumbnailUrls;

public class YoutubePlaylistDetailsFragment extends BaseFragment3 {

    /**
     * These fields are filled by ButterKnife.bind in onCreateView and set to null by unbind in
     * onDestroyView, so they hold views only between those two calls.
     */
    @BindView(R.id.app_bar)
    AppBarLayout appBarLayout;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.top_chart_background)
    ImageView headerBackground;
    @BindView(R.id.top_chart_icon)
    ImageView headerIcon;
    @BindView(R.id.chart_title)
    TextView playlistTitle;
    @BindView(R.id.chart_details)
    TextView playlistDetail;
    @BindView(R.id.header_layout)
    LinearLayout headerLayout;
    /**
     * Set in onAttach and used for the toolbar, Glide loads, binders and permission checks; the
     * cast means the host must be an AppCompatActivity.
     */
    private AppCompatActivity activity;
    private MultiTypeAdapter adapter;
    /**
     * Read from the arguments in onCreate; its id chooses where tracks come from and whether rows
     * can be dragged.
     */
    private Category playlist;
    /**
     * Adapter row currently drawn as playing, or -1 when no row of this list is.
     */
    private int currentPosition = -1;
    Unbinder unbinder;
    /**
     * Records whether the collapsed title is showing, so titles are set only when the state flips
     * rather than on every offset event.
     */
    boolean titleVisible;
    /**
     * Read from the app bar on the first offset event; -1 means it has not been read yet.
     */
    int totalScrollRange = -1;
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * The playlist is carried in the arguments under Extra_youtube_playlist, so onCreate can read
     * it back after the fragment is recreated.
     */
    public static YoutubePlaylistDetailsFragment newInstance(Category playlist) {
        YoutubePlaylistDetailsFragment fragment = new YoutubePlaylistDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("Extra_youtube_playlist", playlist);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (AppCompatActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playlist = getArguments().getParcelable("Extra_youtube_playlist");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_youtube_playlist_detail, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Found by id, since it has no bound field here; onResume and the collapse listener both
        // use it.
        collapsingToolbarLayout = (CollapsingToolbarLayout) view.findViewById(R.id.collapsing_toolbar);

        // Order matters: loadPlaylistHeader needs the views bound above, and setupRecyclerView
        // must create the adapter before the shuffle row's click handler and observeCurrentTrack's
        // lookups read its items.
        setupToolbar();
        loadPlaylistHeader();
        setupRecyclerView();
        addShuffleHeader();
        observeCurrentTrack();
        setupCollapseListener();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Made transparent on each resume so the header shows through; the scrim colour is applied
        // again only when one has been set, that is when it is not -1.
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        if (scrimColor != -1 && getActivity() != null) {
            collapsingToolbarLayout.setContentScrimColor(scrimColor);
        }
    }

    private void setupCollapseListener() {
        // Each offset change posts a runnable to the app bar. The bar counts as collapsed only
        // when the offset equals minus the range: with a range of 300 px, an offset of -300 sums
        // to 0 and shows the playlist title, and any other offset blanks both titles.
        appBarLayout.addOnOffsetChangedListener((layout, verticalOffset) -> layout.post(() -> {
            if (totalScrollRange == -1) {
                totalScrollRange = layout.getTotalScrollRange();
            }
            ActionBar supportActionBar = activity.getSupportActionBar();
            if (totalScrollRange + verticalOffset == 0) {
                if (!titleVisible) {
                    collapsingToolbarLayout.setTitle(playlist.getTitle());
                    titleVisible = true;
                }
            } else {
                if (titleVisible) {
                    supportActionBar.setTitle(" ");
                    collapsingToolbarLayout.setTitle(" ");
                    titleVisible = false;
                }
            }
        }));
    }

    /**
     * Keeps currentPosition in step with the player in two ways: a subscription to the
     * current-video-id stream for later changes, and a one-off lookup of the current video for the
     * starting state.
     */
    private void observeCurrentTrack() {
        // Maps each new current video id to its index in the adapter. Ids not in this list become
        // -1 and only clear the previous row, so rows of other playlists are never touched.
        disposables.add(
                YoutubePlayerManager.getInstance().currentVideoIdSubject
                        .toFlowable(BackpressureStrategy.LATEST)
                        .a(AndroidSchedulers.mainThread())
                        .b(videoId -> {
                            // Searches the adapter's items as they are when the id arrives, so the
                            // result follows any reordering made so far.
                            List items = adapter.getItems();
                            if (items != null && items.size() > 0) {
                                for (int i = 0; i < items.size(); i++) {
                                    if (((VideoItem) items.get(i)).getId().equals(videoId)) {
                                        return i;
                                    }
                                }
                            }
                            return -1;
                        })
                        .a((Predicate<Integer>) position -> {
                            // An id from another list still passes while a row is marked, so that
                            // row gets cleared once. Example: currentPosition 3 and a foreign id
                            // give -1, row 3 is redrawn and currentPosition becomes -1; the next
                            // foreign id fails both tests and is dropped.
                            return position != -1 || currentPosition != -1;
                        })
                        .a(AndroidSchedulers.mainThread())
                        .subscribe(position -> {
                            Log.e("PlaylistDetail", "Current video changed" + position);
                            if (currentPosition != -1) {
                                adapter.notifyItemChanged(currentPosition);
                            }
                            if (position != -1) {
                                adapter.notifyItemChanged(position);
                            }
                            // Stores -1 as well, which is what lets the filter above drop later
                            // ids from other lists.
                            currentPosition = position;
                        }, error -> {
                            error.printStackTrace();
                        }));


        // Starting lookup: returns the row of the player's current video, or -1 when there is none
        // or it is not in this list.
        a.b.u.b(() -> {
            VideoItem currentVideo = YoutubePlayerManager.getInstance().getCurrentVideo();
            if (currentVideo == null) {
                return -1;
            }
            List items = adapter.getItems();
            if (items != null && items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    if (((VideoItem) items.get(i)).getId().equals(currentVideo.getId())) {
                        return i;
                    }
                }
            }
            return -1;
        }).b(Schedulers.newThread())
                .a(AndroidSchedulers.mainThread())
                .subscribe(position -> {
                    // Only a found row is stored, so a -1 here never clears a mark already set by
                    // the stream; loadTracks also recomputes currentPosition once the items
                    // arrive.
                    if (position != -1) {
                        currentPosition = position;
                    }
                }, error -> error.printStackTrace());
    }

    private void setupRecyclerView() {
        adapter = new MultiTypeAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new WrapLinearLayoutManager(activity, OrientationHelper.VERTICAL, false));

        // Lists with id -4 get no drag helper, and loadTracks passes false to their binder to
        // match.
        if (playlist.getId() != -4) {
            final ReorderTouchHelper helper = new ReorderTouchHelper();
            helper.setDragHandleId(R.id.reorder);
            helper.setOnItemMovedListener((fromPosition, toPosition) -> {
                // Negative positions and moves onto the same row are ignored before the list is
                // touched.
                if (fromPosition < 0 || toPosition < 0) {
                    return;
                }
                if (fromPosition == toPosition) {
                    return;
                }
                Log.d("playlist", "onItemMoved " + fromPosition + " to " + toPosition);

                List items = adapter.getItems();
                // Removing first and then inserting at the target index matches notifyItemMoved:
                // moving 0 to 2 in A, B, C gives B, C, A.
                VideoItem moveItem = (VideoItem) items.remove(fromPosition);
                items.add(toPosition, moveItem);
                adapter.notifyItemMoved(fromPosition, toPosition);
                // The stored playlist is moved with the same positions after the shown list; the
                // Playlist built here carries only the id, with an empty name and 0.
                disposables.add(Completable.fromAction(() -> {
                    PlaylistProvider.moveItem(new Playlist(playlist.getId(), "", 0), fromPosition, toPosition);
                })
                        .b(Schedulers.io())
                        .a(AndroidSchedulers.mainThread())
                        .subscribe(() -> {
                            // Only a move involving row 0 changes the first item, so only then is
                            // the header thumbnail reloaded and notifyPlaylistUpdated called with
                            // this playlist's id.
                            if (fromPosition == 0 || toPosition == 0) {
                                loadHeaderFromTracks((List<VideoItem>) adapter.getItems());
                                PlaylistFragment.notifyPlaylistUpdated(context, playlist.getId());
                            }
                        }, error -> error.printStackTrace()));

            });

            recyclerView.addItemDecoration(helper);
            recyclerView.addOnItemTouchListener(helper);
            recyclerView.addOnScrollListener(helper.getScrollListener());
        }

    }

    private void loadPlaylistHeader() {
        DatabaseManager.syncPlaylist(playlist.getId());
        // Shows the default artwork, blurred as the background and 80 dp square as the icon, until
        // loadHeaderFromTracks replaces both with the first track's thumbnail.
        Glide.with(activity)
                .load(music.technostore.mp3player.youtube.R.drawable.ic_music_default_big)
                .centerCrop()
                .transform(new BlurTransformation(activity, 8))
                .dontAnimate()
                .into(headerBackground);

        int size = DisplayUtils.dpToPx(getActivity(), 80);
        Glide.with(activity)
                .load(music.technostore.mp3player.youtube.R.drawable.ic_music_default_big)
                .override(size, size)
                .dontAnimate()
                .into(headerIcon);

        playlistTitle.setText(playlist.getTitle());
    }

    private void setupToolbar() {
        activity.setSupportActionBar(toolbar);
        final ActionBar ab = activity.getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);  //显示返回按钮
        ab.setTitle("");
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Tracks are loaded here, after onCreateView has created and set the adapter that the
        // result fills.
        loadTracks();
    }

    private void addShuffleHeader() {
        View headerView = LayoutInflater.from(getActivity())
                .inflate(R.layout.header_shuffle_songs, null);

        ImageView more = (ImageView) headerView.findViewById(R.id.manage_songs);
        // The manage-songs button is hidden on this screen, so only the count and title are
        // visible in the row.
        more.setVisibility(View.GONE);

        String currentTheme = ThemeHelper.getCurrentTheme(context);
        int textColor = Config.n(context, currentTheme);
        int countTextColor = Config.p(context, currentTheme);
        int tintColor = Config.D(context, currentTheme);
        TextView count = (TextView) headerView.findViewById(R.id.tv_count);
        TextView title = (TextView) headerView.findViewById(R.id.tv_title);

        count.setTextColor(countTextColor);
        title.setTextColor(textColor);

        if (more != null) {
            more.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        }

        // Clicks are ignored while detached or while the list is empty; otherwise playback starts
        // only if PowerSavingHelper.runIfNetworkAllowed runs the runnable.
        headerView.setOnClickListener((view) -> {
            if (!isAdded()) {
                return;
            }
            if (adapter.getItems().size() == 0) {
                return;
            }
            Runnable runnable = () -> {
                // Playback needs overlay permission. With it, the player's playlist becomes this
                // list, OnlineQueue is emptied and playback resumes; without it, only the
                // permission dialog is shown.
                if (PermissionHelper.canDrawOverlays(activity)) {
                    Analytics2.logEvent(getActivity(), "Online歌曲播放方式", "Shuffle All");
                    YoutubePlayerManager.getInstance().setPlaylist((List<VideoItem>) adapter.getItems());
                    OnlineQueue.getInstance().clear();
                    PowerSavingHelper.resumePlayback(getActivity());
                } else {
                    PermissionHelper.showOverlayPermissionDialog(activity);
                }
            };
            PowerSavingHelper.runIfNetworkAllowed(activity, runnable);
        });

        headerLayout.addView(headerView);
    }

    private void loadTracks() {
        disposables.add(a.b.u.b(() -> {
            // playlist -4 is read from the track database
            if (playlist.getId() == -4) {
                return ComponentRegistry.getInstance().getPlaylistDao().getVideos(-1);
            }
            else {
                // Other ids read the stored videos from PlaylistProvider, with an empty list given
                // as the fallback.
                List<VideoItem> videoItemList =
                        PlaylistProvider.getVideos(playlist.getId()).c(Collections.emptyList());

                // try to complete this video list with meta data from db
                List<String> ids = new ArrayList<>();
                // The stored videos' ids are collected so getByIds can fetch their track rows in a
                // single call.
                for (VideoItem video : videoItemList) {
                    ids.add(video.getId());
                }
                List<VideoItem> tracks = ComponentRegistry.getInstance().getTrackDao().getByIds(ids);


                // When a track with the same id is found, its artist, title and duration overwrite
                // the video's fields; the list keeps the stored order, and videos without a track
                // row keep their own data.
                return com.a.a.j.a(videoItemList)
                        .a((Function<VideoItem, VideoItem>) video -> {
                            com.a.a.h<VideoItem> ifPresent = com.a.a.j.a(tracks)
                                    .a((com.annimon.stream.function.Predicate<VideoItem>) track -> {
                                        return track.getId().equals(video.getId());
                                    })
                                    .e();
                            if (ifPresent != null && ifPresent.c()) {
                                VideoItem track = ifPresent.b();
                                video.setArtist(track.getArtist());
                                video.setTitle(track.getTitle());
                                video.setDuration(track.getDuration());
                            }
                            return video;
                        })
                        .c();
            }
        })
                .b(Schedulers.io())
                .a(AndroidSchedulers.mainThread())
                .subscribe(items -> {
                    // A result that arrives after the fragment was detached is dropped.
                    if (!isAdded()) {
                        return;
                    }
                    playlistDetail.setText(DeviceUtils.getQuantityString(getActivity(), R.plurals.Nsongs, items.size()));
                    // The binder is registered on each load; its last argument is false only for
                    // list -4, which has no drag helper.
                    adapter.register(VideoItem.class, new PlaylistTrackerBinder(activity, playlist,
                            playlist.getId() != -4));

                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                    VideoItem currentVideo = YoutubePlayerManager.getInstance().getCurrentVideo();
                    // Reset and then recomputed over the new items; the loop has no break, so if
                    // an id occurs twice the last matching row is marked.
                    currentPosition = -1;
                    for (int i = 0; currentVideo != null && i < items.size(); i++) {
                        if (items.get(i).getId().equals(currentVideo.getId())) {
                            currentPosition = i;
                        }
                    }

                    // An empty list keeps the default header, because loadHeaderFromTracks reads
                    // item 0.
                    if (items.isEmpty()) {
                        return;
                    }

                    loadHeaderFromTracks(items);
                }, error -> error.printStackTrace()));
    }

    /**
     * Both header images load the first item's default thumbnail URL, so callers must pass a
     * non-empty list; the icon load also hands the decoded bitmap to applyHeaderBitmap.
     */
    private void loadHeaderFromTracks(List<VideoItem> items) {
        Glide.with(activity)
                .load(ThumbnailUrls.getDefaultThumbnailUrl(items.get(0).getId()))
                .centerCrop()
                .transform(new BlurTransformation(activity, 8))
                .dontAnimate()
                .into(headerBackground);

        Glide.with(activity)
                .load(ThumbnailUrls.getDefaultThumbnailUrl(items.get(0).getId()))
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model,
                                                   Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        GlideBitmapDrawable current = (GlideBitmapDrawable) resource.getCurrent();
                        applyHeaderBitmap(current.getBitmap());
                        // Returning false lets Glide still put the drawable into headerIcon.
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // Returning false leaves the failure to Glide's usual handling.
                        return false;
                    }
                })
                .dontAnimate().into(headerIcon);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                // Home pops the back stack at once, and the item is still passed on to the
                // superclass for its result.
                getActivity().getSupportFragmentManager().popBackStackImmediate();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        // clear, unlike dispose, leaves the container usable for the subscriptions made by the
        // next onCreateView.
        unbinder.unbind();
        disposables.clear();
        super.onDestroyView();
    }
}
