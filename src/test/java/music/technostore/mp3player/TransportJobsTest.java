/*
 * Sends the actions used by the notification and widgets straight to MusicService over three
 * generated songs. The app starts, the second row is tapped, and the test waits until playback
 * runs. Then pause, next, forced previous, repeat and shuffle go to the service in turn, and its
 * state is checked after each one. Every check reads the one service instance taken from Jobs
 * after playback began.
 */
package music.technostore.mp3player;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import music.technostore.mp3player.activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

/** The notification's and widgets' actions pause, skip, go back and change the modes. */
@RunWith(RobolectricTestRunner.class)
public class TransportJobsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void serviceActionsPauseSkipAndChangeModes() throws Exception {
        MainActivity activity = Jobs.start(Jobs.threeSongs(temp.newFolder("music")));
        Jobs.clickRow(activity, "Second Song");
        Jobs.settleUntil(Jobs::playing);
        MusicService service = Jobs.service.get();
        // Position and song id are read before any action, so the later checks compare with the
        // song that was first playing.
        int position = service.getPosition();
        long playing = service.getQueueIds()[position];

        Jobs.serviceAction("music.technostore.mp3player.togglepause");
        assertFalse(service.isPlaying());

        Jobs.serviceAction("music.technostore.mp3player.next");
        // The modulo keeps the check true when the tapped song sits last in the three-song queue:
        // position 2 gives (2 + 1) % 3 = 0.
        assertEquals((position + 1) % 3, service.getPosition());

        Jobs.serviceAction("music.technostore.mp3player.previous.force");
        // After next, the forced previous must land back on the song captured before the skip.
        assertEquals(playing, service.getCurrentSongId());

        int repeat = service.getRepeatMode();
        int shuffle = service.getShuffleMode();
        Jobs.serviceAction("music.technostore.mp3player.repeat");
        Jobs.serviceAction("music.technostore.mp3player.shuffle");
        // Only inequality is checked, so the test holds whichever mode values the actions cycle
        // through.
        assertNotEquals(repeat, service.getRepeatMode());
        assertNotEquals(shuffle, service.getShuffleMode());
    }
}
