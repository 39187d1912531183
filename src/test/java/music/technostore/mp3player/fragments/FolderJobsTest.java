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

import music.technostore.mp3player.JobsDEG;
import music.technostore.mp3player.activities.MainActivity;
import music.technostore.mp3player.dataloaders.SongRepository;
import music.technostore.mp3player.utils.ScanBlocklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs E1-E4: the folders tab, storage roots, the file explorer, hidden folders. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class FolderJobsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private static View decor(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(JobsDEG.id(activity, "fragment_container"));
    }

    private static void tapRow(Activity activity, String text) {
        View row = JobsDEG.row(decor(activity), text);
        if (row == null) {
            throw new AssertionError("no row " + text + " in " + JobsDEG.screen(activity));
        }
        JobsDEG.clickText(row, text);
    }

    /** E1: the tab lists the folder with its song count; a tap opens its songs. */
    @Test
    public void folderTabOpensTheFolderSongs() throws Exception {
        MainActivity activity = JobsDEG.start(JobsDEG.music(temp.newFolder("tunes")));
        JobsDEG.selectTab(activity, "Folders");
        JobsDEG.waitFor("the folder", () -> JobsDEG.row(decor(activity), "tunes") != null);
        assertTrue(JobsDEG.texts(JobsDEG.row(decor(activity), "tunes")).contains("3 songs"));

        tapRow(activity, "tunes");
        JobsDEG.waitFor("the folder's songs", () -> shown(activity) instanceof FolderDetailFragment
                && JobsDEG.row(decor(activity), "Third Song") != null);
    }

    /**
     * E4: hiding a folder takes it and its songs out, of the automatic lists too; the hidden list
     * gives it back.
     */
    @Test
    public void hiddenFolderLeavesTheLibraryUntilShownAgain() throws Exception {
        MainActivity activity = JobsDEG.start(JobsDEG.music(temp.newFolder("hideme")));
        JobsDEG.selectTab(activity, "Songs");
        JobsDEG.waitFor("the songs", () -> JobsDEG.row(decor(activity), "First Song") != null);
        tapRow(activity, "First Song");
        JobsDEG.selectTab(activity, "Playlists");
        JobsDEG.waitFor("the play in Top tracks", () -> JobsDEG.screen(activity).contains("Top tracks")
                && "1 song".equals(PlaylistJobsTest.count(activity, "Top tracks")));
        JobsDEG.selectTab(activity, "Folders");
        JobsDEG.waitFor("the folder", () -> JobsDEG.row(decor(activity), "hideme") != null);

        JobsDEG.rowMenu(activity, "hideme");
        JobsDEG.clickText(JobsDEG.dialog(), "Hide folder");
        JobsDEG.waitFor("the folder to go", () -> JobsDEG.row(decor(activity), "hideme") == null);
        JobsDEG.selectTab(activity, "Songs");
        JobsDEG.waitFor("its songs to go", () -> JobsDEG.row(decor(activity), "First Song") == null);
        JobsDEG.selectTab(activity, "Playlists");
        JobsDEG.waitFor("the automatic lists to empty", () -> "0 songs".equals(PlaylistJobsTest.count(activity, "Last added"))
                && "0 songs".equals(PlaylistJobsTest.count(activity, "Recently played"))
                && "0 songs".equals(PlaylistJobsTest.count(activity, "Top tracks")));

        JobsDEG.selectTab(activity, "Folders");
        tapRow(activity, "Hidden folders");
        JobsDEG.waitFor("the hidden list", () -> shown(activity) instanceof HiddenDirectoryFragment
                && JobsDEG.row(decor(activity), "hideme") != null);
        JobsDEG.click(JobsDEG.row(decor(activity), "hideme"), "action_view");
        activity.onBackPressed();
        JobsDEG.idle();
        JobsDEG.selectTab(activity, "Songs");
        JobsDEG.waitFor("its songs back", () -> JobsDEG.row(decor(activity), "First Song") != null);
    }

    /** E2 and E3: Directories lists internal storage; browsing down to a song and tapping plays it. */
    @Test
    public void fileExplorerPlaysATappedSong() throws Exception {
        File folder = new File(ScanBlocklist.internalPath, "Explored");
        JobsDEG.music(folder);
        MainActivity activity = JobsDEG.start(folder);
        JobsDEG.selectTab(activity, "Folders");
        JobsDEG.waitFor("the footer", () -> JobsDEG.row(decor(activity), "Directories") != null);

        tapRow(activity, "Directories");
        JobsDEG.waitFor("the storage roots", () -> shown(activity) instanceof DefaultFragment
                && JobsDEG.row(decor(activity), "Internal storage") != null);
        tapRow(activity, "Internal storage");
        JobsDEG.waitFor("the storage's folders", () -> shown(activity) instanceof FileListFragment
                && JobsDEG.row(decor(activity), "Explored") != null);
        tapRow(activity, "Explored");
        JobsDEG.waitFor("the folder's files", () -> JobsDEG.row(decor(activity), "third.wav") != null);

        assertFalse(JobsDEG.service.get().isPlaying());
        tapRow(activity, "third.wav");
        JobsDEG.waitFor("the song to play", () -> JobsDEG.service.get().isPlaying());
        long id = SongRepository.getSongByPath(activity, new File(folder, "third.wav").getAbsolutePath()).id;
        boolean queued = false;
        for (long queuedId : JobsDEG.service.get().getQueueIds()) {
            queued |= queuedId == id;
        }
        assertTrue(queued);
    }
}
