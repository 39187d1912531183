package music.technostore.mp3player;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

import music.technostore.mp3player.activities.MainActivity;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** C2 error path: a song whose file is gone since indexing is skipped and the next one plays. */
@RunWith(RobolectricTestRunner.class)
public class MissingFileJobsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void aSongWhoseFileIsGoneIsSkipped() throws Exception {
        File music = JobsABCF.threeSongs(temp.newFolder("music"));
        MainActivity activity = JobsABCF.start(music);
        File gone = new File(music, "second.wav");
        assertTrue(gone.delete());
        // Robolectric's player knows files by name only: it is told, as a real one would find, that this one is gone
        ShadowMediaPlayer.addException(DataSource.toDataSource(gone.getAbsolutePath()), new IOException("no such file"));

        JobsABCF.clickRow(activity, "Second Song");
        JobsABCF.settleUntil(JobsABCF::playing);

        assertTrue(JobsABCF.service.get().isPlaying());
        assertNotEquals("Second Song", JobsABCF.service.get().getCurrentTitle());
    }
}
