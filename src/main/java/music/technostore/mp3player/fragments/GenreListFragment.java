/*
 * Shows the list of genres that still have songs, built from DataManager's genre source and its
 * songs relay. loadGenres joins the two through m.a, looks up each genre's songs in MusicDatabase,
 * and computes a diff against the previous emission off the main thread. The new list and its diff
 * are then applied together with AndroidSchedulers.mainThread() given to the chain. A second
 * subscription to PlayerBroadcasts.dataSubject rebinds the first row for the home banner at one
 * queue size. Both subscriptions live in disposables and are cleared in onDestroyView, and an
 * empty result shows a prompt that opens ScanActivity.
 */
package music.technostore.mp3player.fragments;

import a.b.m;
import a.b.u;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.g.j;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import mehdi.sakout.fancybuttons.FancyButton;

import music.technostore.mp3player.R;
import music.technostore.mp3player.activities.ScanActivity;
import music.technostore.mp3player.adapters.GenreAdapter;
import music.technostore.mp3player.ads.AdPlacement;
import music.technostore.mp3player.data.DataManager;
import music.technostore.mp3player.diffcallbacks.EntryDiffCallback;
import music.technostore.mp3player.model.Genre;
import music.technostore.mp3player.model.Song;
import music.technostore.mp3player.model.ThemeUtils;
import music.technostore.mp3player.provider.MusicDatabase;
import music.technostore.mp3player.utils.AppPreferences;
import music.technostore.mp3player.utils.Analytics2;
import music.technostore.mp3player.utils.PlayerBroadcasts;
import music.technostore.mp3player.utils.ThemeHelper;
import music.technostore.mp3player.utils.WrapLinearLayoutManager;
import music.technostore.mp3player.widgets.indexScroller.IndexHelper;

public class GenreListFragment extends BaseFragment {

    private GenreAdapter adapter;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private View emptyView;
    private AppPreferences dataManager;
    private CompositeDisposable disposables = new CompositeDisposable();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataManager = AppPreferences.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recyclerview, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        emptyView = rootView.findViewById(R.id.no_data_layout);

        // Tints the progress bar with e_2.j's color for the current theme key.
        com.afollestad.appthemeengine.c.b_2.a(progressBar, e_2.j(getActivity(),
                ThemeHelper.getAteKey(getActivity())), false);

        // The adapter starts empty. loadGenres seeds its diff baseline from adapter.getGenres(),
        // so the adapter has to exist before that call.
        adapter = new GenreAdapter(getActivity(), new ArrayList<>());
        recyclerView.setAdapter(adapter);

        setupLayoutManager();
        loadGenres();
        disposables.add(PlayerBroadcasts.dataSubject
                .a(AndroidSchedulers.mainThread())
                .a(placement -> {
                    // Reacts only to HOME_BANNER events, and only when the queue size equals 5, or
                    // 6 when playerTypeHandlingEnabled is set. Then row 0 is rebound if the list
                    // has any rows.
                    if(placement != AdPlacement.HOME_BANNER) return;
                    int queueSize = PlayerBroadcasts.queueSize;
                    int minimumTracks = 5 + (PlayerBroadcasts.playerTypeHandlingEnabled ? 1 : 0);
                    if(queueSize == minimumTracks) {
                        if(adapter.getItemCount() <= 0) return;

                        adapter.notifyItemChanged(0);
                    }
                }, error -> {
                    ThrowableExtension.printStackTrace(error);
                }));
        return rootView;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleHint) {
        super.setUserVisibleHint(isVisibleHint);
        // The page is tracked each time the hint turns visible, including every return to this
        // page.
        if (getUserVisibleHint()) {
            Analytics2.trackPage(getActivity(), "Genres页面");
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing disposes both subscriptions, so no later result reaches the views being
        // destroyed.
        disposables.clear();
        super.onDestroyView();
    }


    private void setupLayoutManager() {
        WrapLinearLayoutManager layoutManager = new WrapLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
    }

    private void loadGenres() {
        Context context = getActivity();
        // The first diff compares against whatever the adapter holds now. Each later emission
        // swaps itself in through getAndSet, so every diff compares two consecutive lists.
        AtomicReference<List<Genre>> previousGenres = new AtomicReference<>(adapter.getGenres());
        disposables.add(m.a(DataManager.getInstance().getGenres(),
                DataManager.getInstance().getSongsRelay(),
                (genres, musicItems) -> {
                    List<Genre> genres1 = new ArrayList<>();
                    for(Genre genre : genres) {
                        List<Song> tracksInGenre = MusicDatabase.getInstance().getSongsByGenre(context, genre.id);
                        List<Song> tracks = com.a.a.j.a(musicItems)
                                .a((com.a.a.a.j<Song>) song -> com.a.a.j.a(tracksInGenre)
                                        .c((com.a.a.a.j<Song>) track -> track.id == song.id))
                                .c();
                        // A genre is kept only when the id comparison leaves songs. The first one
                        // becomes coverSong, which the detail screen requests as artwork, and
                        // songCount is how many there are; a genre with 3 matching songs gets
                        // songCount 3.
                        if(tracks.size() > 0) {
                            genre.coverSong = tracks.get(0);//first track to generate thumbnail
                            genre.songCount = tracks.size();
                            genres1.add(genre);
                        }
                    }
                    return genres1;
                })
                .d(genres -> {
                    IndexHelper.prepare(genres);
                    // The diff against the previously emitted list is computed here, off the main
                    // thread. It is paired with the new list so both are applied together.
                    android.support.v7.d.c_2.b_2 result = android.support.v7.d.c_2.a(new EntryDiffCallback(genres, previousGenres.getAndSet(genres)));
                    return u.b(() -> {
                        return j.a(genres, result);
                    });
                })
                .b(Schedulers.single())
                .a(AndroidSchedulers.mainThread())
                .a(event -> {
                    // Results that arrive after the fragment is detached are dropped before any
                    // view is touched.
                    if(!isAdded()) return;
                    // The new list is set on the adapter first, and only then is the adapter
                    // handed to event.b.a.
                    adapter.setGenres(event.a);
                    event.b.a(adapter);
                    // The spinner is hidden on every result, empty or not.
                    progressBar.setVisibility(View.GONE);
                    if (event.a.isEmpty()) showEmptyState();
                    else emptyView.setVisibility(View.GONE);
                }, error -> {
                    ThrowableExtension.printStackTrace(error);
                }));
    }

    /**
     * Shows the empty layout, wires the scan button to openScanner and colors the tip and the
     * button from ThemeUtils. It can run on several emissions and simply reassigns the same
     * listener.
     */
    private void showEmptyState() {
        emptyView.setVisibility(View.VISIBLE);
        FancyButton scanButton = (FancyButton) emptyView.findViewById(R.id.scan_button);
        emptyView.findViewById(R.id.scan_button).setOnClickListener(view -> openScanner());
        TextView tipText = (TextView) emptyView.findViewById(R.id.tip_text);
        Context context = getActivity();
        tipText.setTextColor(ThemeUtils.getTextColor(context));
        scanButton.setTextColor(ThemeUtils.getButtonColor(context));
        scanButton.setBorderColor(ThemeUtils.getButtonColor(context));
    }

    private void openScanner() {
        Intent i = new Intent(getActivity(), ScanActivity.class);
        getActivity().startActivity(i);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With the options menu turned off, the sort and show-as menus below are inflated only if
        // setHasOptionsMenu(true) is called later.
        setHasOptionsMenu(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.album_sort_by, menu);
        menuInflater.inflate(R.menu.menu_show_as, menu);
    }

}
