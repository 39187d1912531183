package music.technostore.mp3player;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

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
        assertTrue(new File(music, "second.wav").delete());

        JobsABCF.clickRow(activity, "Second Song");
        JobsABCF.settleUntil(JobsABCF::playing);

        assertTrue(JobsABCF.service.get().isPlaying());
        assertNotEquals("Second Song", JobsABCF.service.get().getCurrentTitle());
    }
}
