/*
 * Checks the app's playback surfaces outside its main screen. Each test starts with three songs in
 * a fresh folder, opens the main activity on them and taps "Third Song" until the shared service
 * reports playing. One test turns the posted notification's remote views into real views, reads
 * and clicks them, and checks where its content intent leads. Another broadcasts screen-off and
 * opens the lock-screen activity that was started. The last turns the lock-screen player off in
 * preferences and builds that activity directly.
 */
package music.technostore.mp3player;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import music.technostore.mp3player.activities.LockScreenActivity;
import music.technostore.mp3player.activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The playback notification and the lock-screen player. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class PlayerOutsideAppJobsTest {

    /**
     * Each test gets its own folder, so one test's music files and paths never affect another's.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private MainActivity activity;

    @Before
    public void playASong() throws Exception {
        activity = Jobs.start(Jobs.threeSongs(temp.newFolder("music")));
        Jobs.clickRow(activity, "Third Song");
        // The notification test and the screen-off test both expect a song to be playing when they
        // begin.
        Jobs.waitFor("the song to play", () -> Jobs.service.get().isPlaying());
    }

    /**
     * Reads what the shadow NotificationManager holds under id 10010. The result is null until the
     * service has posted something, so callers wait on it before using it.
     */
    private static Notification notification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(10010);
    }

    /** The notification shows the song; its buttons pause and close it. */
    @Test
    public void notificationShowsTheSongAndPauses() throws Exception {
        Jobs.waitFor("the notification", () -> notification() != null && notification().contentView != null);
        Context app = RuntimeEnvironment.getApplication();
        // Applying the RemoteViews into a new FrameLayout gives real views whose texts can be read
        // and whose buttons can be clicked.
        View shown = notification().contentView.apply(app, new FrameLayout(app));
        assertTrue(Jobs.texts(shown).toString(), Jobs.texts(shown).contains("Third Song"));

        Jobs.click(shown, "iv_play_pause");
        Jobs.waitFor("the pause", () -> !Jobs.service.get().isPlaying());

        // Its body opens the app.
        assertNotNull(notification().contentIntent);
        // The shadow PendingIntent keeps the Intent it was built from, so the test can check which
        // activity it targets.
        Intent open = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }

    /** The screen going off while a song plays brings up the lock-screen player over it. */
    @Test
    public void screenOffShowsTheLockScreenPlayer() throws Exception {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Jobs.frame();
        Intent started = null;
        Intent next;
        // Drains every activity start recorded since the broadcast. The last one aimed at
        // LockScreenActivity is kept, and starts of other activities are ignored.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(LockScreenActivity.class.getName())) {
                started = next;
            }
        }
        assertNotNull("no lock screen", started);
        // Opens the recorded intent as a live activity, so its play/pause button exists to click.
        Activity lock = Jobs.open(started);
        assertFalse(lock.isFinishing());

        Jobs.click(lock.getWindow().getDecorView(), "iv_btn_play_pause");
        Jobs.waitFor("the pause", () -> !Jobs.service.get().isPlaying());
    }

    /** With the lock-screen player turned off in the settings, it closes at once. */
    @Test
    public void lockScreenPlayerTurnedOffClosesAtOnce() throws Exception {
        music.technostore.mp3player.utils.AppPreferences.getInstance(activity).disableScreenLockPlay();
        // Only create() runs. With the setting off, the activity is expected to finish inside
        // onCreate, and isFinishing reports that.
        Activity lock = org.robolectric.Robolectric.buildActivity(LockScreenActivity.class,
                new Intent(activity, LockScreenActivity.class)).create().get();
        assertTrue(lock.isFinishing());
    }
}
