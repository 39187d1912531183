/*
 * Lists artists in a RecyclerView, falling back to an empty state with a scan button and toggling
 * the adapter's index from the saved sort order. onCreateView builds an empty adapter, applies the
 * sort state and calls loadArtists. loadArtists sorts the emitted list by name, builds index
 * sections, and computes a diff against the previously emitted list; its result callback then
 * installs the list and applies the diff. A subscription to PlayerBroadcasts.dataSubject refreshes
 * the first row for one banner event. All subscriptions share one CompositeDisposable that
 * onDestroyView clears.
 */
package music.technostore.mp3player.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.appthemeengine.e_2;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import mehdi.sakout.fancybuttons.FancyButton;

import music.technostore.mp3player.R;
import music.technostore.mp3player.activities.ScanActivity;
import music.technostore.mp3player.adapters.ArtistsAdapter;
import music.technostore.mp3player.ads.AdPlacement;
import music.technostore.mp3player.data.DataManager;
import music.technostore.mp3player.diffcallbacks.ModelDiffCallback;
import music.technostore.mp3player.model.Artist;
import music.technostore.mp3player.model.ThemeUtils;
import music.technostore.mp3player.utils.WrapLinearLayoutManager;
import music.technostore.mp3player.utils.AppPreferences;
import music.technostore.mp3player.utils.PlayerBroadcasts;
import music.technostore.mp3player.utils.Analytics;
import music.technostore.mp3player.utils.ThemeHelper;
import music.technostore.mp3player.widgets.indexScroller.IndexScrollerUtils;

/**
 * A simple {@link Fragment} subclass.
 *
 */
public class ArtistsFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private ArtistsAdapter adapter;

    private ProgressBar progressBar;
    private CompositeDisposable disposables = new CompositeDisposable();
    private View emptyView;
    private AppPreferences prefs;

    public ArtistsFragment() {
        // Required empty constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = AppPreferences.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_recyclerview,
                container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        emptyView = rootView.findViewById(R.id.no_data_layout);

        int accentTheme = e_2.j(getActivity(), ThemeHelper.getThemeName(getActivity()));
        com.afollestad.appthemeengine.c.b_2.a(progressBar, accentTheme, false);

        recyclerView.setLayoutManager(new WrapLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        // Starts with an empty list, so the first diff in loadArtists compares against nothing and
        // reports every artist as inserted.
        adapter = new ArtistsAdapter(getActivity(), new ArrayList<>());
        recyclerView.setAdapter(adapter);
        applySortState();
        loadArtists();

        disposables.add(PlayerBroadcasts.dataSubject.a(AndroidSchedulers.mainThread())
                .a(event -> {
                    // With playerTypeHandlingEnabled the offset is 1, so the refresh happens only
                    // at queueSize 5; otherwise it happens at 4.
                    int playerTypeOffset = PlayerBroadcasts.playerTypeHandlingEnabled ? 1: 0;
                    if (event == AdPlacement.HOME_BANNER && PlayerBroadcasts.queueSize == 4 + playerTypeOffset) {
                        if (adapter.getItemCount() <= 0) {
                            return;
                        }

                        // Row 0 is rebound, then the list is scrolled by one pixel.
                        adapter.notifyItemChanged(0);
                        recyclerView.scrollBy(0, 1);
                    }
                }, error -> {
                    ThrowableExtension.printStackTrace(error);
                }));



        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Subscriptions are cleared first, so no queued update reaches the adapter or the progress
        // bar of a view being destroyed.
        disposables.clear();
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(getUserVisibleHint()) {
            Analytics.trackPage(getActivity(), "Artists页面");
        }
    }

    /**
     * The index is enabled only for "artist_key" order in list mode; any other order, or grid
     * mode, disables it.
     */
    private void applySortState(){
        String sortOrder = prefs.getArtistSortOrder();
        if(sortOrder.equals("artist_key") && !prefs.isArtistGrid())
            adapter.setIndexEnabled(true);
        else adapter.setIndexEnabled(false);
    }

    private void loadArtists() {
        // Holds the list the next diff compares against. getAndSet swaps in each new list as it is
        // processed, so a later emission is diffed against the previous emission rather than
        // against the adapter's first list.
        AtomicReference<List<Artist>> previousArtists = new AtomicReference<>(adapter.getArtists());
        disposables.add(DataManager.getInstance().getPlaylists()
                .d(artistList -> {

                    // compareTo is case-sensitive, so "Zed" sorts before "abba".
                    Collections.sort(artistList, (artist1, artist2) -> {
                        return artist1.name.compareTo(artist2.name);
                    });

                    // Sections are built from the list after it has been sorted.
                    IndexScrollerUtils.buildSections(artistList);


                    // The diff is computed inside this step, before the result reaches the
                    // callback, against the previously emitted list.
                    android.support.v7.d.c_2.b_2 diffResult = android.support.v7.d.c_2.a(
                            new ModelDiffCallback(artistList, previousArtists.getAndSet(artistList))
                    );


                    // The diff has already been computed at this point; the list and diff are
                    // wrapped together in a Pair for the callback.
                    return a.b.u.b(() ->
                            Pair.create(artistList, diffResult));
                }).b(Schedulers.single())
                .a(AndroidSchedulers.mainThread())
                .a(pair -> {
                    // A result that arrives after detach is dropped.
                    if (!isAdded()) return;

                    // The new list is set before pair.second is applied to the adapter, so the
                    // change notifications describe contents the adapter already holds.
                    adapter.setArtists(pair.first);
                    applySortState();
                    pair.second.a(adapter);
                    progressBar.setVisibility(View.GONE);
                    if(pair.first.isEmpty())
                        showEmptyState();
                    else emptyView.setVisibility(View.GONE);
                }, error -> {
                    // Errors still hide the spinner and show the empty state, so the screen is not
                    // left loading.
                    ThrowableExtension.printStackTrace(error);
                    if (!isAdded()) return;
                    progressBar.setVisibility(View.GONE);
                    showEmptyState();
                }));

    }

    /**
     * Each call colours the tip and the scan button from the current theme and wires the button to
     * ScanActivity.
     */
    private void showEmptyState(){
        emptyView.setVisibility(View.VISIBLE);
        FancyButton scan_now_button = (FancyButton) emptyView.findViewById(R.id.scan_button);
        (emptyView.findViewById(R.id.scan_button)).setOnClickListener(view -> openScanner());
        TextView tip = (TextView) emptyView.findViewById(R.id.tip_text);
        FragmentActivity activity = getActivity();
        tip.setTextColor(ThemeUtils.getTextColor(activity));
        scan_now_button.setTextColor(ThemeUtils.getButtonColor(activity));
        scan_now_button.setBorderColor(ThemeUtils.getButtonColor(activity));

    }

    private void openScanner(){
        Intent intent = new Intent(getActivity(), ScanActivity.class);
        getActivity().startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This list contributes no menu items.
        setHasOptionsMenu(false);
    }

}
