/*
 * Background worker that draws the 4x1 widget from the player state in its job's extras. It wires
 * favourite, previous, next, play/pause, play-queue and cover taps. It binds the title, play state
 * and favourite state, then pushes the layout. After that it builds a blurred, rounded cover image
 * and pushes the layout again. Every exit, including early returns and caught failures, ends with
 * IntentJobQueue.dispatchNext so the queue moves on to its next job.
 */
package music.technostore.mp3player.widgets.desktop;

import static android.view.View.VISIBLE;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.JobIntentService;
import android.widget.RemoteViews;

import com.afollestad.appthemeengine.e_2;
import com.b.a.g_2;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zjsoft.funnyad.effects.b_2;

import music.technostore.mp3player.MusicService;
import music.technostore.mp3player.R;
import music.technostore.mp3player.activities.MainActivity;
import music.technostore.mp3player.model.Song;
import music.technostore.mp3player.provider.PlaylistProvider;
import music.technostore.mp3player.receiver.ToggleFavouriteReceiver;
import music.technostore.mp3player.utils.BitmapUtils;
import music.technostore.mp3player.utils.IntentJobQueue;
import music.technostore.mp3player.utils.Navigator;
import music.technostore.mp3player.utils.ThemeHelper;
import music.technostore.mp3player.utils.ViewUtils;

/**
 * IntentService for StandardWidget4x1
 */
public class StandardWidget4x1Service extends JobIntentService {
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
            RemoteViews views = new RemoteViews(this.getPackageName(), R.layout.widget_standard_4x1);

            // favourite
            Intent toggleFavouriteIntent = new Intent(this, ToggleFavouriteReceiver.class)
                    .setAction("music.technostore.mp3player.action.toggle_favourite")
                    .setPackage(getPackageName())
                    .putExtras((Bundle) extras.clone());
            // The favourite broadcast carries a clone of the player extras, so the job's own
            // bundle is left unchanged. The queue's JobId is removed from that copy.
            toggleFavouriteIntent.removeExtra("JobId");

            // Request code 5 with FLAG_UPDATE_CURRENT replaces the extras on each redraw, so a tap
            // carries the track data drawn last.
            PendingIntent toggleFavouritePendingIntent = PendingIntent.getBroadcast(
                    this, 5, toggleFavouriteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.image_favourite, toggleFavouritePendingIntent);


            // previous
            Intent prevIntent = new Intent(this, MusicService.class).setAction("music.technostore.mp3player.previous.force");
            prevIntent.putExtra("Sender", "StandardWidget4x1");

            PendingIntent intentPrev;
            // On O and later the service taps go through getForegroundService. Request codes 2, 1
            // and 3 keep the buttons apart, and flags 0 reuse an equal existing PendingIntent
            // unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intentPrev = PendingIntent.getForegroundService(this, 2, prevIntent, 0);
            } else {
                intentPrev = PendingIntent.getService(this, 2, prevIntent, 0);
            }
            views.setOnClickPendingIntent(R.id.image_prev, intentPrev);

            // next
            Intent nextIntent = new Intent(this, MusicService.class).setAction("music.technostore.mp3player.next");
            nextIntent.putExtra("Sender", "StandardWidget4x1");

            PendingIntent intentNext;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intentNext = PendingIntent.getForegroundService(this, 1, nextIntent, 0);
            } else {
                intentNext = PendingIntent.getService(this, 1, nextIntent, 0);
            }
            views.setOnClickPendingIntent(R.id.image_next, intentNext);

            // toggle
            Intent toggleIntent = new Intent(this, MusicService.class).setAction("music.technostore.mp3player.togglepause");
            toggleIntent.putExtra("Sender", "StandardWidget4x1");

            PendingIntent intentToggle;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intentToggle = PendingIntent.getForegroundService(this, 3, toggleIntent, 0);
            } else {
                intentToggle = PendingIntent.getService(this, 3, toggleIntent, 0);
            }
            views.setOnClickPendingIntent(R.id.image_playpause, intentToggle);

            // playqueue
            Intent playQueueIntent = Navigator.queueIntent(this);
            playQueueIntent.putExtra("Sender", "StandardWidget4x1");
            // Request code 6 with flags 0: an equal existing PendingIntent is reused as it is.
            PendingIntent intentPlayQueue = PendingIntent.getActivity(this, 6, playQueueIntent, 0);
            views.setOnClickPendingIntent(R.id.image_playqueue, intentPlayQueue);

            // launch main activity
            Intent launchIntent = new Intent(this, MainActivity.class);
            launchIntent.putExtra("Sender", "StandardWidget4x1");
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Request code 4 with FLAG_UPDATE_CURRENT refreshes the extras of an equal launch
            // PendingIntent.
            views.setOnClickPendingIntent(R.id.imageView_cover,
                    PendingIntent.getActivity(this, 4, launchIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT));

            // bind data
            String oldTitle = extras.getString("track");
            // A missing key leaves the layout's default title.
            if (oldTitle != null) {
                views.setTextViewText(R.id.textView_title, oldTitle);
            }

            // This layout uses the big play and pause icons. A missing "playing" key reads as
            // false and shows play.
            ViewUtils.setVectorImage(this, views, R.id.image_playpause,
                    extras.getBoolean("playing") ? R.drawable.icon_pause_big_vector : R.drawable.icon_play_big_vector);
            ViewUtils.setVectorImage(this, views, R.id.image_prev, R.drawable.icon_pre_vector);
            ViewUtils.setVectorImage(this, views, R.id.image_next, R.drawable.icon_next_vector);
            ViewUtils.setVectorImage(this, views, R.id.image_playqueue, R.drawable.icon_play_queue_vector);

            // Favourite state is looked up by the track path in the extras. The filled icon is
            // tinted with the colour computed from the theme key, and the outline icon with white.
            boolean isFavourite = PlaylistProvider.isFavourite(this, extras.getString("path"));
            if (isFavourite) {
                int color = e_2.j(this, ThemeHelper.getThemeKey(this));

                ViewUtils.setVectorImage(this, views, R.id.image_favourite, R.drawable.icon_favourite_added_vector);
                views.setInt(R.id.image_favourite, "setColorFilter", color);
            } else {
                ViewUtils.setVectorImage(this, views, R.id.image_favourite, R.drawable.icon_favourite_vector);
                views.setInt(R.id.image_favourite, "setColorFilter", Color.WHITE);
            }

            views.setViewVisibility(R.id.image_prev, VISIBLE);
            views.setViewVisibility(R.id.image_next, VISIBLE);
            views.setViewVisibility(R.id.image_playpause, VISIBLE);
            views.setViewVisibility(R.id.image_favourite, VISIBLE);
            views.setViewVisibility(R.id.image_playqueue, VISIBLE);

            // The first push shows the text and controls before the artwork step below runs.
            appWidgetManager.updateAppWidget(new ComponentName(this, StandardWidget4x1.class), views);

            // bind bitmap
            long albumId = extras.getLong("albumid");

            Bitmap bitmap = null;
            // getLong returns 0 for a missing key, so only an explicit -1 skips the artwork.
            if (albumId != -1L) {
                try {
                    // Reading the song inside the try means a failure here, or in the fetch, is
                    // printed and leaves bitmap null.
                    Song song = extras.getParcelable("song");
                    bitmap = g_2.b(this)
                            .a(song)
                            .j()
                            .c(b_2.a(this, 300), b_2.a(this, 80))
                            .get();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }

                if (BitmapUtils.isValid(bitmap)) {
                    // The fetched image is scaled to the sizes b_2.a gives for 300 and 80, blurred
                    // with radius 10, then given corners from b_2.a with 4. Each intermediate is
                    // recycled after the next step returns.
                    Bitmap tempBitmap = BitmapUtils.scale(bitmap,
                            b_2.a(this, 300),
                            b_2.a(this, 80));

                    Bitmap eightBitmap = BitmapUtils.blur(tempBitmap, 10);
                    BitmapUtils.recycle(tempBitmap);

                    bitmap = BitmapUtils.roundCorners(eightBitmap,
                            b_2.a(this, 300),
                            b_2.a(this, 80),
                            b_2.a(this, 4));
                    BitmapUtils.recycle(eightBitmap);
                }
            }

            // Also reached after a skipped, failed or invalid fetch, which all fall back to
            // stand_widget4x1_bg.
            if (BitmapUtils.isValid(bitmap)) {
                views.setImageViewBitmap(R.id.imageView_cover, bitmap);
            } else {
                views.setImageViewResource(R.id.imageView_cover, R.drawable.stand_widget4x1_bg);
            }

            // This RemoteViews still holds every action set above, so the second push keeps the
            // text and controls while adding the cover.
            appWidgetManager.updateAppWidget(new ComponentName(this, StandardWidget4x1.class), views);

        } catch (Exception e) {
            // Any failure while building the views is printed. The queue still advances below.
            ThrowableExtension.printStackTrace(e);
        }

        IntentJobQueue.getInstance().dispatchNext(this);
    }
}
