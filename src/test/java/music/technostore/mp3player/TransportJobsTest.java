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

/** C3, C4: the notification's and widgets' actions pause, skip, go back and change the modes. */
@RunWith(RobolectricTestRunner.class)
public class TransportJobsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void serviceActionsPauseSkipAndChangeModes() throws Exception {
        MainActivity activity = JobsABCF.start(JobsABCF.threeSongs(temp.newFolder("music")));
        JobsABCF.clickRow(activity, "Second Song");
        JobsABCF.settleUntil(JobsABCF::playing);
        MusicService service = JobsABCF.service.get();
        int position = service.getPosition();
        long playing = service.getQueueIds()[position];

        JobsABCF.serviceAction("music.technostore.mp3player.togglepause");
        assertFalse(service.isPlaying());

        JobsABCF.serviceAction("music.technostore.mp3player.next");
        assertEquals((position + 1) % 3, service.getPosition());

        JobsABCF.serviceAction("music.technostore.mp3player.previous.force");
        assertEquals(playing, service.getCurrentSongId());

        int repeat = service.getRepeatMode();
        int shuffle = service.getShuffleMode();
        JobsABCF.serviceAction("music.technostore.mp3player.repeat");
        JobsABCF.serviceAction("music.technostore.mp3player.shuffle");
        assertNotEquals(repeat, service.getRepeatMode());
        assertNotEquals(shuffle, service.getShuffleMode());
    }
}
