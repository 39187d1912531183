/*
 * Lists one artist's music in a RecyclerView. The artist id from the arguments is read in
 * onCreate, handed to ArtistSongsAdapter in onCreateView, and used to filter DataManager's song
 * stream. Each emission of that stream replaces the adapter's songs, and each play-state broadcast
 * rebinds every row. Both subscriptions live in disposables, and the host BaseActivity keeps this
 * fragment as a listener; onDestroyView clears the subscriptions and removes the listener.
 */
package music.technostore.mp3player.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import java.util.ArrayList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import music.technostore.mp3player.R;
import music.technostore.mp3player.activities.BaseActivity;
import music.technostore.mp3player.adapters.ArtistSongsAdapter;
import music.technostore.mp3player.data.DataManager;
import music.technostore.mp3player.listeners.FragmentVisibilityListener;
import music.technostore.mp3player.model.Song;
import music.technostore.mp3player.utils.PlayerBroadcasts;

/**
 * The artist's albums and songs, shown as a child of the artist detail screen: the songs of the
 * filtered library whose artist id matches, in ArtistSongsAdapter (albums strip, shuffle row,
 * songs).
 */
public class ArtistMusicFragment extends Fragment implements FragmentVisibilityListener {

    ArtistSongsAdapter adapter;
    /**
     * Stays -1 when no arguments are given.
     */
    long artistId = -1;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Stores artistId under "artist_id" for onCreate to read back.
     */
    public static ArtistMusicFragment newInstance(long artistId) {
        ArtistMusicFragment fragment = new ArtistMusicFragment();
        Bundle args = new Bundle();
        args.putLong("artist_id", artistId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments artistId stays -1, so the filter in loadSongs matches only songs
            // whose artistId is -1.
            artistId = getArguments().getLong("artist_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_artist_music, container, false);
        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view_songs);
        layoutManager = new LinearLayoutManager(getActivity());
        // The adapter starts empty; loadSongs fills it when the stream first emits.
        adapter = new ArtistSongsAdapter(getActivity(), new ArrayList<Song>(), artistId);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        loadSongs();
        ((BaseActivity) getActivity()).addListener(this);
        // On every play-state event, binding re-runs for the full item range; the song list itself
        // is left untouched.
        disposables.add(PlayerBroadcasts.playStateSubject.source
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> adapter.notifyItemRangeChanged(0, adapter.getItemCount()),
                        error -> ThrowableExtension.printStackTrace(error)));
        return root;
    }

    private void loadSongs() {
        disposables.add(DataManager.getInstance().getSongsFiltered(song -> song.artistId == artistId).source
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(songs -> {
                    // Emissions that arrive after the fragment was removed are dropped.
                    if (!isAdded()) return;
                    adapter.setSongs(songs);
                    // Reloads keep the first visible row in place.
                    int scrollPosition = layoutManager.findFirstVisibleItemPosition();
                    adapter.notifyDataSetChanged();
                    // findFirstVisibleItemPosition returns -1 when no row is laid out, as on the
                    // first load, and max turns that into 0.
                    recyclerView.scrollToPosition(Math.max(scrollPosition, 0));
                }, error -> ThrowableExtension.printStackTrace(error)));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear() disposes both subscriptions but keeps the container usable, so a recreated view
        // can add new ones.
        disposables.clear();
        // Detaching the adapter makes the RecyclerView remove its current row views.
        recyclerView.setAdapter(null);
        ((BaseActivity) getActivity()).removeListener(this);
    }
}
