/*
 * Plays First Song, then sends the main activity's "navigate_queue" action. The fragment container
 * should then hold a QueueFragment whose views include "Third Song", a song further on in the
 * queue.
 */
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

/** The queue intent shows the playing queue. */
@RunWith(RobolectricTestRunner.class)
public class QueueScreenJobsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void queueIntentListsTheQueue() throws Exception {
        MainActivity activity = Jobs.start(Jobs.threeSongs(temp.newFolder("music")));
        Jobs.clickRow(activity, "First Song");
        Jobs.settleUntil(Jobs::playing);

        Jobs.mainAction("navigate_queue");

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The fragment is printed in the failure message, so a failure shows what was shown
        // instead.
        assertTrue(String.valueOf(shown), shown instanceof QueueFragment);
        assertTrue(Jobs.texts(shown.getView()).toString(), Jobs.texts(shown.getView()).contains("Third Song"));
    }
}
