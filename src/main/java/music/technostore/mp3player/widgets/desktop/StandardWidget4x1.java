/*
 * 4x1 player widget provider. With storage permission, player extras are queued through
 * IntentJobQueue for StandardWidget4x1Service to draw. Without it, the widget shows only a cover
 * that opens MainActivity. Adding and removing the widget each send an analytics event.
 */
package music.technostore.mp3player.widgets.desktop;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import music.technostore.mp3player.R;
import music.technostore.mp3player.activities.MainActivity;
import music.technostore.mp3player.utils.Analytics2;
import music.technostore.mp3player.utils.DeviceUtils;
import music.technostore.mp3player.utils.IntentJobQueue;
import music.technostore.mp3player.utils.PermissionHelper;

/**
 * StandardWidget4x1
 */
public class StandardWidget4x1 extends BaseWidget {

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        // Sent when the first instance of this widget is added.
        Analytics2.sendEvent(context, "桌面小插件", "添加/StandardWidget4x1");
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        // Sent whenever instances of this widget are removed.
        Analytics2.sendEvent(context, "桌面小插件", "移除/StandardWidget4x1");
    }

    @Override
    void updateViews(Context context, Bundle extras) {
        Log.d("StandardWidget4x1", "update widget" + DeviceUtils.bundleToString(extras));

        if (PermissionHelper.hasStoragePermission(context)) {
            // Null extras come from non-player broadcasts. With permission nothing is queued for
            // them, so the last drawn state stays.
            if (extras == null) {
                return;
            }

            Intent intent = new Intent();
            intent.setComponent(new ComponentName(context.getPackageName(), StandardWidget4x1Service.class.getName()));
            // JobId labels this job for the queue. The player extras are copied after it, so a key
            // of the same name in them would overwrite it.
            intent.putExtra("JobId", 10002);
            intent.putExtras(extras);

            IntentJobQueue.getInstance().dispatch(context, intent);
        } else {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_standard_4x1);

            Intent launchIntent = new Intent(context, MainActivity.class);
            launchIntent.putExtra("Sender", "Standard4x1Widget");
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Request code 4 and this launch intent match the cover click set by
            // StandardWidget4x1Service, so both address one PendingIntent, and FLAG_UPDATE_CURRENT
            // refreshes its extras.
            views.setOnClickPendingIntent(R.id.imageView_cover,
                    PendingIntent.getActivity(context, 4, launchIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT));

            // Updates all instances of this provider through its ComponentName.
            appWidgetManager.updateAppWidget(new ComponentName(context, StandardWidget4x1.class), views);
        }
    }
}
