/*
 * Starts the app over three tagged songs, then taps three drawer items in turn, settling after
 * each before checking what it did. The sleep-timer item must leave a dialog fragment added under
 * SleepTimerDialog's simple class name. The settings and scan items must each start an activity,
 * read from Robolectric's queue of started intents. Because getNextStartedActivity removes the
 * intent it returns, the scan check sees only what was started after the settings check.
 */
package music.technostore.mp3player;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import music.technostore.mp3player.activities.MainActivity;
import music.technostore.mp3player.activities.ScanActivity;
import music.technostore.mp3player.activities.SettingsActivity;
import music.technostore.mp3player.fragments.SleepTimerDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer opens the sleep timer dialog, the settings and the scan screen. */
@RunWith(RobolectricTestRunner.class)
public class DrawerJobsTest {

    /**
     * A new folder for each test, deleted afterwards, so no test sees another's songs.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void drawerOpensTheSleepTimerTheSettingsAndTheScan() throws Exception {
        // Jobs.start makes the media store and MusicService anew, launches MainActivity from the
        // launcher intent, grants storage and settles.
        MainActivity activity = Jobs.start(Jobs.threeSongs(temp.newFolder("music")));
        NavigationView navigation = activity.findViewById(R.id.nav_view);

        navigation.getMenu().performIdentifierAction(R.id.nav_sleep_timer, 0);
        // A fragment added through a transaction appears only once the main looper runs, so the
        // lookup must come after settling.
        Jobs.settle();
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(SleepTimerDialog.class.getSimpleName());
        assertNotNull(dialog);
        assertTrue(dialog.isAdded());

        navigation.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        Jobs.settle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());

        navigation.getMenu().performIdentifierAction(R.id.nav_scan, 0);
        Jobs.settle();
        next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ScanActivity.class.getName(), next.getComponent().getClassName());
    }
}
