/*
 * Background worker that draws the small widget from the player state in its job's extras. It
 * wires the previous, next and play/pause taps to MusicService actions and the cover to
 * MainActivity, binds title, artist and play state, and pushes the layout. It then builds a
 * blurred, rounded cover image and pushes the layout again. Every exit, including early returns
 * and caught failures, ends with IntentJobQueue.dispatchNext so the queue moves on.
 */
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
 * IntentService for SmallWidget
 */
public class SmallWidgetIntentService extends JobIntentService {
    @Override
    protected void onHandleWork(Intent intent) {

        // Even with nothing to draw, the queue is advanced, as on every other exit.
        if (intent == null) {
            IntentJobQueue.getInstance().dispatchNext(this);
            return;
        }

        if (intent.getExtras() == null) {
            IntentJobQueue.getInstance().dispatchNext(this);
            return;
        }

        Bundle extras = intent.getExtras();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);

        try {
            RemoteViews views = new RemoteViews(this.getPackageName(), R.layout.widget_small);

            Intent prevIntent = new Intent(this, MusicService.class).setAction("music.technostore.mp3player.previous.force");
            prevIntent.putExtra("Sender", "SmallWidget");
            PendingIntent intentPrev;
            // On O and later the service taps go through getForegroundService. Request codes 2, 1
            // and 3 keep previous, next and play/pause apart, and flags 0 reuse an equal existing
            // PendingIntent as it stands.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intentPrev = PendingIntent.getForegroundService(this, 2, prevIntent, 0);
            } else {
                intentPrev = PendingIntent.getService(this, 2, prevIntent, 0);
            }
            views.setOnClickPendingIntent(R.id.image_prev, intentPrev);

            Intent nextIntent = new Intent(this, MusicService.class).setAction("music.technostore.mp3player.next");
            nextIntent.putExtra("Sender", "SmallWidget");
            PendingIntent intentNext;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intentNext = PendingIntent.getForegroundService(this, 1, nextIntent, 0);
            } else {
                intentNext = PendingIntent.getService(this, 1, nextIntent, 0);
            }
            views.setOnClickPendingIntent(R.id.image_next, intentNext);

            Intent toggleIntent = new Intent(this, MusicService.class).setAction("music.technostore.mp3player.togglepause");
            toggleIntent.putExtra("Sender", "SmallWidget");
            PendingIntent intentToggle;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intentToggle = PendingIntent.getForegroundService(this, 3, toggleIntent, 0);
            } else {
                intentToggle = PendingIntent.getService(this, 3, toggleIntent, 0);
            }
            views.setOnClickPendingIntent(R.id.image_playpause, intentToggle);

            Intent launchIntent = new Intent(this, MainActivity.class);
            launchIntent.putExtra("Sender", "SmallWidget");
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            views.setOnClickPendingIntent(R.id.imageView_cover,
                    PendingIntent.getActivity(this, 4, launchIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT));

            // bind data
            String oldTitle = extras.getString("track");
            // A missing key leaves the layout's default text in place.
            if (oldTitle != null) {
                views.setTextViewText(R.id.textView_title, oldTitle);
            }

            String oldArtist = extras.getString("artist");
            if (oldArtist != null) {
                views.setTextViewText(R.id.textView_subtitle, oldArtist);
            }

            // getBoolean defaults to false, so a missing state shows the play icon.
            ViewUtils.setVectorImage(this, views, R.id.image_playpause,
                    extras.getBoolean("playing") ? R.drawable.icon_pause_vector : R.drawable.icon_play_vector);
            ViewUtils.setVectorImage(this, views, R.id.image_prev, R.drawable.icon_pre_vector);
            ViewUtils.setVectorImage(this, views, R.id.image_next, R.drawable.icon_next_vector);

            views.setViewVisibility(R.id.image_prev, VISIBLE);
            views.setViewVisibility(R.id.image_next, VISIBLE);
            views.setViewVisibility(R.id.image_playpause, VISIBLE);


            // The first push shows the text and controls before the artwork step below runs.
            appWidgetManager.updateAppWidget(new ComponentName(this, SmallWidget.class), views);

            // bind bitmap
            long albumId = extras.getLong("albumid");
            final Song song = extras.getParcelable("song");

            Bitmap bitmap = null;
            if (albumId != -1L) {
                // A failure here is printed and leaves bitmap null, so the default background is
                // used below.
                try {
                    bitmap = g_2.b(this)
                            .a(song)
                            .j()
                            .c(b_2.a(this, 140), b_2.a(this, 100))
                            .get();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }

                if (BitmapUtils.isValid(bitmap)) {
                    // The fetched image is scaled to the sizes b_2.a gives for 140 and 100,
                    // blurred with radius 10, then given corners from b_2.a with 4. Each
                    // intermediate is recycled once the next step has returned, and bitmap ends up
                    // holding the rounded result.
                    Bitmap bmpZoom = BitmapUtils.scale(bitmap,
                            b_2.a(this, 140),
                            b_2.a(this, 100));

                    Bitmap eightBitmap = BitmapUtils.blur(bmpZoom, 10);
                    BitmapUtils.recycle(bmpZoom);

                    bitmap = BitmapUtils.roundCorners(eightBitmap,
                            b_2.a(this, 140),
                            b_2.a(this, 100),
                            b_2.a(this, 4));
                    BitmapUtils.recycle(eightBitmap);
                }
            }

            // Also reached after a skipped, failed or invalid fetch, which all fall back to
            // widget_small_bg.
            if (BitmapUtils.isValid(bitmap)) {
                views.setImageViewBitmap(R.id.imageView_cover, bitmap);
            } else {
                views.setImageViewResource(R.id.imageView_cover, R.drawable.widget_small_bg);
            }


            // This RemoteViews still holds every action set above, so the second full push keeps
            // the text and controls while adding the cover.
            appWidgetManager.updateAppWidget(new ComponentName(this, SmallWidget.class), views);
        } catch (Exception e) {
            // Any failure while building the views is printed. The queue still advances below.
            ThrowableExtension.printStackTrace(e);
        }


        IntentJobQueue.getInstance().dispatchNext(this);
    }
}
