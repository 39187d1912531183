/*
 * Tests of launching the main activity over generated song files. The first checks that both song
 * titles appear anywhere in the activity's views. The second records the now-playing card time
 * stored in AppPreferences after the first launch. It then moves the main-looper clock on and
 * relaunches, and requires the stored time to be unchanged.
 */
package music.technostore.mp3player;

import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import music.technostore.mp3player.activities.MainActivity;
import music.technostore.mp3player.utils.AppPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void launcherIntentListsTheSongsOfTheMediaStore() throws Exception {
        MainActivity activity = Jobs.start(Jobs.twoSongs(temp.newFolder("music")));
        List<String> texts = Jobs.texts(activity);
        assertTrue(texts.toString(), texts.contains("Morning Tune"));
        assertTrue(texts.toString(), texts.contains("Evening Tune"));
    }

    /** The next launch is no first launch (no new scan): the now-playing card keeps the time the first set. */
    @Test
    public void nextLaunchIsNoFirstLaunch() throws Exception {
        Jobs.start(Jobs.threeSongs(temp.newFolder("music")));
        AppPreferences preferences = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        long shown = preferences.getPlayingCardShowTime();
        // Moving the Robolectric main-looper clock a minute ahead makes any new write of the show
        // time differ from shown, so an equal value proves nothing rewrote it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));

        Jobs.relaunch();

        assertEquals(shown, preferences.getPlayingCardShowTime());
    }
}
