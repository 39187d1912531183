/*
 * Lists the songs of one genre, named by the genre_id argument, for hosts such as
 * ArtistDetailFragment2's child container. setupList creates the adapter and starts loadSongs.
 * loadSongs joins the songs relay with MusicDatabase.getGenreSongIds through m.a and shows the
 * id-matched result while keeping the scroll position. A PlayerBroadcasts.playStateSubject
 * subscription rebinds every row on play-state events. The subscriptions and the BaseActivity
 * listener are set up with the view and undone in onDestroyView.
 */
package music.technostore.mp3player.fragments;

import a.b.m;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.List;

import music.technostore.mp3player.R;
import music.technostore.mp3player.activities.BaseActivity;
import music.technostore.mp3player.adapters.ArtistSongsAdapter;
import music.technostore.mp3player.data.DataManager;
import music.technostore.mp3player.listeners.FragmentVisibilityListener;
import music.technostore.mp3player.model.Song;
import music.technostore.mp3player.provider.MusicDatabase;
import music.technostore.mp3player.utils.PlayerBroadcasts;

public class GenreSongsFragment extends Fragment implements FragmentVisibilityListener {

    ArtistSongsAdapter adapter;
    /**
     * Stays -1 when no arguments were given; setupList builds the adapter with whatever value it
     * holds.
     */
    int genreId = -1;
    private RecyclerView recyclerView;
    private int       scrollPosition;
    private LinearLayoutManager layoutManager;
    private AsyncTask loadTask = null;
    private CompositeDisposable disposables = new CompositeDisposable();

    public static GenreSongsFragment newInstance(int genreId) {
        GenreSongsFragment fragment = new GenreSongsFragment();
        Bundle args = new Bundle();
        args.putInt("genre_id", genreId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            genreId = getArguments().getInt("genre_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_artist_music, container, false);
        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view_songs);
        setupList();
        ((BaseActivity) getActivity()).addListener(this);
        disposables.add(PlayerBroadcasts.playStateSubject
                .g()
                .a(AndroidSchedulers.mainThread())
                .a(event -> {
                    // Every row is rebound on each event, and the event value itself is not used.
                    adapter.notifyItemRangeChanged(0,adapter.getItemCount());
                }, error -> {
                    ThrowableExtension.printStackTrace(error);
                }));
        return root;
    }

    @Override
    public void onDestroyView() {
        // Clears the subscriptions and detaches the adapter from the RecyclerView along with the
        // view, then drops the activity listener.
        super.onDestroyView();
        disposables.clear();
        recyclerView.setAdapter(null);
        ((BaseActivity) getActivity()).removeListener(this);
    }

    private void setupList() {
        layoutManager = new LinearLayoutManager(getActivity());
        adapter = new ArtistSongsAdapter(getActivity(), new ArrayList<Song>(), genreId);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        loadSongs();
    }

    private void loadSongs() {
        // getGenreSongIds supplies this genre's songs. The joining lambda receives the relay's
        // list first and this list second, and compares them only by id.
        m<List<Song>> genreSongs =  MusicDatabase.getInstance().getGenreSongIds(genreId);
        disposables.add(m.a(DataManager.getInstance().getSongsRelay(), genreSongs,
                (songs, tracks) -> com.a.a.j.a(songs)
                        .a((com.a.a.a.j<Song>) song -> com.a.a.j.a(tracks).c((com.a.a.a.j<Song>) track -> track.id == song.id))
                        .c())
                .b(Schedulers.io())
                .a(AndroidSchedulers.mainThread())
                .a(songs -> {
                    // Results that arrive after the fragment is detached are dropped.
                    if(!isAdded()) return;
                    adapter.setSongs(songs);
                    // The first visible position is read before notifyDataSetChanged and restored
                    // after it, so each new emission from the relay keeps the list at the same
                    // place.
                    scrollPosition = layoutManager.findFirstVisibleItemPosition();
                    adapter.notifyDataSetChanged();
                    recyclerView.scrollToPosition(scrollPosition);
                }, error -> {
                    ThrowableExtension.printStackTrace(error);
                }));
    }

    @Override
    public void onShown() {

    }

    @Override
    public void onHidden() {

    }

    @Override
    public void onForeground() {

    }

    @Override
    public void onBackground() {

    }
}
