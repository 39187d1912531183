/*
 * Checks that PermissionChecker reports a permission request's outcome through the
 * PermissionCallback. A denial arrives when the request's code is fed to handleResult, and an
 * already held permission is reported at once.
 */
package music.technostore.mp3player.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionCheckerTest {

    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE};

    @Test
    public void aRequestIsAnsweredThroughItsCallback() {
        // check is given a started activity before any request is made through PermissionChecker.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionChecker.check(activity);
        StringBuilder told = new StringBuilder();
        PermissionCallback callback = new PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                told.append("granted ");
            }

            @Override
            public void onPermissionDenied() {
                told.append("denied ");
            }
        };

        PermissionChecker.requestPermissions(activity, STORAGE, callback);
        // The request code is taken from the request the activity actually recorded, so
        // handleResult matches the callback that is waiting.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // A denied result must reach only onPermissionDenied.
        PermissionChecker.handleResult(request.requestCode, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("denied ", told.toString());

        // Once the permission is granted, a new request must call onPermissionGranted straight
        // away, without any handleResult, which gives "denied granted ".
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        assertTrue(PermissionChecker.hasPermissions(activity, STORAGE));
        PermissionChecker.requestPermissions(activity, STORAGE, callback);
        assertEquals("denied granted ", told.toString());
    }
}
