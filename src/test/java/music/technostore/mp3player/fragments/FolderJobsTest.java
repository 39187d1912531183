/*
 * Exercises the library's folder features through Robolectric on a tall 400 by 1400 dp screen: the
 * folders tab with its song counts, hiding a folder and showing it again, and the Directories file
 * explorer down to playing a file. Each test writes three songs into a folder and starts the main
 * activity over it. It then polls for rows by their text in the activity window, because loading
 * finishes after the calls that trigger it. The helper shown reads which fragment sits in
 * fragment_container to confirm navigation, and the music service from Jobs.service supplies
 * playing state and queue ids.
 */
package music.technostore.mp3player.fragments;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.stream.LongStream;

import music.technostore.mp3player.Jobs;
import music.technostore.mp3player.activities.MainActivity;
import music.technostore.mp3player.dataloaders.SongRepository;
import music.technostore.mp3player.utils.ScanBlocklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The folders tab, storage roots, the file explorer, hidden folders. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class FolderJobsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Rows are searched across the whole activity window, whichever fragment is showing.
     */
    private static View decor(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /**
     * Looks up the container by resource name through Jobs.id; the result is null while no
     * fragment is attached there.
     */
    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(Jobs.id(activity, "fragment_container"));
    }

    /** The tab lists the folder with its song count; a tap opens its songs. */
    @Test
    public void folderTabOpensTheFolderSongs() throws Exception {
        MainActivity activity = Jobs.start(Jobs.threeSongs(temp.newFolder("tunes")));
        Jobs.selectTab(activity, "Folders");
        Jobs.waitFor("the folder", () -> Jobs.row(decor(activity), "tunes") != null);
        // The folder's row carries its count among its texts; the fixture wrote three songs, so "3
        // songs".
        assertTrue(Jobs.texts(Jobs.row(decor(activity), "tunes")).contains("3 songs"));

        Jobs.clickRow(activity, "tunes");
        // Both conditions are needed: the detail fragment can be attached before its list has
        // loaded.
        Jobs.waitFor("the folder's songs", () -> shown(activity) instanceof FolderDetailFragment
                && Jobs.row(decor(activity), "Third Song") != null);
    }

    /**
     * Hiding a folder takes it and its songs out, of the automatic lists, the genre, album and
     * artist tabs and the playing queue too; the hidden list gives it back.
     */
    @Test
    public void hiddenFolderLeavesTheLibraryUntilShownAgain() throws Exception {
        File music = Jobs.threeSongs(temp.newFolder("hideme"));
        MainActivity activity = Jobs.start(music);
        String[][] tabs = {{"Genres", "Rock"}, {"Albums", "Album One"}, {"Artists", "Artist One"}};
        // Each tab is visited first and its row waited for, so the later absence check proves
        // removal and not a tab that simply never loaded.
        for (String[] tab : tabs) {
            Jobs.selectTab(activity, tab[0]);
            Jobs.waitForRow(activity, tab[1]);
        }
        Jobs.selectTab(activity, "Songs");
        // Playing the first song puts it in the queue and gives Top tracks a play, which the
        // checks after hiding depend on.
        Jobs.clickRow(activity, "First Song");
        // The id is taken now to compare against the service queue after hiding.
        long first = SongRepository.getSongByPath(activity, new File(music, "first.wav").getAbsolutePath()).id;
        Jobs.selectTab(activity, "Playlists");
        // Top tracks must show a count other than "0 songs" before hiding; otherwise its later "0
        // songs" would prove nothing.
        Jobs.waitFor("the play in Top tracks", () -> Jobs.screen(activity).contains("Top tracks")
                && !"0 songs".equals(PlaylistJobsTest.count(activity, "Top tracks")));
        Jobs.selectTab(activity, "Folders");
        Jobs.waitFor("the folder", () -> Jobs.row(decor(activity), "hideme") != null);

        Jobs.rowMenu(activity, "hideme");
        Jobs.clickText(Jobs.dialog(), "Hide folder");
        Jobs.waitFor("the folder to go", () -> Jobs.row(decor(activity), "hideme") == null);
        Jobs.selectTab(activity, "Songs");
        Jobs.waitFor("its songs to go", () -> Jobs.row(decor(activity), "First Song") == null);
        Jobs.selectTab(activity, "Playlists");
        // The folder held every song of this library, so all three automatic lists must drop to
        // zero once it is hidden.
        Jobs.waitFor("the automatic lists to empty", () -> "0 songs".equals(PlaylistJobsTest.count(activity, "Last added"))
                && "0 songs".equals(PlaylistJobsTest.count(activity, "Recently played"))
                && "0 songs".equals(PlaylistJobsTest.count(activity, "Top tracks")));
        for (String[] tab : tabs) {
            Jobs.selectTab(activity, tab[0]);
            Jobs.waitFor(tab[1] + " to go", () -> Jobs.row(decor(activity), tab[1]) == null);
        }
        // Hiding must also reach the player: the song that was playing must leave the service
        // queue, compared by id.
        Jobs.waitFor("the playing song to leave the queue",
                () -> LongStream.of(Jobs.service.get().getQueueIds()).noneMatch(id -> id == first));

        Jobs.selectTab(activity, "Folders");
        Jobs.clickRow(activity, "Hidden folders");
        Jobs.waitFor("the hidden list", () -> shown(activity) instanceof HiddenDirectoryFragment
                && Jobs.row(decor(activity), "hideme") != null);
        // Taps the hidden row's action_view child; the songs reappearing afterwards is what shows
        // the folder was unhidden.
        Jobs.click(Jobs.row(decor(activity), "hideme"), "action_view");
        activity.onBackPressed();
        // Lets a frame run after back so the fragment change lands before the tab switch.
        Jobs.frame();
        Jobs.selectTab(activity, "Songs");
        Jobs.waitFor("its songs back", () -> Jobs.row(decor(activity), "First Song") != null);
    }

    /** Directories lists internal storage; browsing down to a song and tapping plays it. */
    @Test
    public void fileExplorerPlaysATappedSong() throws Exception {
        // The folder is placed under ScanBlocklist.internalPath because the explorer must reach it
        // through the "Internal storage" root.
        File folder = new File(ScanBlocklist.internalPath, "Explored");
        Jobs.threeSongs(folder);
        MainActivity activity = Jobs.start(folder);
        Jobs.selectTab(activity, "Folders");
        // "Directories" is a row at the foot of the folders tab; it is waited for before the
        // explorer can be opened.
        Jobs.waitFor("the footer", () -> Jobs.row(decor(activity), "Directories") != null);

        Jobs.clickRow(activity, "Directories");
        Jobs.waitFor("the storage roots", () -> shown(activity) instanceof DefaultFragment
                && Jobs.row(decor(activity), "Internal storage") != null);
        Jobs.clickRow(activity, "Internal storage");
        Jobs.waitFor("the storage's folders", () -> shown(activity) instanceof FileListFragment
                && Jobs.row(decor(activity), "Explored") != null);
        Jobs.clickRow(activity, "Explored");
        Jobs.waitFor("the folder's files", () -> Jobs.row(decor(activity), "third.wav") != null);

        // Nothing may be playing yet, so the later isPlaying is caused by the tap.
        assertFalse(Jobs.service.get().isPlaying());
        Jobs.clickRow(activity, "third.wav");
        Jobs.waitFor("the song to play", () -> Jobs.service.get().isPlaying());
        long id = SongRepository.getSongByPath(activity, new File(folder, "third.wav").getAbsolutePath()).id;
        // Scans the whole queue and ORs in each match, so the tapped song's id may sit at any
        // position.
        boolean queued = false;
        for (long queuedId : Jobs.service.get().getQueueIds()) {
            queued |= queuedId == id;
        }
        assertTrue(queued);
    }
}
