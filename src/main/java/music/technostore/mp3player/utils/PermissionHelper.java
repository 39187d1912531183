/*
 * Checks and requests two kinds of permission: external storage read and write, and drawing over
 * other apps. Both checks return true below Android M. Storage is requested through
 * PermissionChecker with a caller-supplied callback. The overlay grant goes through a system
 * settings screen, whose result returns to the activity's onActivityResult under the given request
 * code. showOverlayPermissionDialog wires a callback that calls requestOverlayPermission with
 * request code 1.
 */
package music.technostore.mp3player.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import music.technostore.mp3player.R;
import music.technostore.mp3player.permission.PermissionCallback;
import music.technostore.mp3player.permission.PermissionChecker;

public class PermissionHelper
{
    public static boolean hasStoragePermission(Context context)
    {
        // Returns true only when both read and write are held. Below M the method returns true
        // without checking, since these permissions are then granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PermissionChecker.hasPermissions(context,
                    new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }
        return true;
    }

    public static void requestStoragePermission(Activity context, PermissionCallback callback)
    {
        // Unlike the check, this has no SDK guard; the outcome reaches the caller only through the
        // callback.
        PermissionChecker.requestPermissions(context,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                callback);
    }

    public static boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // Settings.canDrawOverlays exists from M onward, which is why the version check above must
        // come first.
        return Settings.canDrawOverlays(context);
    }

    /**
     * 请求悬浮窗授权
     * @param activity  请求Activity
     * @param requestCode  请求码
     */
    public static boolean requestOverlayPermission(Activity activity, int requestCode) {
        // First tries the overlay settings page for this package. Any Exception, such as
        // ActivityNotFoundException on a device without that page, falls through to the app
        // details page.
        try {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            final Uri uri = Uri.parse("package:" + activity.getPackageName());
            intent.setData(uri);
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        // This fallback catches only ActivityNotFoundException, so other exceptions from
        // startActivityForResult reach the caller. A false return means neither screen could be
        // opened.
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return false;
    }

    /**
     * 展示权限提示
     */
    public static void showOverlayPermissionDialog(final Activity activity){
        try {
            // Any exception while building or showing the dialog, including a null tip_text view,
            // is printed and the dialog is not shown. The callback ignores the boolean that
            // requestOverlayPermission returns.
            com.afollestad.materialdialogs.f dialog = new com.afollestad.materialdialogs.f.a_2(activity)
                    .a(R.layout.dialog_permission, false)
                    .c(R.string.allow)
                    .d(R.string.dialog_cancel)
                    .a((dialog1, action) -> PermissionHelper.requestOverlayPermission(activity, 1))
                    .b();
            TextView tipView = (TextView) dialog.findViewById(R.id.tip_text);
            // The tip string is formatted with the app name as its argument.
            tipView.setText(activity.getString(R.string.over_permission_tips, activity.getString(R.string.app_name)));
            dialog.show();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
