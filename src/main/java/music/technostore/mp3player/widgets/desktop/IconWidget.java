/*
 * Home-screen shortcut widget with one behaviour: tapping the cover image opens MainActivity,
 * reusing an existing instance through CLEAR_TOP and SINGLE_TOP.
 */
package music.technostore.mp3player.widgets.desktop;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import music.technostore.mp3player.R;
import music.technostore.mp3player.activities.MainActivity;

/**
 * App icon widget, which jump to app when clicking
 */
public class IconWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_icon);

        Intent intent = new Intent(context, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("Sender", "IconWidget");

        // Request code 0 with FLAG_UPDATE_CURRENT: if an equal PendingIntent already exists, its
        // extras are replaced rather than a second one being made.
        PendingIntent intentLaunch = PendingIntent.getActivity(context, 0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        views.setOnClickPendingIntent(R.id.imageView_cover, intentLaunch);

        // Updates every instance of this provider at once through its ComponentName, not through
        // the passed appWidgetIds.
        appWidgetManager.updateAppWidget(new ComponentName(context, IconWidget.class), views);
    }
}
