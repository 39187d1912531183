/*
 * Loads the stored playlists off the main thread, drops the favourites one, and keeps the rest in
 * playlists, which the adapter indexes by position. Ticks live in selectedIds, keyed by playlist
 * id. A row click toggles an id, then rebinds that row and updates the delete button. The button
 * opens a dialog naming the ticked playlists; confirming deletes them on the io scheduler,
 * notifies the Playlist tab and reloads, which also clears the ticks. Both subscriptions go into
 * one CompositeDisposable that onDestroy clears.
 */
package music.technostore.mp3player.activities;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import music.technostore.mp3player.R;
import music.technostore.mp3player.fragments.PlaylistFragment;
import music.technostore.mp3player.model.Playlist;
import music.technostore.mp3player.provider.PlaylistProvider;
import music.technostore.mp3player.utils.DeviceUtils;

/**
 * Manages the user's playlists (the Playlist tab's "manage" item): every stored playlist except
 * the favourites, with a tick each; the ticked ones are deleted after a confirmation, and the
 * Playlist tab is told to reload.
 */
public class PlaylistManageActivity extends BaseActivity {

    /**
     * The rows in provider order, minus favourites; adapter positions index straight into it, and
     * it is only replaced on the main thread inside the load callback.
     */
    private final List<Playlist> playlists = new ArrayList<>();
    /**
     * Ticked playlist ids. Because it is a set, a second click removes the id instead of adding a
     * duplicate, and a checkbox survives view recycling.
     */
    private final Set<Long> selectedIds = new HashSet<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    private PlaylistsAdapter adapter;
    private Button deleteButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_manage);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.screens_manage_playlists);

        deleteButton = (Button) findViewById(R.id.delete_playlists_button);
        deleteButton.setOnClickListener(v -> confirmDelete());

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PlaylistsAdapter();
        recyclerView.setAdapter(adapter);

        loadPlaylists();
    }

    /**
     * The favourites id is read before subscribing. The query runs on the io scheduler and
     * delivers on the main thread. An error is only printed, so the previous rows and ticks stay.
     */
    private void loadPlaylists() {
        final long favouritesId = PlaylistProvider.getFavouritesPlaylistId(this);
        disposables.add(PlaylistProvider.getPlaylists().source
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    playlists.clear();
                    for (Playlist playlist : result) {
                        // For example, with favourites id 1 and results with ids 1, 4 and 7, the
                        // rows are 4 and 7.
                        if (playlist.id != favouritesId) playlists.add(playlist);
                    }
                    // Ticks are dropped on every load, since ids from before a delete may no
                    // longer match any row; the button is disabled to match.
                    selectedIds.clear();
                    updateDeleteButton();
                    adapter.notifyDataSetChanged();
                }, error -> ThrowableExtension.printStackTrace(error)));
    }

    private void updateDeleteButton() {
        // With nothing ticked the button is off, so the dialog only opens with at least one tick.
        deleteButton.setEnabled(!selectedIds.isEmpty());
    }

    private void confirmDelete() {
        // The ids are copied when the dialog opens, so the ones deleted are exactly the ones named
        // in its message.
        final List<Long> ids = new ArrayList<>(selectedIds);
        List<String> names = new ArrayList<>();
        // Names follow row order, not set order: ticking Rock and then Jazz gives "Jazz, Rock" if
        // Jazz is listed first.
        for (Playlist playlist : playlists) {
            if (selectedIds.contains(playlist.id)) names.add(playlist.name);
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.delete_playlist_title)
                .setMessage(getString(R.string.delete_playlist_message, TextUtils.join(", ", names)))
                .setPositiveButton(R.string.delete, (dialog, which) -> deletePlaylists(ids))
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }

    /**
     * Runs the provider delete on the io scheduler. On failure it only prints the error, so
     * nothing reloads and the ticks stay.
     */
    private void deletePlaylists(List<Long> ids) {
        disposables.add(Completable.fromAction(() -> PlaylistProvider.deletePlaylists(ids))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    // The Playlist tab is told before this screen reloads, so both lists drop the
                    // deleted playlists.
                    PlaylistFragment.notifyPlaylistUpdated(this, -1L);
                    loadPlaylists();
                }, error -> ThrowableExtension.printStackTrace(error)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without calling super or inflating anything, so this screen's options menu
        // stays empty.
        return true;
    }

    @Override
    protected void onDestroy() {
        // Disposing here stops pending load or delete callbacks from touching the adapter or
        // button after the screen is gone.
        disposables.clear();
        super.onDestroy();
    }

    private class PlaylistsAdapter extends RecyclerView.Adapter<PlaylistHolder> {
        @Override
        public PlaylistHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PlaylistHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_playlist_manage, parent, false));
        }

        @Override
        public void onBindViewHolder(PlaylistHolder holder, int position) {
            Playlist playlist = playlists.get(position);
            holder.name.setText(playlist.name);
            holder.count.setText(DeviceUtils.getQuantityString(PlaylistManageActivity.this,
                    R.plurals.Nsongs, playlist.songCount));
            // The checkbox comes from selectedIds on every bind, not from the recycled view's own
            // state.
            holder.selected.setChecked(selectedIds.contains(playlist.id));
        }

        @Override
        public int getItemCount() {
            return playlists.size();
        }
    }

    private class PlaylistHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView name;
        final TextView count;
        final CheckBox selected;

        PlaylistHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.playlist_name);
            count = (TextView) view.findViewById(R.id.playlist_count);
            selected = (CheckBox) view.findViewById(R.id.playlist_selected);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // -1 is RecyclerView.NO_POSITION, given while the list is being reset; ignoring the
            // click avoids reading playlists at an invalid index.
            if (position == -1) return;
            long id = playlists.get(position).id;
            // remove returns false when the id was absent, and then it is added. For example, the
            // first click on id 4 ticks it and the second unticks it.
            if (!selectedIds.remove(id)) selectedIds.add(id);
            // Rebinding only this row redraws its checkbox from selectedIds.
            adapter.notifyItemChanged(position);
            updateDeleteButton();
        }
    }
}
