package music.technostore.mp3player.tasks;

import android.app.Activity;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.util.List;

import music.technostore.mp3player.R;
import music.technostore.mp3player.scanner.MediaScanner;
import music.technostore.mp3player.utils.ActivityLifecycleHelper;

/**
 * Asks on the current screen whether files that are not in the music library should be added to
 * it. Confirming has the files scanned into the library (MediaScanner, with the same arguments)
 * and reports onConfirmed once that is done; declining, a failed scan, or no screen to ask on
 * report onCanceled with the first path.
 */
public class DeleteDialog {

    public interface DeleteCallback {
        void onConfirmed();

        void onCanceled(String path);
    }

    public static void show(final List<String> paths, final List<String> ignorePaths, final boolean recursive,
                            final boolean removeMissing, final DeleteCallback callback) {
        final String firstPath = paths.isEmpty() ? null : paths.get(0);
        Activity activity = ActivityLifecycleHelper.getInstance().getCurrentActivity();
        if (activity == null || activity.isFinishing() || firstPath == null) {
            callback.onCanceled(firstPath);
            return;
        }
        new MaterialDialog.Builder(activity)
                .title(R.string.library_add_title)
                .content(activity.getString(R.string.library_add_message, new File(firstPath).getName()))
                .positiveText(R.string.library_add_confirm)
                .negativeText(R.string.dialog_cancel)
                .onPositive((dialog, which) -> MediaScanner.scan(paths, ignorePaths, recursive, removeMissing,
                        new MediaScanner.Callback() {
                            @Override
                            public void onDeleted() {
                                callback.onConfirmed();
                            }

                            @Override
                            public void onError(String error) {
                                callback.onCanceled(firstPath);
                            }
                        }))
                .onNegative((dialog, which) -> callback.onCanceled(firstPath))
                .cancelListener(dialog -> callback.onCanceled(firstPath))
                .show();
    }
}
