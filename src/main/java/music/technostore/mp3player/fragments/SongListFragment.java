package music.technostore.mp3player.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.appthemeengine.e_2;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import mehdi.sakout.fancybuttons.FancyButton;

import music.technostore.mp3player.R;
import music.technostore.mp3player.activities.ScanActivity;
import music.technostore.mp3player.adapters.SongsListAdapter;
import music.technostore.mp3player.ads.AdPlacement;
import music.technostore.mp3player.data.DataManager;
import music.technostore.mp3player.diffcallbacks.SongDiffCallback;
import music.technostore.mp3player.model.Song;
import music.technostore.mp3player.model.ThemeUtils;
import music.technostore.mp3player.utils.Analytics2;
import music.technostore.mp3player.utils.AppPreferences;
import music.technostore.mp3player.utils.PlayerBroadcasts;
import music.technostore.mp3player.utils.ThemeHelper;
import music.technostore.mp3player.utils.WrapLinearLayoutManager;

/**
 * The Songs tab: every song of the filtered library in SongsListAdapter. A tap plays the list from
 * that song; an empty library offers the scanner, as the albums, artists and genres tabs do.
 */
public class SongListFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private View emptyView;
    private SongsListAdapter adapter;
    private AppPreferences prefs;
    private CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = AppPreferences.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        emptyView = rootView.findViewById(R.id.no_data_layout);

        com.afollestad.appthemeengine.c.b_2.a(progressBar, e_2.j(getActivity(),
                ThemeHelper.getThemeKey(getActivity())), false);

        recyclerView.setLayoutManager(new WrapLinearLayoutManager(getActivity()));
        adapter = new SongsListAdapter(getActivity(), new ArrayList<Song>(), null, false, true);
        recyclerView.setAdapter(adapter);

        loadSongs();

        // The playing row shows the visualizer, so every row is rebound when the play state
        // changes. The payload rebinds each row in its own holder, so a row menu opened from
        // that holder still finds its row.
        disposables.add(PlayerBroadcasts.playStateSubject.source
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(state -> {
                    if (adapter.getItemCount() > 0) {
                        adapter.notifyItemRangeChanged(0, adapter.getItemCount(), state);
                    }
                }, error -> ThrowableExtension.printStackTrace(error)));

        // Row 0 carries the native ad, which arrives after the list is bound: a new home banner
        // state rebinds it, in its own holder as above.
        disposables.add(PlayerBroadcasts.dataSubject.source
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(placement -> {
                    if (placement == AdPlacement.HOME_BANNER && adapter.getItemCount() > 0) {
                        adapter.notifyItemChanged(0, placement);
                    }
                }, error -> ThrowableExtension.printStackTrace(error)));
        return rootView;
    }

    private void loadSongs() {
        // The diff against the previously emitted list is computed off the main thread and
        // applied after the new list is in the adapter.
        AtomicReference<List<Song>> previousSongs = new AtomicReference<>(adapter.getSongs());
        disposables.add(DataManager.getInstance().getSongsRelay().source
                .map(this::sortSongs)
                .map(songs -> android.support.v4.g.j.a(songs,
                        android.support.v7.d.c_2.a(new SongDiffCallback(songs, previousSongs.getAndSet(songs)))))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pair -> {
                    if (!isAdded()) return;
                    List<Song> songs = pair.a;
                    adapter.setSongs(songs);
                    // Sections follow the sort order the index is built for.
                    adapter.setSectionsEnabled("title_key".equals(prefs.getSongSortOrder()));
                    pair.b.a(adapter);
                    progressBar.setVisibility(View.GONE);
                    if (songs.isEmpty()) showEmptyState();
                    else emptyView.setVisibility(View.GONE);
                }, error -> ThrowableExtension.printStackTrace(error)));
    }

    /**
     * The library's songs in the order song_sort_order names: "title_key" (the default) by title,
     * "title_key DESC" by title backwards; any other order keeps the library's.
     */
    private List<Song> sortSongs(List<Song> songs) {
        String sortOrder = prefs.getSongSortOrder();
        if (!sortOrder.startsWith("title_key")) {
            return songs;
        }
        Comparator<Song> byTitle = (song1, song2) -> song1.title.compareToIgnoreCase(song2.title);
        return com.a.a.j.a(songs).a(sortOrder.endsWith("DESC") ? Collections.reverseOrder(byTitle) : byTitle).c();
    }

    private void showEmptyState() {
        emptyView.setVisibility(View.VISIBLE);
        FancyButton scanButton = (FancyButton) emptyView.findViewById(R.id.scan_button);
        scanButton.setOnClickListener(view -> openScanner());
        TextView tipText = (TextView) emptyView.findViewById(R.id.tip_text);
        FragmentActivity activity = getActivity();
        tipText.setTextColor(ThemeUtils.getTextColor(activity));
        scanButton.setTextColor(ThemeUtils.getButtonColor(activity));
        scanButton.setBorderColor(ThemeUtils.getButtonColor(activity));
    }

    private void openScanner() {
        getActivity().startActivity(new Intent(getActivity(), ScanActivity.class));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            Analytics2.trackPage(getActivity(), "Songs页面");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public void onDestroyView() {
        disposables.clear();
        recyclerView.setAdapter(null);
        super.onDestroyView();
    }
}
