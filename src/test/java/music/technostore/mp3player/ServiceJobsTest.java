package music.technostore.mp3player;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import music.technostore.mp3player.activities.MainActivity;
import music.technostore.mp3player.utils.PlayerBroadcasts;
import music.technostore.mp3player.widgets.PlayPauseButton;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The playback service's errors (a song that cannot be played), broadcasts and housekeeping. */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();


    private static List<Intent> sent(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    private static Intent last(String action) {
        List<Intent> found = sent(action);
        assertFalse("no " + action, found.isEmpty());
        return found.get(found.size() - 1);
    }

    /** The song titles in the order of the song list, which is the order of the queue it plays. */
    private static List<String> listOrder(MainActivity activity) {
        List<String> titles = new ArrayList<>(Jobs.texts(activity));
        titles.retainAll(Arrays.asList("First Song", "Second Song", "Third Song"));
        return titles.subList(0, 3);
    }

    /**
     * The start on a device where storage was allowed at an earlier launch, so that the service
     * starts with it and reads the card's id, which it saves with the queue.
     */
    private static MainActivity startAllowed(File music) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Jobs.start(music);
    }

    /** Sends the idle alarm's shutdown action, as the alarm the service armed does when it goes off. */
    private static void idleAlarm() {
        Jobs.serviceAction("music.technostore.mp3player.shutdown");
    }

    /** The file of the song with this title in the three songs' folder. */
    private static File file(File music, String title) {
        return new File(music, title.substring(0, title.indexOf(' ')).toLowerCase() + ".wav");
    }

    /** A song whose file has gone is reported ("Cannot play ...") and the next one plays. */
    @Test
    public void aSongWhoseFileIsGoneIsReportedAndSkipped() throws Exception {
        File music = Jobs.threeSongs(temp.newFolder("music"));
        MainActivity activity = Jobs.start(music);
        List<String> order = listOrder(activity);
        String broken = order.get(1);
        // Deleted after the library was read; the platform player then cannot open it.
        File gone = file(music, broken);
        assertTrue(gone.delete());
        ShadowMediaPlayer.addException(DataSource.toDataSource(gone.getAbsolutePath()),
                new FileNotFoundException(gone.getPath()));

        View row = Jobs.withText(activity.getWindow().getDecorView(), broken);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        // The message stays two seconds: the clock moves in small steps to catch it.
        boolean shown = false;
        for (int i = 0; i < 300 && !shown; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
            shown = Jobs.withText(activity.getWindow().getDecorView(), "Cannot play " + broken) != null;
        }
        assertTrue(shown);
        assertEquals(broken, last("music.technostore.mp3player.trackerror").getStringExtra("trackname"));
        assertTrue(Jobs.settleUntil(Jobs::playing));
        assertEquals(order.get(2), Jobs.service.get().getCurrentTitle());
    }

    /** A song that breaks off while playing is tried again (on the other engine), then the next one plays. */
    @Test
    public void aSongThatBreaksOffIsRetriedThenSkipped() throws Exception {
        File music = Jobs.threeSongs(temp.newFolder("music"));
        MainActivity activity = Jobs.start(music);
        List<String> order = listOrder(activity);
        String broken = order.get(1);
        ShadowMediaPlayer.getMediaInfo(DataSource.toDataSource(file(music, broken).getAbsolutePath()))
                .scheduleErrorAtOffset(1000, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, android.media.MediaPlayer.MEDIA_ERROR_IO);

        Jobs.clickRow(activity, broken);
        // What the screens show, read without the service's lock, which it holds while a song prepares.
        assertTrue(Jobs.settleUntil(() -> Jobs.playing() && PlayerBroadcasts.currentSong != null
                && order.get(2).equals(PlayerBroadcasts.currentSong.title)));
        assertTrue(sent("music.technostore.mp3player.trackerror").isEmpty());
    }

    /** Play, pause and next reach other apps (com.android.music.*) with the song, and the quick controls follow. */
    @Test
    public void stateBroadcastsReachOtherAppsAndTheQuickControls() throws Exception {
        MainActivity activity = Jobs.start(Jobs.threeSongs(temp.newFolder("music")));
        Jobs.clickRow(activity, "Second Song");
        Jobs.settleUntil(Jobs::playing);
        assertFalse(sent("com.android.music.queuechanged").isEmpty());
        PlayPauseButton playPause = activity.findViewById(R.id.playpause);
        assertTrue(playPause.isPlayed());

        Jobs.serviceAction("music.technostore.mp3player.togglepause");
        Intent paused = last("com.android.music.playstatechanged");
        assertNull("sent to this app only", paused.getPackage());
        assertFalse(paused.getBooleanExtra("playing", true));
        assertEquals("Second Song", paused.getStringExtra("track"));
        assertEquals("Artist One", paused.getStringExtra("artist"));
        assertEquals("Album One", paused.getStringExtra("album"));
        assertEquals(Jobs.service.get().getCurrentSongId(), paused.getLongExtra("id", -1));
        assertFalse(playPause.isPlayed());

        Jobs.serviceAction("music.technostore.mp3player.next");
        String title = Jobs.service.get().getCurrentTitle();
        assertNotEquals("Second Song", title);
        Intent next = last("com.android.music.metachanged");
        assertEquals(title, next.getStringExtra("track"));
        assertTrue(next.getBooleanExtra("playing", false));
        assertTrue(Jobs.texts(activity.findViewById(R.id.quickcontrols_container)).contains(title));
        assertTrue(playPause.isPlayed());
    }

    /** A pause holds the place in the song, and play goes on from there. */
    @Test
    public void pauseKeepsThePlaceAndPlayGoesOnFromIt() throws Exception {
        MainActivity activity = Jobs.start(Jobs.threeSongs(temp.newFolder("music")));
        Jobs.clickRow(activity, "Second Song");
        MusicService service = Jobs.service.get();
        Jobs.settleUntil(() -> service.getPositionMs() > 5000);

        Jobs.serviceAction("music.technostore.mp3player.togglepause");
        long at = service.getPositionMs();
        Jobs.settle();
        assertEquals(at, service.getPositionMs());

        Jobs.serviceAction("music.technostore.mp3player.togglepause");
        assertTrue(service.isPlaying());
        assertEquals("Second Song", service.getCurrentTitle());
        long now = service.getPositionMs();
        assertTrue(at + " then " + now, now > at && now < at + 5000);
    }

    /**
     * The idle alarm leaves a service alone while a screen binds it or it plays; once the app
     * has gone and playback paused, it saves the queue and stops the service, and the next start
     * brings the queue, song and place back.
     */
    @Test
    public void idleServiceStopsAndTheNextStartRestoresTheQueue() throws Exception {
        File music = Jobs.threeSongs(temp.newFolder("music"));
        MainActivity activity = startAllowed(music);
        Jobs.clickRow(activity, "Second Song");
        Jobs.settleUntil(Jobs::playing);
        MusicService service = Jobs.service.get();
        Jobs.serviceAction("music.technostore.mp3player.togglepause");
        idleAlarm();
        assertFalse(shadowOf(service).isStoppedBySelf());

        // The app's screen closes and unbinds while a song plays.
        Jobs.serviceAction("music.technostore.mp3player.togglepause");
        Jobs.main.pause().stop().destroy();
        service.onUnbind(new Intent(RuntimeEnvironment.getApplication(), MusicService.class));
        idleAlarm();
        assertTrue(service.isPlaying());
        assertFalse(shadowOf(service).isStoppedBySelf());

        // A pause arms the idle alarm, five minutes on.
        Jobs.serviceAction("music.technostore.mp3player.togglepause");
        long[] queue = service.getQueueIds();
        long at = service.getPositionMs();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(300000, alarm.getTriggerAtMs() - SystemClock.elapsedRealtime(), 5000);
        idleAlarm();
        assertTrue(shadowOf(service).isStoppedBySelf());
        Jobs.service.destroy();

        Jobs.start(music);
        MusicService again = Jobs.service.get();
        assertTrue(Jobs.settleUntil(() -> again.getQueueSize() == 3));
        assertArrayEquals(queue, again.getQueueIds());
        assertEquals("Second Song", again.getCurrentTitle());
        Jobs.settleUntil(() -> again.getPositionMs() == at);   // the song is sought once it is ready
        assertEquals(at, again.getPositionMs());
        assertFalse(again.isPlaying());
    }

    /** An SD-card eject stops playback; the mount brings the same queue back, ready to play. */
    @Test
    public void theQueueSurvivesAnEjectAndRemount() throws Exception {
        File music = Jobs.threeSongs(temp.newFolder("music"));
        MainActivity activity = startAllowed(music);
        Jobs.clickRow(activity, "Second Song");
        Jobs.settleUntil(Jobs::playing);
        MusicService service = Jobs.service.get();
        long[] queue = service.getQueueIds();
        Application app = RuntimeEnvironment.getApplication();

        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.fromFile(music.getParentFile())));
        Jobs.settle();
        assertFalse(service.isPlaying());
        shadowOf(app).clearBroadcastIntents();
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(music.getParentFile())));
        assertTrue(Jobs.settleUntil(() -> !sent("music.technostore.mp3player.queuereloaded").isEmpty()));
        assertArrayEquals(queue, service.getQueueIds());
        assertEquals("Second Song", service.getCurrentTitle());

        Jobs.serviceAction("music.technostore.mp3player.togglepause");
        assertTrue(Jobs.settleUntil(Jobs::playing));
        assertEquals("Second Song", service.getCurrentTitle());
    }

    /** A burst of media-store changes is announced once, as refresh, to the app and to others. */
    @Test
    public void libraryChangesAreAnnouncedOnceAsRefresh() throws Exception {
        Jobs.start(Jobs.threeSongs(temp.newFolder("music")));
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        for (int i = 0; i < 3; i++) {
            RuntimeEnvironment.getApplication().getContentResolver()
                    .notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(20);
        }
        Jobs.settle();
        assertEquals(1, sent("music.technostore.mp3player.refresh").size());
        assertEquals(1, sent("com.android.music.refresh").size());
    }
}
