package music.technostore.mp3player.tasks;

import android.app.Activity;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import music.technostore.mp3player.R;
import music.technostore.mp3player.events.PlayerEvent;
import music.technostore.mp3player.model.Song;
import music.technostore.mp3player.provider.MusicDatabase;
import music.technostore.mp3player.provider.PlaylistProvider;
import music.technostore.mp3player.threading.BackgroundExecutor;
import music.technostore.mp3player.utils.Logger;

/**
 * Deletes songs from the device once the user confirms: the files, their media store rows, their
 * rows in the library database and their playlist entries. Posted on
 * PlayerBroadcasts.eventSubject, whose subscriber runs it on the main thread.
 */
public class DeleteSongsTask implements PlayerEvent {

    private final Activity activity;
    private final List<Song> songs;

    public DeleteSongsTask(Activity activity, List<Song> songs) {
        this.activity = activity;
        this.songs = songs;
    }

    @Override
    public void run() {
        if (activity == null || activity.isFinishing() || songs == null || songs.isEmpty()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.delete)
                .setMessage(activity.getString(R.string.found_delete_songs_message, songs.size()))
                .setPositiveButton(R.string.delete, (dialog, which) -> BackgroundExecutor.execute(this::delete))
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }

    /**
     * Runs off the main thread. A file that can't be deleted keeps its rows.
     */
    void delete() {
        List<String> paths = new ArrayList<>();
        for (Song song : songs) {
            File file = new File(song.path);
            if (file.exists() && !file.delete()) {
                Logger.error("DeleteSongsTask", "could not delete " + song.path, null);
                continue;
            }
            activity.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Audio.Media.DATA + " = ?", new String[]{song.path});
            paths.add(song.path);
        }
        if (paths.isEmpty()) {
            return;
        }
        MusicDatabase.getInstance().deleteSongs(paths);
        PlaylistProvider.removeTracks(activity, paths);
    }
}
