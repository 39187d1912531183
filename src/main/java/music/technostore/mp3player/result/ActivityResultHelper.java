package music.technostore.mp3player.result;

import android.app.Activity;
import android.content.Intent;

import io.reactivex.disposables.CompositeDisposable;
import music.technostore.mp3player.threading.BackgroundExecutor;
import music.technostore.mp3player.utils.Analytics2;
import music.technostore.mp3player.utils.PermissionHelper;

/**
 * Takes the activity results that are not the screen's own: the overlay permission screen that
 * PermissionHelper.showOverlayPermissionDialog opens (request code 1).
 */
public class ActivityResultHelper {

    static final int REQUEST_OVERLAY_PERMISSION = 1;

    private final Activity activity;
    private final CompositeDisposable disposables;

    public ActivityResultHelper(Activity activity, CompositeDisposable disposables) {
        this.activity = activity;
        this.disposables = disposables;
    }

    /**
     * @return true when the result was consumed here
     */
    public boolean handleResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_OVERLAY_PERMISSION) {
            final boolean granted = PermissionHelper.canDrawOverlays(activity);
            disposables.add(BackgroundExecutor.execute(() ->
                    Analytics2.logEvent(activity, "悬浮窗权限", granted ? "允许" : "拒绝")));
            return true;
        }
        return false;
    }
}
