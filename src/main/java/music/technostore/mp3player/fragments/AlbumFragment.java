/*
 * Shows the album list in a two-column RecyclerView grid and keeps it current. onCreateView builds
 * the grid, adapter and spacing, then loadAlbums sorts the list from DataManager, computes a diff
 * against what the adapter shows, and applies it on the main thread. Subscriptions to the
 * ad-placement and shuffle subjects refresh single items or the whole grid. Whenever the fragment
 * becomes visible, an ad chain runs after a 1,000 ms value. Every subscription lives in one
 * CompositeDisposable that onDestroyView clears.
 */
package music.technostore.mp3player.fragments;

import a.b.u;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.g.j;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.appthemeengine.e_2;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import mehdi.sakout.fancybuttons.FancyButton;

import music.technostore.mp3player.R;
import music.technostore.mp3player.activities.BaseActivity;
import music.technostore.mp3player.activities.ScanActivity;
import music.technostore.mp3player.ads.AdManager;
import music.technostore.mp3player.ads.AdPlacement;
import music.technostore.mp3player.adapters.AlbumAdapter;
import music.technostore.mp3player.data.DataManager;
import music.technostore.mp3player.diffcallbacks.ItemDiffCallback;
import music.technostore.mp3player.listeners.FragmentVisibilityListener;
import music.technostore.mp3player.model.Album;
import music.technostore.mp3player.model.ThemeUtils;
import music.technostore.mp3player.utils.Analytics2;
import music.technostore.mp3player.utils.AppPreferences;
import music.technostore.mp3player.utils.PlayerBroadcasts;
import music.technostore.mp3player.utils.ThemeHelper;
import music.technostore.mp3player.utils.WrapGridLayoutManager;
import music.technostore.mp3player.widgets.indexScroller.IndexScrollerUtils;

public class AlbumFragment extends BaseFragment implements FragmentVisibilityListener {
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private View emptyView;
    private AlbumAdapter adapter;
    private GridLayoutManager gridLayoutManager;
    private RecyclerView.ItemDecoration itemDecoration = null;
    private AppPreferences appPreferences;
    /**
     * Holds every Rx subscription the fragment starts. onDestroyView calls clear() rather than
     * dispose(), so the same container still accepts subscriptions if the view is created again.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appPreferences = AppPreferences.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_recyclerview, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        emptyView = view.findViewById(R.id.no_data_layout);

        com.afollestad.appthemeengine.c.b_2.a(progressBar, e_2.j(getActivity(), ThemeHelper.a(getActivity())), false);

        setupLayoutManager();
        // The adapter starts with an empty list, so the first diff in loadAlbums compares the
        // loaded albums against nothing.
        adapter = new AlbumAdapter(getActivity(), new ArrayList<Album>());
        // Change animations are turned off right after this, so the notifyItemChanged(2) from the
        // ad subject redraws the slot in place without a crossfade.
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        setupDecoration();

        loadAlbums();

        ((BaseActivity) getActivity()).addListener(this);

        disposables.add(PlayerBroadcasts.dataSubject.a(AndroidSchedulers.mainThread())
                .a(placement -> {
                    // Only the album banner placement is handled; every other placement is
                    // ignored.
                    if (placement != AdPlacement.ALBUM_BANNER) {
                        return;
                    }
                    // With 3 albums or fewer, nothing is redrawn. With 4 or more, position 2 is
                    // refreshed, which is the slot the span lookup can widen to both columns.
                    if (adapter.getItemCount() < 4) {
                        return;
                    }
                    adapter.notifyItemChanged(2);
                }, throwable -> {
                    ThrowableExtension.printStackTrace(throwable);
                }));

        disposables.add(PlayerBroadcasts.shuffleSubject.a(AndroidSchedulers.mainThread()).a(ignored -> {
            // Any shuffle emission rebinds every item. The call is skipped when the list is empty.
            if (adapter.getItemCount() > 0) {
                adapter.notifyDataSetChanged();
            }
        }, throwable -> {
            ThrowableExtension.printStackTrace(throwable);
        }));


        return view;
    }

    private void showEmptyState() {
        emptyView.setVisibility(View.VISIBLE);
        // Both lookups return the same scan_button view: one cast to FancyButton for its colours,
        // and the other used for the click listener.
        FancyButton scanButtons = (FancyButton) emptyView.findViewById(R.id.scan_button);
        View v = emptyView.findViewById(R.id.scan_button);
        v.setOnClickListener(view -> openScanActivity());

        TextView tv = (TextView) emptyView.findViewById(R.id.tip_text);
        FragmentActivity context = getActivity();
        tv.setTextColor(ThemeUtils.c(context));
        scanButtons.setTextColor(ThemeUtils.m(context));
        scanButtons.setBorderColor(ThemeUtils.m(context));
    }

    private void openScanActivity() {
        Intent intent = new Intent(getActivity(), ScanActivity.class);
        getActivity().startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("AlbumFragment", "onStart isVisible:" + getUserVisibleHint());
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume and setUserVisibleHint start the same chain when the fragment is visible. Each
        // adds its own disposable, so clear() in onDestroyView cancels any that are still pending.
        if (getUserVisibleHint()) {
            // Combines a 1,000 ms value with the com.zjsoft.admob call, passes through
            // Schedulers.newThread and then AndroidSchedulers.mainThread, and runs both AdManager
            // calls in the final callback. An error only prints its stack trace.
            disposables.add(a.b.b_2.a(1_000L, TimeUnit.MILLISECONDS)
                    .a(Schedulers.newThread())
                    .b(a.b.b_2.a(() -> com.zjsoft.admob.a_2.a(getActivity())))
                    .a(AndroidSchedulers.mainThread())
                    .a(() -> {
                        AdManager.a().b(getActivity());
                        AdManager.a().a(getActivity());
                    }, e -> ThrowableExtension.printStackTrace(e)));
        }
        Log.d("AlbumFragment", "onResume isVisible:" + getUserVisibleHint());
    }

    @Override
    public void onMetaChanged() {
    }

    @Override
    public void onPlayStateChanged() {
    }

    @Override
    public void onPlaylistChanged() {
    }

    @Override
    public void onQueueChanged() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public void onDestroyView() {
        // The adapter is detached and subscriptions are cleared before the listener that
        // onCreateView registered with BaseActivity is removed, so no callback reaches a view that
        // has been torn down.
        super.onDestroyView();
        recyclerView.setAdapter(null);
        disposables.clear();
        ((BaseActivity) getActivity()).removeListener(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            disposables.add(a.b.b_2.a(1_000L, TimeUnit.MILLISECONDS)
                    .a(Schedulers.newThread())
                    .b(a.b.b_2.a(() -> com.zjsoft.admob.a_2.a(getActivity())))
                    .a(AndroidSchedulers.mainThread())
                    .a(() -> {
                        AdManager.a().b(getActivity());
                        AdManager.a().a(getActivity());
                    }, e -> ThrowableExtension.printStackTrace(e)));
            // Analytics are reported only when the hint turns visible; hiding the fragment records
            // nothing.
            Analytics2.a(getActivity(), "Albums页面");
            Log.d("AlbumFragment", "UserVisibleHint");
        }
    }

    private void setupLayoutManager() {
        // Two vertical columns. The span lookup below lets position 2 take the full width when
        // AdManager.a().b() returns true.
        gridLayoutManager = new WrapGridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // the banner slot at position 2 spans both columns
                if (position == 2 && AdManager.a().b()) {
                    // Both spans, so that single item fills the row.
                    return 2;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    private void setupDecoration() {
        int spacingInPixels = getActivity().getResources().getDimensionPixelSize(R.dimen.spacing_card_album_grid);
        itemDecoration = new SpacingDecoration(spacingInPixels);
        recyclerView.addItemDecoration(itemDecoration);
    }

    public class SpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Each side gets the full spacing, so neighbouring cards are 2×spacing apart. For
            // example, 8 px gives 16 px between cards and 8 px at the grid edges.
            outRect.left = spacing;
            outRect.top = spacing;
            outRect.right = spacing;
            outRect.bottom = spacing;

        }
    }

    private void updateAdapterMode() {
        // Sections are enabled only when the sort order is "album_key" and the grid preference is
        // off. Any other combination disables them. This runs after every load, before the diff is
        // applied.
        if (appPreferences.getAlbumSortOrder().equals("album_key") && !appPreferences.isAlbumGrid()) {
            adapter.setSectionsEnabled(true);
        } else {
            adapter.setSectionsEnabled(false);
        }
    }

    private void loadAlbums() {
        // Captures the adapter's current list. getAndSet hands it to the diff as the old list and
        // stores the new list in its place.
        AtomicReference<List<Album>> previousAlbums = new AtomicReference<>(adapter.getAlbums());
        disposables.add(DataManager.getInstance().getArtistList().<j<List<Album>, android.support.v7.d.c_2.b_2>>d(albums -> {
            // Sorts ascending by field d before IndexScrollerUtils and the diff run, so the
            // adapter receives albums in the same order the diff was computed on.
            Collections.sort(albums, (o1, o2) -> o1.d.compareTo(o2.d));
            IndexScrollerUtils.a(albums);
            final android.support.v7.d.c_2.b_2 result = android.support.v7.d.c_2.a(new ItemDiffCallback(albums, previousAlbums.getAndSet(albums)));
            return u.b(() -> j.a(albums, result));
        }).b(Schedulers.single()).a(AndroidSchedulers.mainThread()).a(pair -> {
            // The result can arrive after the fragment is detached. Returning here keeps
            // getActivity-based code and views from being used then.
            if (!isAdded()) {
                return;
            }
            // The list and the section mode are set on the adapter before pair.b is applied to it.
            adapter.setAlbums(pair.a);
            updateAdapterMode();
            pair.b.a(adapter);
            // The progress bar is hidden only on success; the error path just prints the stack
            // trace and changes no view.
            progressBar.setVisibility(View.GONE);
            // An empty result shows the scan prompt. Otherwise the empty view is hidden, which
            // also removes a prompt left by an earlier empty load.
            if (pair.a.isEmpty()) {
                showEmptyState();
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }, throwable -> {
            ThrowableExtension.printStackTrace(throwable);
        }));
    }

}
