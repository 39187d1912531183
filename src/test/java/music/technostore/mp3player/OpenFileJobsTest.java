package music.technostore.mp3player;

import android.content.Intent;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import music.technostore.mp3player.activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A5: an audio file opened from another app plays. */
@RunWith(RobolectricTestRunner.class)
public class OpenFileJobsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void aFileOpenedFromAnotherAppPlays() throws Exception {
        File music = JobsABCF.threeSongs(temp.newFolder("music"));
        MainActivity activity = JobsABCF.start(music);

        JobsABCF.main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(music, "third.wav")))
                .setClass(activity, MainActivity.class));
        JobsABCF.settleUntil(JobsABCF::playing);

        assertTrue("shown: " + org.robolectric.shadows.ShadowDialog.getLatestDialog(), JobsABCF.service.get().isPlaying());
        assertEquals("Third Song", JobsABCF.service.get().getCurrentTitle());
    }
}
