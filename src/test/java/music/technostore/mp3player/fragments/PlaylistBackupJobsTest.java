/*
 * Covers playlist work that spans the database and files: adding a song from its menu, manual
 * backup and restore, the automatic backup written at start, the failure with no backup, and
 * importing a media-store playlist. Several tests create lists through PlaylistProvider before the
 * activity starts, so each test first resets the process. After UI actions the tests read results
 * back through PlaylistProvider as song paths, or by listing .m3up files in the backup folders.
 * They wait on toast messages or screen text, because the work completes asynchronously. The
 * dialog helper returns false instead of failing, so it can serve as a polling condition.
 */
package music.technostore.mp3player.fragments;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupMenu;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import music.technostore.mp3player.Jobs;
import music.technostore.mp3player.activities.MainActivity;
import music.technostore.mp3player.data.DataManager;
import music.technostore.mp3player.model.Playlist;
import music.technostore.mp3player.model.Song;
import music.technostore.mp3player.provider.PlaylistProvider;
import music.technostore.mp3player.storage.BackupStorage;
import music.technostore.mp3player.utils.AppPreferences;
import music.technostore.mp3player.utils.PlaylistBackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Add to a playlist, back up, restore, automatic backup, media-store import. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class PlaylistBackupJobsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** The lists each test makes before its start go to this test's database. */
    @Before
    public void freshProcess() throws Exception {
        Jobs.freshProcess();
    }

    /**
     * Finds the list's id by name and collects each song's path in the order the provider returns
     * them, for comparison with expected files.
     */
    private static List<String> paths(String playlist) {
        List<String> paths = new ArrayList<>();
        for (Song song : PlaylistProvider.getSongs(new Playlist(PlaylistProvider.findPlaylistId(playlist), playlist, 0)).f()) {
            paths.add(song.path);
        }
        return paths;
    }

    /**
     * Jobs.dialog throws AssertionError while no dialog is up; catching it turns that into false
     * so waitFor can keep polling.
     */
    private static boolean dialogShows(String text) {
        try {
            return Jobs.texts(Jobs.dialog()).contains(text);
        } catch (AssertionError none) {
            return false;
        }
    }

    /** Picks an item of the header's "more" menu on the playlists tab. */
    private static void playlistMenu(Activity activity, String item) {
        // The popup item is delivered straight to the popup's click listener through the shadow,
        // looked up by resource name, and a frame then lets the resulting work run.
        Jobs.click(activity.getWindow().getDecorView(), "playlist_more");
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(Jobs.id(activity, item)));
        Jobs.frame();
    }

    /** A song's menu adds it to a list the picker offers. */
    @Test
    public void songMenuAddsTheSongToAPlaylist() throws Exception {
        File music = Jobs.threeSongs(temp.newFolder("music"));
        // Created before start, so the picker dialog has this list to offer.
        PlaylistProvider.createPlaylist("Add target", 0);
        MainActivity activity = Jobs.start(music);
        Jobs.waitFor("the songs", () -> Jobs.row(activity.getWindow().getDecorView(), "Third Song") != null);

        Jobs.rowMenu(activity, "Third Song");
        Jobs.clickText(Jobs.dialog(), "Add to playlist");
        Jobs.waitFor("the playlist picker", () -> dialogShows("Add target"));
        Jobs.clickText(Jobs.dialog(), "Add target");

        Jobs.waitForMessage(activity, "1 song added to the playlist");
        // Exactly one path, third.wav, shows that the song went in once and nothing else did.
        assertEquals(Collections.singletonList(new File(music, "third.wav").getAbsolutePath()), paths("Add target"));
    }

    /** Back up, lose a list, restore the manual backup: the list and its song are back. */
    @Test
    public void backupThenRestoreBringsBackADeletedList() throws Exception {
        File music = Jobs.threeSongs(temp.newFolder("music"));
        long id = PlaylistProvider.createPlaylist("Kept safe", 0);
        PlaylistProvider.addSongs(id, Collections.singletonList(new File(music, "first.wav").getAbsolutePath()));
        MainActivity activity = Jobs.start(music);
        Jobs.selectTab(activity, "Playlists");
        Jobs.waitFor("the playlists", () -> Jobs.screen(activity).contains("Kept safe"));

        playlistMenu(activity, "backup_playlist");
        Jobs.waitForMessage(activity, "Playlists backed up");
        // Backups are .m3up files in the user backup folder; at least one must exist after the
        // backup.
        File[] files = new File(BackupStorage.getUserBackupPath(activity)).listFiles((dir, name) -> name.endsWith(".m3up"));
        assertTrue(files != null && files.length > 0);

        // The list is deleted through the provider behind the tab's back, so the tab is told to
        // reload, and its disappearance is confirmed before restoring.
        PlaylistProvider.deletePlaylist(new Playlist(id, "Kept safe", 0));
        PlaylistFragment.notifyPlaylistUpdated(activity, id);
        Jobs.waitFor("the list to go", () -> !Jobs.screen(activity).contains("Kept safe"));

        playlistMenu(activity, "restore_playlist");
        Jobs.waitFor("the restore sheet", () -> dialogShows("Manual backups"));
        Jobs.clickText(Jobs.dialog(), "Manual backups");
        Jobs.waitForMessage(activity, "Playlists restored");
        Jobs.waitFor("the restored list", () -> Jobs.screen(activity).contains("Kept safe"));
        // After the restore the list again holds first.wav, the song it had when it was backed up.
        assertEquals(Collections.singletonList(new File(music, "first.wav").getAbsolutePath()), paths("Kept safe"));
    }

    /**
     * A backup folder with no backup in it leaves "no backup" (time 0, so the tab says
     * no_backup); restoring a manual backup that is not there fails (the tab's fail message).
     */
    @Test
    public void folderWithNoBackupIsNoBackup() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppPreferences preferences = AppPreferences.getInstance(context);
        // Reading backup info from an empty folder must leave the last user backup time at 0.
        PlaylistBackup.readBackupInfo(context, temp.newFolder("empty"), false);
        assertEquals(0, preferences.getLastUserBackupPlaylist());

        // With the user backup directory removed, the manual restore has nothing to read and is
        // expected to throw a RuntimeException.
        BackupStorage.deleteRecursive(new File(BackupStorage.getUserBackupDir(context)));
        try {
            PlaylistBackup.restoreBackup(context, false).f();
            fail("restored from no backup");
        } catch (RuntimeException expected) {
            // the tab shows restore_playlist_fail
        }
    }

    /** A start with no recent automatic backup writes one; the restore sheet offers it. */
    @Test
    public void startWritesTheAutomaticBackup() throws Exception {
        File music = Jobs.threeSongs(temp.newFolder("music"));
        long id = PlaylistProvider.createPlaylist("Auto saved", 0);
        PlaylistProvider.addSongs(id, Collections.singletonList(new File(music, "second.wav").getAbsolutePath()));
        MainActivity activity = Jobs.start(music);
        File auto = new File(BackupStorage.getAutoBackupPath(activity));
        // Polls until an .m3up appears in the automatic backup folder; listFiles gives null while
        // the folder does not yet exist, hence the null check.
        Jobs.waitFor("the automatic backup", () -> {
            File[] files = auto.listFiles((dir, name) -> name.endsWith(".m3up"));
            return files != null && files.length > 0;
        });

        Jobs.selectTab(activity, "Playlists");
        playlistMenu(activity, "restore_playlist");
        Jobs.waitFor("the restore sheet", () -> dialogShows("Automatic backups"));
    }

    /**
     * A playlist another app made in the media store shows on the tab with its songs, after
     * the lists made here.
     */
    @Test
    public void mediaStorePlaylistIsImported() throws Exception {
        File music = Jobs.threeSongs(temp.newFolder("music"));
        // The songs must be in the media store so the playlist members can refer to their media
        // ids.
        Jobs.registerMediaStore(music);
        ContentResolver resolver = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, "From another app");
        Uri playlist = resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        // The inserted playlist's id is the last segment of its uri, and the members uri is built
        // from it.
        Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external", Long.parseLong(playlist.getLastPathSegment()));
        int order = 0;
        // Walks every media row and adds only second.wav and third.wav, with play orders 0 and 1
        // in the order the rows come.
        try (Cursor songs = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "_data"}, null, null, null)) {
            while (songs.moveToNext()) {
                if (songs.getString(1).endsWith("second.wav") || songs.getString(1).endsWith("third.wav")) {
                    ContentValues member = new ContentValues();
                    member.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, songs.getLong(0));
                    member.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, order++);
                    resolver.insert(members, member);
                }
            }
        }
        // order counts the inserted members, so 2 confirms that both songs were found.
        assertEquals(2, order);
        PlaylistProvider.createPlaylist("Made here", 0);
        ContentValues moved = new ContentValues();   // another list made here, moved down the tab
        moved.put("_order", 20);
        // "Moved down" gets _order 20, so an import placed after every list made here must end
        // with an order above 20.
        DataManager.getInstance().getDatabase().a("playlist", moved, "_id = ?",
                String.valueOf(PlaylistProvider.createPlaylist("Moved down", 0)));

        MainActivity activity = Jobs.start(music);
        Jobs.selectTab(activity, "Playlists");
        Jobs.waitFor("the imported list on the tab", () -> Jobs.screen(activity).contains("From another app"));
        List<String> screen = Jobs.screen(activity);
        // The text right after a list's name on screen is its song count, here the two members.
        assertEquals("2 songs", screen.get(screen.indexOf("From another app") + 1));
        // The order is checked in the provider's data, not by position on screen.
        for (Playlist list : PlaylistProvider.getPlaylists().f()) {
            if (list.name.equals("From another app")) {
                assertTrue("_order " + list.order, list.order > 20);   // after every list made here
            }
        }
    }
}
