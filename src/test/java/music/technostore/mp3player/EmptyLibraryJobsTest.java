/*
 * Starts the app over an empty folder and expects the Songs tab to show a visible scan button.
 * Tapping it must start ScanActivity, which is then built from that same intent and must show at
 * least one visible text.
 */
package music.technostore.mp3player;

import android.content.Intent;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import music.technostore.mp3player.activities.MainActivity;
import music.technostore.mp3player.activities.ScanActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** With no songs in the folder: the Songs tab offers the scan, which opens the scan screen. */
@RunWith(RobolectricTestRunner.class)
public class EmptyLibraryJobsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void anEmptyLibraryOffersTheScan() throws Exception {
        // The folder stays empty, so registerMediaStore adds no media info and the store lists
        // nothing.
        MainActivity activity = Jobs.start(temp.newFolder("music"));

        View scan = activity.findViewById(R.id.scan_button);
        assertNotNull(scan);
        assertTrue(scan.isShown());
        scan.performClick();
        Jobs.settle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), next.getComponent().getClassName());
        // setup takes the screen through create, start and resume, as a real start would.
        ScanActivity screen = Robolectric.buildActivity(ScanActivity.class, next).setup().get();
        Jobs.settle();
        // The message is the screen's text list, so a failure shows what it held.
        assertTrue(Jobs.texts(screen).toString(), !Jobs.texts(screen).isEmpty());
    }
}
