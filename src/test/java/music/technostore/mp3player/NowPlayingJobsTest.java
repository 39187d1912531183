/*
 * Plays a song, follows the main screen's now-playing intent into the now-playing screen, and
 * checks that the screen shows the playing song's title. It then destroys that screen and checks
 * that the main screen's quick-control play/pause button still pauses the service. A song must be
 * playing before the intent is sent, so the now-playing screen has a title to show.
 */
package music.technostore.mp3player;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import music.technostore.mp3player.activities.MainActivity;
import music.technostore.mp3player.activities.NowPlayingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The now-playing intent opens the now-playing screen on the playing song; closed, the quick controls still pause. */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingJobsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void nowPlayingIntentShowsThePlayingSong() throws Exception {
        // The TemporaryFolder rule gives each run a fresh music folder and deletes it afterwards.
        MainActivity activity = Jobs.start(Jobs.threeSongs(temp.newFolder("music")));
        Jobs.clickRow(activity, "Third Song");
        Jobs.settleUntil(Jobs::playing);

        Jobs.mainAction("navigate_nowplaying");
        // Robolectric records started activities instead of launching them, so the test takes the
        // Intent and builds the screen from it.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(NowPlayingActivity.class.getName(), next.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views exist before
        // the texts are read.
        ActivityController<NowPlayingActivity> screen = Robolectric.buildActivity(NowPlayingActivity.class, next).setup();
        NowPlayingActivity nowPlaying = screen.get();
        Jobs.settle();

        assertTrue(Jobs.texts(nowPlaying).toString(), Jobs.texts(nowPlaying).contains("Third Song"));

        // The now-playing screen is fully destroyed first, so the pause below runs with only the
        // main screen left.
        screen.pause().stop().destroy();
        Jobs.settle();
        activity.findViewById(R.id.quickcontrols_container).findViewById(R.id.play_pause).performClick();
        assertTrue(Jobs.settleUntil(() -> !Jobs.service.get().isPlaying()));
    }
}
