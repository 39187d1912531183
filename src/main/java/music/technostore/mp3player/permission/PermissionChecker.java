package music.technostore.mp3player.permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

/**
 * Runtime permission checks and requests. A request's callback is kept under its request code
 * until the activity hands the result to {@link #handleResult}.
 */
public class PermissionChecker {

    private static final int FIRST_REQUEST_CODE = 0x5a00;

    private static Context appContext;
    private static final SparseArray<PermissionCallback> pending = new SparseArray<>();
    private static int nextRequestCode = FIRST_REQUEST_CODE;

    /**
     * Called once at app start: keeps the application context, against which results that
     * arrive empty (an interrupted request) are checked again.
     */
    public static void check(Context context) {
        appContext = context.getApplicationContext();
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the permissions not granted yet. When all are granted already, the callback is told
     * at once.
     */
    public static void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        if (hasPermissions(activity, permissions)) {
            if (callback != null) {
                callback.onPermissionGranted();
            }
            return;
        }
        int requestCode = nextRequestCode++;
        if (callback != null) {
            pending.put(requestCode, callback);
        }
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Hands a permission result to the callback of its request. Results of requests made
     * elsewhere are ignored.
     */
    public static void handleResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback = pending.get(requestCode);
        if (callback == null) {
            return;
        }
        pending.remove(requestCode);
        boolean granted;
        if (grantResults == null || grantResults.length == 0) {
            granted = appContext != null && permissions != null && permissions.length > 0
                    && hasPermissions(appContext, permissions);
        } else {
            granted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        if (granted) {
            callback.onPermissionGranted();
        } else {
            callback.onPermissionDenied();
        }
    }

    /**
     * Opens the system screen of this app's details, where permissions can be granted.
     */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
