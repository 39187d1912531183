/*
 * Registers three songs and launches the main screen as the launcher does, then refuses every
 * permission it asks for. It checks that the latest dialog is the GuideEnableDialog, clicks that
 * dialog's button, and checks for two results: the app's details settings screen is started, and
 * the main screen is finishing. The denial must be delivered before the dialog is looked up,
 * because the dialog only appears as the answer to that result.
 */
package music.technostore.mp3player;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import music.technostore.mp3player.activities.MainActivity;
import music.technostore.mp3player.dialogs.GuideEnableDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Refusing the storage permission shows the guide, whose button opens the app's settings. */
@RunWith(RobolectricTestRunner.class)
public class PermissionJobsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void refusingThePermissionLeadsToTheAppSettings() throws Exception {
        Jobs.registerMediaStore(Jobs.threeSongs(temp.newFolder("music")));
        // The activity is built directly with a launcher intent, so the test answers the
        // permission request itself.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Robolectric records requestPermissions calls instead of showing a system dialog, so null
        // here means the activity never asked.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull("the permission is asked for", request);
        // There is one DENIED entry per requested permission, so the two arrays have equal
        // lengths; for two permissions this gives {DENIED, DENIED}.
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        Jobs.settle();

        assertTrue(String.valueOf(ShadowDialog.getLatestDialog()), ShadowDialog.getLatestDialog() instanceof GuideEnableDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_button).performClick();
        Jobs.settle();

        // Only the action is checked, not the target component.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
    }
}
