/*
 * Starts the app on three songs, taps "Second Song" and waits until it plays. It then checks four
 * things: the playback controller reports a bound service, the service plays that title, a
 * notification has been posted, and the quick controls show the title. The checks run only after
 * playback starts, since each one depends on the service having taken the song.
 */
package music.technostore.mp3player;

import android.app.NotificationManager;
import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import music.technostore.mp3player.activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tap a song; the bound service plays it; quick controls and notification show it. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackJobsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void tappingASongPlaysItThroughTheService() throws Exception {
        MainActivity activity = Jobs.start(Jobs.threeSongs(temp.newFolder("music")));

        Jobs.clickRow(activity, "Second Song");
        Jobs.settleUntil(Jobs::playing);

        // isServiceBound is a static query on PlaybackController, so no controller instance is
        // needed.
        assertTrue(PlaybackController.isServiceBound());
        assertTrue(Jobs.service.get().isPlaying());
        assertEquals("Second Song", Jobs.service.get().getCurrentTitle());
        // Robolectric's shadow of the notification manager records every posted notification,
        // which the wait below reads.
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // the service posts its notification from its own thread
        assertTrue(Jobs.settleUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty()));
        // The message lists every text in the quick controls, so a failure shows what they
        // displayed instead.
        assertTrue(Jobs.texts(activity.findViewById(R.id.quickcontrols_container)).toString(),
                Jobs.texts(activity.findViewById(R.id.quickcontrols_container)).contains("Second Song"));
    }
}
