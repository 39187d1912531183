/*
 * Edits to the query field feed a BehaviorSubject. After a 200 ms debounce and de-duplication, the
 * query is combined with the song relay, so either a new query or a changed library reruns search.
 * showResults applies the matches on the main thread. A second subscription rebinds every row on
 * each play-state emission. Both subscriptions sit in one CompositeDisposable, which onDestroy
 * clears before detaching the adapter.
 */
package music.technostore.mp3player.activities;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import music.technostore.mp3player.R;
import music.technostore.mp3player.adapters.SongsListAdapter;
import music.technostore.mp3player.data.DataManager;
import music.technostore.mp3player.model.Song;
import music.technostore.mp3player.utils.PlayerBroadcasts;
import music.technostore.mp3player.utils.WrapLinearLayoutManager;

/**
 * Library search: the songs of the filtered library whose title, artist or album contains the
 * query (ignoring case), in SongsListAdapter, so a tap plays the results from that song.
 */
public class SearchActivity extends BaseActivity {

    /**
     * The empty default gives combineLatest a query before any typing, so the first emission, once
     * the relay has songs, is an empty result.
     */
    private final BehaviorSubject<String> queries = BehaviorSubject.createDefault("");
    private final CompositeDisposable disposables = new CompositeDisposable();
    private SongsListAdapter adapter;
    private RecyclerView recyclerView;
    private TextView emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        emptyView = (TextView) findViewById(R.id.search_empty);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new WrapLinearLayoutManager(this));
        adapter = new SongsListAdapter(this, new ArrayList<Song>(), null, false, false);
        recyclerView.setAdapter(adapter);

        EditText queryView = (EditText) findViewById(R.id.search_query);
        queryView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                queries.onNext(s.toString());
            }
        });

        // Typing settles for 200 ms before the library is searched again.
        disposables.add(Observable.combineLatest(
                queries.debounce(200, TimeUnit.MILLISECONDS).distinctUntilChanged(),
                DataManager.getInstance().getSongsRelay().source,
                SearchActivity::search)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showResults, error -> ThrowableExtension.printStackTrace(error)));

        // notifyItemRangeChanged over every item rebinds the rows in place without replacing the
        // song list.
        disposables.add(PlayerBroadcasts.playStateSubject.source
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(state -> adapter.notifyItemRangeChanged(0, adapter.getItemCount()),
                        error -> ThrowableExtension.printStackTrace(error)));
    }

    /**
     * An empty query finds nothing.
     */
    static List<Song> search(String query, List<Song> songs) {
        List<Song> result = new ArrayList<>();
        // The query is trimmed and lowercased once, so each song field only needs lowercasing. For
        // example, " Bea " becomes "bea" and matches the title "Beat It".
        String needle = query.trim().toLowerCase(Locale.getDefault());
        // A blank query such as "   " trims to empty and returns no songs without scanning the
        // library.
        if (needle.isEmpty()) return result;
        for (Song song : songs) {
            // The five fields are checked in turn and the check stops at the first match, so a
            // song matching on several fields is added only once, in library order.
            if (contains(song.title, needle) || contains(song.artistName, needle)
                    || contains(song.artist, needle) || contains(song.albumName, needle)
                    || contains(song.album, needle)) {
                result.add(song);
            }
        }
        return result;
    }

    private static boolean contains(String text, String needle) {
        // Null or empty fields never match. Both sides are lowercased with the same default
        // locale, so case folding agrees.
        return !TextUtils.isEmpty(text) && text.toLowerCase(Locale.getDefault()).contains(needle);
    }

    private void showResults(List<Song> songs) {
        adapter.setSongs(songs);
        adapter.notifyDataSetChanged();
        // Uses the latest typed value, not the debounced one. The no-results view shows only for a
        // non-blank query with zero matches, so a blank field shows neither results nor that
        // message.
        boolean hasQuery = !TextUtils.isEmpty(queries.getValue() == null ? null : queries.getValue().trim());
        emptyView.setVisibility(hasQuery && songs.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * The search screen has no search or ads items of its own.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        recyclerView.setAdapter(null);
        super.onDestroy();
    }
}
