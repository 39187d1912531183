/*
 * start passes the playlist and the caller flag as extras and waits on REQUEST_CODE; onCreate
 * reads them back. The selection list is rebuilt from the song relay on each emission, carrying
 * ticked ids over from the adapter. The adapter's selection callback keeps the add button and the
 * subtitle count in step. Adding reads the relay once, writes the ticked songs' paths on the io
 * scheduler, and returns the updated playlist; on failure the button is re-enabled.
 */
package music.technostore.mp3player.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import music.technostore.mp3player.R;
import music.technostore.mp3player.adapters.SongSelectionListAdapter;
import music.technostore.mp3player.data.DataManager;
import music.technostore.mp3player.model.Playlist;
import music.technostore.mp3player.model.SelectableSong;
import music.technostore.mp3player.model.Song;
import music.technostore.mp3player.provider.PlaylistProvider;
import music.technostore.mp3player.utils.DeviceUtils;
import music.technostore.mp3player.widgets.indexScroller.IndexScrollerUtils;

/**
 * Picks library songs for a playlist, after creating one or from its detail screen. The ticked
 * songs are added to the playlist and the playlist goes back to the caller (request 120, extras
 * "Extra_Playlist", its songCount the number added, and "from_playlist_detail").
 */
public class SetNewPlaylistActivity extends BaseActivity {

    /**
     * The caller matches this code in its activity result to recognise this screen's reply.
     */
    public static final int REQUEST_CODE = 120;

    private Playlist playlist;
    private boolean fromPlaylistDetail;
    private SongSelectionListAdapter adapter;
    private Button addButton;
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * startActivityForResult is used so the caller gets the playlist back.
     */
    public static void start(Activity activity, Playlist playlist, boolean fromPlaylistDetail) {
        Intent intent = new Intent(activity, SetNewPlaylistActivity.class);
        intent.putExtra("Extra_Playlist", playlist);
        intent.putExtra("from_playlist_detail", fromPlaylistDetail);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A Playlist must be in the intent, as start puts it there; its name titles the screen and
        // its id receives the songs.
        playlist = (Playlist) getIntent().getSerializableExtra("Extra_Playlist");
        fromPlaylistDetail = getIntent().getBooleanExtra("from_playlist_detail", false);
        setContentView(R.layout.activity_set_new_playlist);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(playlist.name);

        addButton = (Button) findViewById(R.id.add_songs_button);
        addButton.setOnClickListener(v -> addSelectedSongs());

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        View header = LayoutInflater.from(this).inflate(R.layout.header_select_all, recyclerView, false);
        // The adapter starts with no items; the relay subscription below fills it. The callback
        // gets the tick count, so with 3 ticked the button is enabled and the subtitle uses the
        // NNNtracks_selected plural for 3.
        adapter = new SongSelectionListAdapter(this, Collections.<SelectableSong>emptyList(), header,
                (oldCount, newCount) -> {
                    addButton.setEnabled(newCount > 0);
                    getSupportActionBar().setSubtitle(DeviceUtils.getQuantityString(this,
                            R.plurals.NNNtracks_selected, newCount));
                });
        adapter.setSelectable(true);
        recyclerView.setAdapter(adapter);

        disposables.add(DataManager.getInstance().getSongsRelay().source
                .map(songs -> {
                    List<SelectableSong> items = new ArrayList<>();
                    // Ticks are carried over by song id, so a song still in the new library stays
                    // ticked, and a ticked song that left the library drops out.
                    List<Long> selectedIds = adapter.getSelectedIds();
                    for (Song song : songs) {
                        SelectableSong item = new SelectableSong(song);
                        item.selected = selectedIds.contains(song.id);
                        items.add(item);
                    }
                    // Sections are built for the finished list before it reaches the adapter, so
                    // the index scroller matches the new items.
                    IndexScrollerUtils.buildSections(items);
                    return items;
                })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> {
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                }, error -> ThrowableExtension.printStackTrace(error)));
    }

    private void addSelectedSongs() {
        // Disabled first, so a second tap cannot add the same songs again while the write is
        // running.
        addButton.setEnabled(false);
        // A copy, so ticks changed during the write don't alter what is added.
        final List<Long> selectedIds = new ArrayList<>(adapter.getSelectedIds());
        // firstOrError takes a single emission of the relay and ends, so a later library change
        // does not trigger another add.
        disposables.add(DataManager.getInstance().getSongsRelay().source
                .firstOrError()
                .map(songs -> {
                    // The paths go in library order.
                    List<String> paths = new ArrayList<>();
                    for (Song song : songs) {
                        if (selectedIds.contains(song.id)) paths.add(song.path);
                    }
                    // Whatever addSongs returns becomes the playlist's songCount in the result.
                    return PlaylistProvider.addSongs(playlist.id, paths);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(added -> {
                    playlist.songCount = added;
                    Intent data = new Intent();
                    data.putExtra("Extra_Playlist", playlist);
                    data.putExtra("from_playlist_detail", fromPlaylistDetail);
                    // The from_playlist_detail flag is sent back as received, so the caller can
                    // tell its two uses of this screen apart.
                    setResult(RESULT_OK, data);
                    finish();
                }, error -> {
                    ThrowableExtension.printStackTrace(error);
                    // Re-enabling the button keeps the ticks and lets the user try again.
                    addButton.setEnabled(true);
                }));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onDestroy() {
        // Disposing stops the relay and add callbacks from touching the adapter or finishing a
        // destroyed screen.
        disposables.clear();
        super.onDestroy();
    }
}
