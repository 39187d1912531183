package music.technostore.mp3player;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import music.technostore.mp3player.activities.MainActivity;
import music.technostore.mp3player.activities.NowPlayingActivity;
import music.technostore.mp3player.fragments.QueueFragment;
import music.technostore.mp3player.fragments.SleepTimerDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs C (playback) and F (now-playing UI), each run from the launcher as a user would. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackJobsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private MainActivity startAndPlay(String title) throws Exception {
        MainActivity activity = JobsABCF.start(JobsABCF.threeSongs(temp.newFolder("music")));
        JobsABCF.clickRow(activity, title);
        JobsABCF.settleUntil(() -> JobsABCF.service.get().isPlaying());
        return activity;
    }

    private static MusicService service() {
        return JobsABCF.service.get();
    }

    /** C1, C2, F1, G1: tap a song; the bound service plays it; quick controls and notification show it. */
    @Test
    public void tappingASongPlaysItThroughTheService() throws Exception {
        MainActivity activity = startAndPlay("Second Song");

        assertTrue(PlaybackController.isServiceBound());
        assertTrue(service().isPlaying());
        assertEquals("Second Song", service().getCurrentTitle());
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertFalse(shadowOf(notifications).getAllNotifications().isEmpty());
        assertTrue(JobsABCF.texts(activity.findViewById(R.id.quickcontrols_container)).toString(),
                JobsABCF.texts(activity.findViewById(R.id.quickcontrols_container)).contains("Second Song"));
    }

    /** C2 error path: a file gone since indexing is skipped, the next song plays. */
    @Test
    public void aSongWhoseFileIsGoneIsSkipped() throws Exception {
        File music = JobsABCF.threeSongs(temp.newFolder("music"));
        MainActivity activity = JobsABCF.start(music);
        assertTrue(new File(music, "second.wav").delete());

        JobsABCF.clickRow(activity, "Second Song");
        JobsABCF.settleUntil(() -> service().isPlaying());

        assertTrue(service().isPlaying());
        assertNotEquals("Second Song", service().getCurrentTitle());
    }

    /** C3: the notification's and widgets' actions pause, skip and go back. */
    @Test
    public void transportActionsPauseNextAndPrevious() throws Exception {
        startAndPlay("Second Song");
        int position = service().getPosition();

        JobsABCF.serviceAction("music.technostore.mp3player.togglepause");
        assertFalse(service().isPlaying());

        JobsABCF.serviceAction("music.technostore.mp3player.next");
        assertEquals(position + 1, service().getPosition());

        JobsABCF.serviceAction("music.technostore.mp3player.previous.force");
        assertEquals(position, service().getPosition());
        assertEquals("Second Song", service().getCurrentTitle());
    }

    /** C4: the repeat and shuffle actions change the modes. */
    @Test
    public void repeatAndShuffleActionsChangeTheModes() throws Exception {
        startAndPlay("Second Song");
        int repeat = service().getRepeatMode();
        int shuffle = service().getShuffleMode();

        JobsABCF.serviceAction("music.technostore.mp3player.repeat");
        JobsABCF.serviceAction("music.technostore.mp3player.shuffle");

        assertNotEquals(repeat, service().getRepeatMode());
        assertNotEquals(shuffle, service().getShuffleMode());
    }

    /** C5: "Play next" from a song's menu puts it right after the playing song. */
    @Test
    public void playNextFromTheSongMenu() throws Exception {
        MainActivity activity = startAndPlay("Second Song");
        int before = service().getQueueIds().length;

        JobsABCF.openRowMenu(activity, "Third Song");
        JobsABCF.chooseInSheet("Play next");
        JobsABCF.settleUntil(() -> service().getQueueIds().length > before);

        long[] queue = service().getQueueIds();
        assertEquals(before + 1, queue.length);
        assertEquals("Second Song", service().getCurrentTitle());
        PlaybackController.playAt(service().getPosition() + 1);
        JobsABCF.settle();
        assertEquals("Third Song", service().getCurrentTitle());
    }

    /** C6: the drawer's sleep timer item opens the sleep timer dialog. */
    @Test
    public void drawerOpensTheSleepTimer() throws Exception {
        MainActivity activity = JobsABCF.start(JobsABCF.threeSongs(temp.newFolder("music")));

        NavigationView navigation = activity.findViewById(R.id.nav_view);
        navigation.getMenu().performIdentifierAction(R.id.nav_sleep_timer, 0);
        JobsABCF.settle();

        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(SleepTimerDialog.class.getSimpleName());
        assertNotNull(dialog);
        assertTrue(dialog.isAdded());
    }

    /** F2: the now-playing intent opens the now-playing screen on the playing song. */
    @Test
    public void nowPlayingIntentShowsThePlayingSong() throws Exception {
        MainActivity activity = startAndPlay("Third Song");

        JobsABCF.mainAction("navigate_nowplaying");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(NowPlayingActivity.class.getName(), next.getComponent().getClassName());
        NowPlayingActivity nowPlaying = Robolectric.buildActivity(NowPlayingActivity.class, next).setup().get();
        JobsABCF.settle();

        assertTrue(JobsABCF.texts(nowPlaying).toString(), JobsABCF.texts(nowPlaying).contains("Third Song"));
    }

    /** F3: the queue intent shows the playing queue. */
    @Test
    public void queueIntentListsTheQueue() throws Exception {
        MainActivity activity = startAndPlay("First Song");

        JobsABCF.mainAction("navigate_queue");

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(String.valueOf(shown), shown instanceof QueueFragment);
        assertTrue(JobsABCF.texts(shown.getView()).toString(), JobsABCF.texts(shown.getView()).contains("Third Song"));
    }
}
