/*
 * Small player widget provider. With storage permission, player extras are passed to
 * SmallWidgetIntentService through IntentJobQueue, which does the drawing. Without permission, the
 * widget shows only a cover that opens the app when tapped. Adding and removing the widget each
 * send an analytics event.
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
 * Small widget
 */
public class SmallWidget extends BaseWidget {

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        // Sent when the first instance of this widget is added.
        Analytics2.sendEvent(context, "桌面小插件", "添加/SmallWidget");
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        // Sent whenever instances are removed, once per onDeleted call.
        Analytics2.sendEvent(context, "桌面小插件", "移除/SmallWidget");
    }

    @Override
    void updateViews(Context context, Bundle extras) {
        Log.d("SmallWidget", "update widget" + DeviceUtils.bundleToString(extras));

        if (PermissionHelper.hasStoragePermission(context)) {
            // Null extras come from non-player broadcasts in BaseWidget.onReceive. With permission
            // nothing is queued for them, so the widget keeps whatever it last showed.
            if (extras == null) {
                return;
            }

            Intent intent = new Intent();
            intent.setComponent(new ComponentName(context.getPackageName(), SmallWidgetIntentService.class.getName()));
            // JobId labels this job for the queue. The player extras are copied in after it, so an
            // extras key of the same name would overwrite it.
            intent.putExtra("JobId", 10001);
            intent.putExtras(extras);

            IntentJobQueue.getInstance().dispatch(context, intent);
        } else {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_small);

            Intent launchIntent = new Intent(context, MainActivity.class);
            launchIntent.putExtra("Sender", "SmallWidget");
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Request code 4 and this launch intent match the cover click set by
            // SmallWidgetIntentService, so both paths address the same PendingIntent, and
            // FLAG_UPDATE_CURRENT refreshes its extras.
            views.setOnClickPendingIntent(R.id.imageView_cover,
                    PendingIntent.getActivity(context, 4, launchIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT));

            appWidgetManager.updateAppWidget(new ComponentName(context, SmallWidget.class), views);
        }
    }
}
