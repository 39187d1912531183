/*
 * Builds a picker of the user's online playlists and adds the given videos to the chosen one,
 * doing each database step on the io scheduler and each dialog or toast on the main thread. show()
 * loads and filters the playlists, and showList turns them into a list whose first row is the
 * new-playlist row. A pick goes straight to addTo, or goes through askName and createAndAdd, which
 * create the playlist and then pass its id to addTo. The videos list is fixed when build() runs
 * and is shared by every later step.
 */
package music.technostore.mp3player.youtube.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import music.technostore.mp3player.R;
import music.technostore.mp3player.fragments.PlaylistFragment;
import music.technostore.mp3player.model.Playlist;
import music.technostore.mp3player.provider.PlaylistProvider;
import music.technostore.mp3player.youtube.database.ComponentRegistry;
import music.technostore.mp3player.youtube.model.VideoItem;

/**
 * "Add to playlist" for online tracks: lists "new playlist" and the user's online playlists
 * (Playlist.type 1, which hold video ids). Picking one stores the videos (the video table keeps
 * their title, artist and duration) and adds their ids to it; "new playlist" asks for a name
 * first.
 */
public class PlaylistPickerDialog {

    /** Playlist.type of a list of YouTube video ids. */
    private static final int TYPE_ONLINE = 1;

    private final Context context;
    private final String title;
    private final List<VideoItem> videos;

    /**
     * The dialog keeps the builder's own list rather than a copy; setVideos always replaces that
     * list with a fresh one, so calling it again on the builder after build() leaves this dialog's
     * videos as they were.
     */
    private PlaylistPickerDialog(PlaylistDialogBuilder builder) {
        this.context = builder.context;
        this.title = builder.title;
        this.videos = builder.videos;
    }

    public static class PlaylistDialogBuilder {
        private final Context context;
        private String title;
        private List<VideoItem> videos = new ArrayList<>();

        public PlaylistDialogBuilder(Context context) {
            this.context = context;
        }

        public PlaylistDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public PlaylistDialogBuilder setVideos(List<VideoItem> videos) {
            // Copying keeps later changes to the caller's list away from the dialog; null becomes
            // an empty list, so addTo never iterates over a null.
            this.videos = videos != null ? new ArrayList<>(videos) : new ArrayList<>();
            return this;
        }

        /**
         * The dialog, not yet loaded nor shown: its show() loads the playlists off the main
         * thread, then shows the list.
         */
        public PlaylistPickerDialog build() {
            return new PlaylistPickerDialog(this);
        }

        public void show() {
            build().show();
        }
    }

    public void show() {
        Single.fromCallable(() -> {
            List<Playlist> online = new ArrayList<>();
            // blockingGet waits for the playlists, which is why this callable runs under
            // subscribeOn(Schedulers.io()) and not on the main thread.
            for (Playlist playlist : PlaylistProvider.getPlaylists().source.blockingGet()) {
                if (playlist.type == TYPE_ONLINE) {
                    online.add(playlist);
                }
            }
            return online;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showList, Throwable::printStackTrace);
    }

    private void showList(List<Playlist> playlists) {
        List<String> names = new ArrayList<>();
        names.add(context.getString(R.string.playlist_dialog_new));
        for (Playlist playlist : playlists) {
            names.add(playlist.name);
        }
        new MaterialDialog.Builder(context)
                .title(title != null ? title : context.getString(R.string.add_to_playlist))
                .items(names)
                .itemsCallback((dialog, itemView, position, text) -> {
                    // Row 0 is the new-playlist entry added before the names, so the list rows are
                    // shifted by one: row 3 is playlists.get(2).
                    if (position == 0) {
                        askName();
                    } else {
                        addTo(playlists.get(position - 1).id);
                    }
                })
                .negativeText(R.string.dialog_cancel)
                .show();
    }

    /**
     * Asks the new playlist's name; an empty name or one already taken is refused with a toast.
     */
    private void askName() {
        new MaterialDialog.Builder(context)
                .title(R.string.playlist_dialog_new)
                .input(context.getString(R.string.playlist_edit_hint), "", false,
                        (dialog, input) -> {
                        })
                .positiveText(R.string.create)
                .negativeText(R.string.dialog_cancel)
                .onPositive((dialog, which) -> {
                    // trim() turns a name made only of spaces into an empty one, so that name is
                    // refused here too.
                    String name = dialog.getInputEditText().getText().toString().trim();
                    if (TextUtils.isEmpty(name)) {
                        Toast.makeText(context, R.string.title_is_null, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    createAndAdd(name);
                })
                .show();
    }

    private void createAndAdd(String name) {
        Single.fromCallable(() -> {
            // -2 marks a name already taken and is kept apart from -1, which the subscriber reads
            // as a failed create.
            if (PlaylistProvider.findPlaylistId(name) != -1) {
                return -2L;
            }
            return PlaylistProvider.createPlaylist(name, TYPE_ONLINE);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(id -> {
                    if (id == -2L) {
                        Toast.makeText(context, context.getString(R.string.playlist_already_exist, name),
                                Toast.LENGTH_SHORT).show();
                    } else if (id == -1L) {
                        Toast.makeText(context, R.string.add_playlist_unknow_error, Toast.LENGTH_SHORT).show();
                    } else {
                        addTo(id);
                    }
                }, Throwable::printStackTrace);
    }

    /**
     * Both the new-playlist path and a direct pick end here; the writes run on the io scheduler
     * and the toast on the main thread, and an error is only printed.
     */
    private void addTo(long playlistId) {
        Single.fromCallable(() -> {
            // The videos are written to the video table first, replacing rows with the same id,
            // because the playlist stores only the ids and its tracks are later looked up there.
            ComponentRegistry.getInstance().getVideoDao().insertAll(videos);
            List<String> ids = new ArrayList<>();
            for (VideoItem video : videos) {
                ids.add(video.getId());
            }
            return PlaylistProvider.addSongs(playlistId, ids);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(added -> {
                    // The count returned by addSongs picks the plural form and also fills in the
                    // number, so 3 gives the text for three songs added.
                    Toast.makeText(context, context.getResources().getQuantityString(
                            R.plurals.found_songs_added, added, added), Toast.LENGTH_SHORT).show();
                    PlaylistFragment.notifyPlaylistUpdated(context, playlistId);
                }, Throwable::printStackTrace);
    }
}
