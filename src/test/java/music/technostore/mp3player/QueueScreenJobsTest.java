package music.technostore.mp3player;

import android.support.v4.app.Fragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import music.technostore.mp3player.activities.MainActivity;
import music.technostore.mp3player.fragments.QueueFragment;

import static org.junit.Assert.assertTrue;

/** F3: the queue intent shows the playing queue. */
@RunWith(RobolectricTestRunner.class)
public class QueueScreenJobsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void queueIntentListsTheQueue() throws Exception {
        MainActivity activity = JobsABCF.start(JobsABCF.threeSongs(temp.newFolder("music")));
        JobsABCF.clickRow(activity, "First Song");
        JobsABCF.settleUntil(JobsABCF::playing);

        JobsABCF.mainAction("navigate_queue");

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(String.valueOf(shown), shown instanceof QueueFragment);
        assertTrue(JobsABCF.texts(shown.getView()).toString(), JobsABCF.texts(shown.getView()).contains("Third Song"));
    }
}
