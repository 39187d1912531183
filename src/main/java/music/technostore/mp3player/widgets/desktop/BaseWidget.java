/*
 * Shared AppWidgetProvider logic for the player widgets: it turns player broadcasts into redraws
 * and makes sure the music service pushes fresh state when a widget updates. onUpdate asks a bound
 * PlaybackController to refresh on a background thread; otherwise it starts MusicService with the
 * refresh action at once and again one second later through a static handler. onReceive sends
 * actions with the player prefix, with their extras, to the subclass's updateViews, but only while
 * an instance of that widget exists. Any other action calls updateViews with null before the
 * normal provider dispatch.
 */
package music.technostore.mp3player.widgets.desktop;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;


import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import java.lang.ref.WeakReference;

import music.technostore.mp3player.MusicService;
import music.technostore.mp3player.PlaybackController;
import music.technostore.mp3player.permission.PermissionChecker;
import music.technostore.mp3player.threading.BackgroundExecutor;
import music.technostore.mp3player.utils.DeviceUtils;

/**
 * Base class of all widgets to perform the same routine
 */
public abstract class BaseWidget extends AppWidgetProvider {

    /**
     * Created lazily on the first onUpdate and shared by every subclass, so across all widget
     * types at most one delayed refresh message is pending at a time.
     */
    private static RefreshHandler refreshHandler;

    static void requestRefresh(Context context) {
        startMusicService(context);
    }

    private static void startMusicService(Context context) {
        Intent serviceIntent = new Intent(context, MusicService.class);
        serviceIntent.setAction("music.technostore.mp3player.refresh");
        serviceIntent.putExtra("Sender", "Widget");
        // From Android O an app in the background has to use startForegroundService, which obliges
        // the service to enter the foreground shortly after it starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }

    @Override
    public void onUpdate(final Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d("Widget", "On enable widget:" + getClass().getName());

        if (refreshHandler == null) {
            refreshHandler = new RefreshHandler();
        }

        refreshHandler.setContext(context);

        // A bound service is refreshed directly. Otherwise the service is started only when
        // storage can be read, either because no runtime permission is needed or because
        // READ_EXTERNAL_STORAGE is granted. Without that permission nothing is scheduled.
        if (PlaybackController.isServiceBound()) {
            Log.d("Widget", "Refresh music player");
            BackgroundExecutor.execute(PlaybackController::refresh);
        } else {
            if (DeviceUtils.needsRuntimePermission()) {
                if (PermissionChecker.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    scheduleRefresh(context);
                }
            } else {
                scheduleRefresh(context);
            }
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    private void scheduleRefresh(Context context) {
        // While a delayed refresh is still queued, later onUpdate calls return here, so bursts of
        // updates within the second don't stack service starts.
        if (refreshHandler.hasMessages(0)) {
            return;
        }

        // start the service now and once more after a delay
        startMusicService(context);
        refreshHandler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Exceptions from the subclass's drawing are printed and swallowed, so they don't propagate
     * out of onReceive.
     */
    private void handleUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, Bundle extras) {
        try {
            updateViews(context, extras);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        Log.d("Widget", "receive intent:" + intent.getAction());

        String action = intent.getAction();
        if (action != null && action.startsWith("music.technostore.mp3player.")) {
            // player actions
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Looks up instances of the concrete subclass, so a player broadcast only redraws
            // widget types that are placed on the home screen.
            ComponentName thisWidget = new ComponentName(context.getPackageName(), getClass().getName());
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            if (appWidgetIds != null && appWidgetIds.length > 0) {
                handleUpdate(context, appWidgetManager, appWidgetIds, intent.getExtras());
            }
        } else {
            // no extras make view fallback
            updateViews(context, null);
            // Keeps the standard dispatch to onUpdate, onEnabled and onDeleted for system widget
            // actions, after the fallback draw with null extras.
            super.onReceive(context, intent);
        }
    }

    /**
     * extras carries the player state, or is null when the broadcast was not a player action.
     */
    abstract void updateViews(Context context, Bundle extra);

    private static class RefreshHandler extends Handler {
        /**
         * Weak, so the handler does not keep the context it was given alive.
         */
        private WeakReference<Context> contextRef;

        public void setContext(Context context) {
            // Replaces the stored context only after the previous one has been cleared, so the
            // first context received is kept while it lives.
            if (contextRef == null || contextRef.get() == null) {
                contextRef = new WeakReference<>(context);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // If the context is gone, the delayed refresh is silently dropped.
            if (contextRef == null || contextRef.get() == null) {
                return;
            }

            BaseWidget.requestRefresh(contextRef.get());
            Log.e("Widget", "Start service to Refresh");
        }
    }
}
