package music.technostore.mp3player.widgets.desktop;

import static android.view.View.VISIBLE;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.JobIntentService;
import android.widget.RemoteViews;

import com.b.a.g_2;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zjsoft.funnyad.effects.b_2;

import music.technostore.mp3player.MusicService;
import music.technostore.mp3player.R;
import music.technostore.mp3player.activities.MainActivity;
import music.technostore.mp3player.model.Song;
import music.technostore.mp3player.utils.BitmapUtils;
import music.technostore.mp3player.utils.IntentJobQueue;
import music.technostore.mp3player.utils.ViewUtils;

/**
 * IntentService for StandardWidget: title, artist, prev, play/pause and next, and the song's cover
 * (square, with rounded corners) that opens the app.
 */
public class StandardWidgetIntentService extends JobIntentService {
    /**
     * Every exit path, including missing extras and exceptions, calls dispatchNext so the queue
     * moves on to the next job.
     */
    @Override
    protected void onHandleWork(Intent intent) {
        if (intent == null || intent.getExtras() == null) {
            IntentJobQueue.getInstance().dispatchNext(this);
            return;
        }

        Bundle extras = intent.getExtras();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);

        try {
            RemoteViews views = new RemoteViews(this.getPackageName(), R.layout.widget_standard);

            // Request codes 2 (prev), 1 (next), 3 (toggle) and 4 (launch) are the ones the other
            // widgets use.
            Intent prevIntent = new Intent(this, MusicService.class).setAction("music.technostore.mp3player.previous.force");
            prevIntent.putExtra("Sender", "StandardWidget");
            views.setOnClickPendingIntent(R.id.image_prev, serviceIntent(2, prevIntent));

            Intent nextIntent = new Intent(this, MusicService.class).setAction("music.technostore.mp3player.next");
            nextIntent.putExtra("Sender", "StandardWidget");
            views.setOnClickPendingIntent(R.id.image_next, serviceIntent(1, nextIntent));

            Intent toggleIntent = new Intent(this, MusicService.class).setAction("music.technostore.mp3player.togglepause");
            toggleIntent.putExtra("Sender", "StandardWidget");
            views.setOnClickPendingIntent(R.id.image_playpause, serviceIntent(3, toggleIntent));

            Intent launchIntent = new Intent(this, MainActivity.class);
            launchIntent.putExtra("Sender", "StandardWidget");
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            views.setOnClickPendingIntent(R.id.imageView_cover,
                    PendingIntent.getActivity(this, 4, launchIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT));

            // bind data
            String title = extras.getString("track");
            if (title != null) {
                views.setTextViewText(R.id.textView_title, title);
            }
            String artist = extras.getString("artist");
            if (artist != null) {
                views.setTextViewText(R.id.textView_subtitle, artist);
            }

            ViewUtils.setVectorImage(this, views, R.id.image_playpause,
                    extras.getBoolean("playing") ? R.drawable.icon_pause_vector : R.drawable.icon_play_vector);
            ViewUtils.setVectorImage(this, views, R.id.image_prev, R.drawable.icon_pre_vector);
            ViewUtils.setVectorImage(this, views, R.id.image_next, R.drawable.icon_next_vector);

            views.setViewVisibility(R.id.image_prev, VISIBLE);
            views.setViewVisibility(R.id.image_next, VISIBLE);
            views.setViewVisibility(R.id.image_playpause, VISIBLE);

            // Text and controls first, because the cover load below blocks. Every placed
            // StandardWidget gets the same views.
            int[] widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, StandardWidget.class));
            appWidgetManager.updateAppWidget(widgetIds, views);

            // bind bitmap
            long albumId = extras.getLong("albumid");
            Bitmap bitmap = null;
            if (albumId != -1L) {
                int size = b_2.a(this, 100);
                try {
                    Song song = extras.getParcelable("song");
                    bitmap = g_2.b(this)
                            .a(song)
                            .j()
                            .c(size, size)
                            .get();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }

                if (BitmapUtils.isValid(bitmap)) {
                    Bitmap scaled = BitmapUtils.scale(bitmap, size, size);
                    bitmap = BitmapUtils.roundCorners(scaled, size, size, b_2.a(this, 4));
                    BitmapUtils.recycle(scaled);
                }
            }

            if (BitmapUtils.isValid(bitmap)) {
                views.setImageViewBitmap(R.id.imageView_cover, bitmap);
            } else {
                views.setImageViewResource(R.id.imageView_cover, R.drawable.ic_music_default_big);
            }

            appWidgetManager.updateAppWidget(widgetIds, views);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        IntentJobQueue.getInstance().dispatchNext(this);
    }

    /**
     * From Android O the service is started in the foreground from a widget.
     */
    private PendingIntent serviceIntent(int requestCode, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return PendingIntent.getForegroundService(this, requestCode, intent, 0);
        }
        return PendingIntent.getService(this, requestCode, intent, 0);
    }
}
