/*
 * Shows an "add to playlist" chooser for songs given by path. The builder gathers the activity, an
 * optional title and the paths, and show() hands them to a new PlaylistDialog whose load() reads
 * the playlists on an io thread. Only playlists of type TYPE_LOCAL are kept and passed through
 * preparePlaylists. showList then builds the dialog on the main thread, with "new playlist" ahead
 * of the playlist names. A pick either opens CreatePlaylistDialog with the paths or adds them to
 * the chosen playlist off the main thread.
 */
package music.technostore.mp3player.bottomsheet;

import android.support.v4.app.FragmentActivity;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import music.technostore.mp3player.R;
import music.technostore.mp3player.dialogs.CreatePlaylistDialog;
import music.technostore.mp3player.fragments.PlaylistFragment;
import music.technostore.mp3player.model.Playlist;
import music.technostore.mp3player.provider.PlaylistProvider;
import music.technostore.mp3player.utils.DeviceUtils;

/**
 * "Add to playlist" for local songs, given by path. Lists "new playlist" and the user's local
 * playlists (favourites first). A playlist adds the songs to it; "new playlist" asks for a name
 * and adds the songs to the new list (CreatePlaylistDialog).
 */
public class PlaylistDialog {

    /** Playlist.type of a list of local song paths (1 holds YouTube video ids). */
    private static final int TYPE_LOCAL = 0;

    private final FragmentActivity activity;
    private final String title;
    private final ArrayList<String> paths;

    private PlaylistDialog(PlaylistDialogBuilder builder) {
        this.activity = builder.activity;
        this.title = builder.title;
        this.paths = builder.paths;
    }

    public static class PlaylistDialogBuilder {
        private final FragmentActivity activity;
        private String title;
        /**
         * Starts empty, so show() works even when no paths were set.
         */
        private ArrayList<String> paths = new ArrayList<>();

        public PlaylistDialogBuilder(FragmentActivity activity) {
            this.activity = activity;
        }

        public PlaylistDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public PlaylistDialogBuilder setSongPaths(ArrayList<String> paths) {
            return setPaths(paths);
        }

        public PlaylistDialogBuilder setPaths(List<String> paths) {
            // Copies the caller's list, so later changes to it do not reach the dialog; null gives
            // an empty list, so paths is never null.
            this.paths = paths != null ? new ArrayList<>(paths) : new ArrayList<>();
            return this;
        }

        /**
         * Loads the playlists off the main thread, then shows the dialog.
         */
        public void show() {
            new PlaylistDialog(this).load();
        }
    }

    private void load() {
        Single.fromCallable(() -> {
            List<Playlist> local = new ArrayList<>();
            // blockingGet waits for the provider's result, which is fine here because the callable
            // runs on Schedulers.io(); an error lands in printStackTrace, and no dialog appears.
            for (Playlist playlist : PlaylistProvider.getPlaylists().source.blockingGet()) {
                if (playlist.type == TYPE_LOCAL) {
                    local.add(playlist);
                }
            }
            // Puts favourites first, creating it if it is not stored yet.
            PlaylistProvider.preparePlaylists(local);
            return local;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showList, Throwable::printStackTrace);
    }

    private void showList(List<Playlist> playlists) {
        // The playlists arrive asynchronously; if the activity is finishing by then, the dialog is
        // not shown.
        if (activity.isFinishing()) return;
        List<String> names = new ArrayList<>();
        names.add(activity.getString(R.string.playlist_dialog_new));
        for (Playlist playlist : playlists) {
            names.add(playlist.name);
        }
        // The title falls back to the add_to_playlist string when setTitle was never called or was
        // given null.
        new MaterialDialog.Builder(activity)
                .title(title != null ? title : activity.getString(R.string.add_to_playlist))
                .items(names)
                .itemsCallback((dialog, itemView, position, text) -> {
                    // Positions are shifted by one because "new playlist" sits at 0: position 3
                    // picks playlists.get(2).
                    if (position == 0) {
                        CreatePlaylistDialog.newInstanceForSongs(paths)
                                .show(activity.getSupportFragmentManager(), CreatePlaylistDialog.class.getSimpleName());
                    } else {
                        addTo(playlists.get(position - 1));
                    }
                })
                .negativeText(R.string.dialog_cancel)
                .show();
    }

    private void addTo(Playlist playlist) {
        final long playlistId = playlist.id;
        // addSongs runs on an io thread; its result goes to showSongsAdded on the main thread, and
        // then the playlist screen is told that this id changed.
        Single.fromCallable(() -> PlaylistProvider.addSongs(playlistId, paths))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(added -> {
                    DeviceUtils.showSongsAdded(activity, added);
                    PlaylistFragment.notifyPlaylistUpdated(activity, playlistId);
                }, Throwable::printStackTrace);
    }
}
