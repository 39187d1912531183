/*
 * Shows a text-input dialog that creates a named playlist and, when song paths were passed in,
 * adds those songs to it. The factory methods store the paths in the fragment arguments under
 * "songs". onCreate loads the existing playlist names, lower-cased, into existingNames, and the
 * input callback checks the typed name against that list before creating anything. A new playlist
 * with no songs opens SetNewPlaylistActivity; otherwise the songs are added and showSongsAdded
 * reports the result. The duplicate check only sees names after the load started in onCreate has
 * delivered them.
 */
package music.technostore.mp3player.dialogs;

import a.b.e.g;
import a.b.u;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import com.afollestad.materialdialogs.f;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import music.technostore.mp3player.R;
import music.technostore.mp3player.activities.SetNewPlaylistActivity;
import music.technostore.mp3player.fragments.CustomToast;
import music.technostore.mp3player.model.Playlist;
import music.technostore.mp3player.model.Song;
import music.technostore.mp3player.provider.PlaylistProvider;
import music.technostore.mp3player.utils.Analytics2;
import music.technostore.mp3player.utils.DeviceUtils;

public class CreatePlaylistDialog extends DialogFragment {

    /**
     * Holds the lower-cased names of existing playlists. It starts empty and is refilled when the
     * load in onCreate delivers, so until then no typed name counts as a duplicate.
     */
    private List<String> existingNames = new ArrayList<>();

    public static CreatePlaylistDialog newInstance(){
        // Passes null, so the arguments carry an empty list, which the input callback treats as
        // create-only.
        return newInstanceForSong(null);
    }

    public static CreatePlaylistDialog newInstanceForSong(Song song){
        // A null song leaves this list empty. Otherwise the list holds the song's path, which is
        // the identifier later given to addSongs.
        ArrayList<String> songIds = new ArrayList<>();
        if (song != null) {
            songIds = new ArrayList<>();
            songIds.add(song.path);
        }

        return newInstanceForSongs(songIds);
    }

    public static CreatePlaylistDialog newInstanceForSongs(ArrayList<String> songIds) {
        CreatePlaylistDialog fragment = new CreatePlaylistDialog();
        Bundle args = new Bundle();
        // Arguments survive fragment recreation, and the input callback reads the list back under
        // the same "songs" key.
        args.putStringArrayList("songs", songIds);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads all playlists and keeps their names lower-cased so the check in the input callback
        // ignores case; for example, "Road Trip" is stored as "road trip".
        PlaylistProvider.getPlaylists().d(Collections.emptyList())
                .a((g<List<Playlist>, List<String>>) playlists -> {
                    List<String> existingNames = new ArrayList<>();
                    for (Playlist playlist : playlists) {
                        existingNames.add(playlist.name.toLowerCase());
                    }
                    return existingNames;
                })
                .b(Schedulers.io())
                .a(AndroidSchedulers.mainThread())
                .a(
                        names -> {
                            // Replaces the contents in place, because the input callback reads
                            // this same field.
                            existingNames.clear();
                            existingNames.addAll(names);
                        },
                        e -> {
                            ThrowableExtension.printStackTrace(e);
                        }
                );
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds the dialog from the create and cancel labels and the edit hint; the anonymous
        // callback below receives the typed text.
        return new f.a_2(getActivity())
                .c(R.string.create)
                .d(R.string.dialog_cancel)
                .a(getString(R.string.playlist_edit_hint), "", false, new f.d_2() {
                    @Override
                    public void a(final f dialog, CharSequence input) {
                        final String name = input.toString();
                        // Lower-cases the input the same way the stored names were, so typing
                        // "MIX" matches an existing "Mix" and only shows the already-exists toast.
                        boolean exists = existingNames.contains(name.toLowerCase());
                        if (exists) {
                            CustomToast.makeText(getActivity(), getString(R.string.playlist_already_exist, name), false, Toast.LENGTH_SHORT).show2();
                        } else {
                            // Captures the activity before the asynchronous calls, so their
                            // callbacks use this instance rather than calling getActivity again
                            // later.
                            final Activity context = getActivity();
                            // createPlaylist returns the new playlist's id, with -1 handled below
                            // as failure. The id and the typed name are reused in both success
                            // branches.
                            u.b(() -> PlaylistProvider.createPlaylist(name, 0))
                                    .b(Schedulers.io())
                                    .a(AndroidSchedulers.mainThread())
                                    .a(
                                            (pId) -> {
                                                if (pId != -1) {
                                                    // Reads the song paths from the arguments again;
                                                    // null or empty means the dialog was opened without
                                                    // songs.
                                                    final List<String> songIds = getArguments().getStringArrayList("songs");
                                                    if (songIds == null || songIds.size() == 0) {
                                                        Analytics2.logEvent(context, "Playlist创建", "完成创建");
                                                        // The new Playlist is built from the returned id and
                                                        // the typed name, then opened in
                                                        // SetNewPlaylistActivity.
                                                        SetNewPlaylistActivity.start(context, new Playlist(pId, name, 0), false);
                                                    } else {
                                                        // Adds the stored paths to the new playlist, and the
                                                        // value delivered as ii goes to showSongsAdded.
                                                        u.b(() -> PlaylistProvider.addSongs(pId, songIds))
                                                                .b(Schedulers.io())
                                                                .a(AndroidSchedulers.mainThread())
                                                                .a(
                                                                        (ii) -> {
                                                                            DeviceUtils.showSongsAdded(context, ii);
                                                                        },
                                                                        e -> {
                                                                            ThrowableExtension.printStackTrace(e);
                                                                        }
                                                                );
                                                    }
                                                } else {
                                                    // An id of -1 shows the same unknown-error toast as
                                                    // an exception thrown during creation.
                                                    CustomToast.makeText(context, context.getString(R.string.add_playlist_unknow_error), false, Toast.LENGTH_SHORT).show2();
                                                }
                                            },
                                            e -> {
                                                ThrowableExtension.printStackTrace(e);
                                                CustomToast.makeText(context, context.getString(R.string.add_playlist_unknow_error), false, Toast.LENGTH_SHORT).show2();
                                            }
                                    );
                        }
                    }
                })
                .b();

    }
}
