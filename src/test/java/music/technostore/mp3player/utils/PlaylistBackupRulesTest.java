package music.technostore.mp3player.utils;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;

import music.technostore.mp3player.Jobs;
import music.technostore.mp3player.model.Playlist;
import music.technostore.mp3player.provider.PlaylistProvider;
import music.technostore.mp3player.storage.BackupStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the playlist backup jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistBackupRulesTest {

    /** A name with '/' (not allowed in a file name) is written Base64 with '-' and read back whole. */
    @Test
    public void backupKeepsANameWithASlash() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Jobs.freshProcess();
        long id = PlaylistProvider.createPlaylist("AC/DC hits", 0);
        PlaylistProvider.addSongs(id, Collections.singletonList("/music/thunder.mp3"));
        Playlist playlist = new Playlist(id, "AC/DC hits", 0);

        assertEquals(1, (int) PlaylistBackup.createBackup(context, Collections.singletonList(playlist)).f());
        String[] files = new File(BackupStorage.getUserBackupDir(context)).list((dir, name) -> name.endsWith(".m3up"));
        assertEquals(1, files.length);
        assertFalse(files[0].contains("/"));

        PlaylistProvider.deletePlaylist(playlist);
        assertEquals(1, (int) PlaylistBackup.restoreBackup(context, false).f());
        assertTrue(PlaylistProvider.findPlaylistId("AC/DC hits") != -1);
    }

    /** The automatic backup waits 12 hours from the last one, in either direction of the clock. */
    @Test
    public void automaticBackupRunsOnlyWhenTwelveHoursApart() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Jobs.freshProcess();
        AppPreferences preferences = AppPreferences.getInstance(context);
        long hour = 60 * 60 * 1000L;
        File auto = new File(BackupStorage.getAutoBackupDir(context));

        preferences.setLastAutoBackupPlaylist(System.currentTimeMillis() - 11 * hour);
        PlaylistBackup.backupIfDue(context);
        Thread.sleep(300);
        assertFalse(new File(auto, "info").exists());

        // a stored time far ahead (a clock set back) lets it run too
        preferences.setLastAutoBackupPlaylist(System.currentTimeMillis() + 13 * hour);
        PlaylistBackup.backupIfDue(context);
        // the time of the backup is stored after its files are written
        Jobs.waitFor("the automatic backup", () -> new File(auto, "info").exists()
                && Math.abs(preferences.getLastAutoBackupPlaylist() - System.currentTimeMillis()) < hour);
    }
}
