package music.technostore.mp3player.provider;

import android.app.Application;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import music.technostore.mp3player.data.DataManager;
import music.technostore.mp3player.storage.BackupStorage;
import music.technostore.mp3player.stubs.MediaStoreStandIn;
import music.technostore.mp3player.utils.ContextHolder;

/**
 * Test set-up of the data layer: the media-store stand-in over a folder, and an app database and
 * backup folder emptied of what earlier tests left (DataManager and its database live as long as
 * the test JVM's sandbox).
 */
public final class LibraryStore {

    private static final String[] TABLES = {
            "musics", "albums", "album_art", "artists", "audio_genres", "audio_genres_map", "incexc",
            "playlist", "playlist_music", "playback_queue", "playback_history", "recent_history",
            "play_count"
    };

    private LibraryStore() {
    }

    public static Application open(File musicFolder) {
        Application app = RuntimeEnvironment.getApplication();
        ContextHolder.initialize(app);
        MediaStoreStandIn.setMusicFolder(musicFolder);
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStoreStandIn.AUTHORITY);
        for (String table : TABLES) {
            DataManager.getInstance().getDatabase().b(table, null);
        }
        BackupStorage.deleteRecursive(new File(BackupStorage.getUserBackupDir(app)).getParentFile());
        return app;
    }
}
