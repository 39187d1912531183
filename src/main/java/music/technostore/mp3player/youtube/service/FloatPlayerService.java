/*
 * Keeps a foreground service alive with a media-control notification while the online queue plays
 * in power-saving mode. A start intent with the power_saving_start action, when a current video
 * exists, subscribes to OnlineQueue, posts a custom notification and registers a receiver for its
 * buttons. Stop actions, or a start with no current video, end the service after a one-second
 * delay. Playback and video callbacks rebuild the notification under the same id; onClosed stops
 * the service, and onDestroy undoes the listener, the receiver and the artwork target.
 */
package music.technostore.mp3player.youtube.service;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.b.a.g_2;
import com.bumptech.glide.request.target.NotificationTarget;
import com.zjsoft.funnyad.effects.DensityUtils;

import music.technostore.mp3player.activities.MainActivity;
import music.technostore.mp3player.utils.Analytics2;
import music.technostore.mp3player.utils.DeviceUtils;
import music.technostore.mp3player.youtube.R;
import music.technostore.mp3player.youtube.model.VideoItem;
import music.technostore.mp3player.youtube.playback.OnlineQueue;
import music.technostore.mp3player.youtube.playback.YoutubePlayerManager;
import music.technostore.mp3player.youtube.helper.PowerSavingHelper;
import music.technostore.mp3player.youtube.helper.ThumbnailUrls;

public class FloatPlayerService
    extends Service
    implements OnlineQueue.PlaybackListener {
  /**
   * Bound to the main looper so the delayed stopSelf calls run on the main thread; clearing it
   * cancels a pending stop.
   */
  private Handler handler;
  /**
   * Artwork target of the notification built most recently, handed to g_2.a on destroy.
   */
  private NotificationTarget artworkTarget;
  private NotificationManager notificationManager;
  /**
   * Guards showForegroundNotification; set true after the first placeholder in onCreate and reset
   * to false by every start command that reaches the end of onStartCommand.
   */
  private boolean isForeground;
  private BroadcastReceiver controlReceiver;

  public FloatPlayerService() {
    handler = new Handler(Looper.getMainLooper());
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
    // Posts a placeholder at once, as the platform expects a foreground service to call
    // startForeground soon after it is started.
    showForegroundNotification();
    isForeground = true;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // A no-op on the first start, since onCreate set isForeground; on later starts the flag is
    // false, so the placeholder is reposted before any rich notification replaces it.
    showForegroundNotification();
    // A null intent means the system restarted the service with nothing to play, so it stops right
    // away.
    if (intent == null) {
      stopSelf();
      return super.onStartCommand(intent, flags, startId);
    }
    String action = intent.getAction();
    if ("music.technostore.mp3player.power_saving_start".equals(action)) {
      // buildNotification dereferences the current video without a check, so with none playing the
      // service stops instead of building.
      if (YoutubePlayerManager.getInstance().getCurrentVideo() == null) {
        handler.postDelayed(() -> {
          stopSelf();
        }, 1000);
        return super.onStartCommand(intent, flags, startId);
      }
      // Cancels a stop scheduled by an earlier stop action, so a start within one second of a stop
      // keeps the service running.
      handler.removeCallbacksAndMessages(null);
      Analytics2.logEvent(this, "Online悬浮窗口播放");
      OnlineQueue.getInstance().addListener(this);
      updateForegroundNotification();
      // The null check inside means repeated starts register only one receiver.
      registerControlReceiver();
    } else if ("music.technostore.mp3player.power_saving_stop".equals(action)) {
      handler.postDelayed(() -> {
        stopSelf();
      }, 1000);
    }
    isForeground = false;
    return super.onStartCommand(intent, flags, startId);
  }

  private void showForegroundNotification() {
    if (isForeground) {
      return;
    }
    // Below API 26 no placeholder is posted; the notification appears only once
    // updateForegroundNotification runs.
    if (Build.VERSION.SDK_INT >= 26) {
      createNotificationChannel();
      NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "music_player_music");

      Intent intent = new Intent(this, MainActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      intent.putExtra("Sender","Notification");
      PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

      builder.setSmallIcon(music.technostore.mp3player.R.drawable.ic_notification)
          .setContentTitle((CharSequence) getString(R.string.app_name))
          .setContentText("")
          .setContentIntent(pendingIntent)
          .setWhen(System.currentTimeMillis())
          .setPriority(0);
      // Id 10010 is shared with updateForegroundNotification, so the rich notification replaces
      // this placeholder rather than adding a second one.
      startForeground(10010, builder.build());
    }
  }

  private void updateForegroundNotification() {
    // The id is also passed as the type argument, which becomes the notification id of the artwork
    // target, so loaded artwork updates this same notification.
    startForeground(10010, buildNotification(10010));
  }

  private void registerControlReceiver() {
    if (controlReceiver == null) {
      IntentFilter filter = new IntentFilter();
      filter.addAction("music.technostore.mp3player.youtube.toggle");
      filter.addAction("music.technostore.mp3player.youtube.previous");
      filter.addAction("music.technostore.mp3player.youtube.next");
      filter.addAction("music.technostore.mp3player.youtube.delete_notification");

      controlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          // Button presses are ignored while the lock screen restricts input.
          if (isKeyguardLocked()) {
            return;
          }
          String action = intent.getAction();
          if ("music.technostore.mp3player.youtube.previous".equals(action)) {
            YoutubePlayerManager.getInstance().playPrevious();
          } else if ("music.technostore.mp3player.youtube.next".equals(action)) {
            YoutubePlayerManager.getInstance().playNext();
          } else if ("music.technostore.mp3player.youtube.toggle".equals(action)) {
            YoutubePlayerManager.getInstance().togglePlayPause();
          } else if ("music.technostore.mp3player.youtube.delete_notification".equals(action)) {
            OnlineQueue.getInstance().close(true);
          }
        }
      };
      registerReceiver(controlReceiver, filter);
    }
  }

  private boolean isKeyguardLocked() {
    KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
    if (keyguardManager.inKeyguardRestrictedInputMode()) {
      return true;
    }
    return false;
  }

  private void unregisterControlReceiver() {
    if (controlReceiver != null) {
      // Nulling the field lets a later start register again and makes a second unregister call
      // harmless.
      unregisterReceiver(controlReceiver);
      controlReceiver = null;
    }
  }

  @Override
  public void onDestroy() {
    // Passing true also removes the notification.
    stopForeground(true);
    unregisterControlReceiver();
    OnlineQueue.getInstance().removeListener(this);
    if (artworkTarget != null) {
      g_2.a(artworkTarget);
    }
    super.onDestroy();
  }

  @Override
  public void onPlayStateChanged(boolean isPlaying) {
    updateForegroundNotification();
  }

  /**
   * The notification shows only title, artist and play state, so queue changes need no rebuild.
   */
  @Override
  public void onQueueChanged() {

  }

  @Override
  public void onVideoChanged() {
    updateForegroundNotification();
  }

  @Override
  public void onClosed() {
    stopSelf();
  }

  @TargetApi(Build.VERSION_CODES.O)
  private void createNotificationChannel() {
    NotificationManager mNotificationManager = (NotificationManager) getSystemService(
        Context.NOTIFICATION_SERVICE);

    NotificationChannel channel = mNotificationManager.getNotificationChannel("music_player_music");
    // The channel is created only on the first call; later calls return here.
    if (channel != null) {
      return;
    }

    String channelName = getString(R.string.app_name);
    channel =
        new NotificationChannel("music_player_music", channelName, NotificationManager.IMPORTANCE_LOW);
    channel.enableLights(false);
    channel.enableVibration(false);

    mNotificationManager.createNotificationChannel(channel);
  }

  private void setImageResource(Context context, RemoteViews views, int viewId, int resId) {
    // From API 21 the resource is set directly; older releases take the else branch.
    if (Build.VERSION.SDK_INT >= 21) {
      views.setImageViewResource(viewId, resId);
    } else {
      // RemoteViews cannot load vector drawables here, so render the vector into a bitmap
      Drawable d = VectorDrawableCompat.create(context.getResources(), resId, null);
      // The bitmap takes the drawable's intrinsic pixel size, and the bounds below fill it
      // exactly.
      Bitmap bitmap =
          Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
      d.draw(canvas);
      views.setImageViewBitmap(viewId, bitmap);
    }
  }

  /**
   * type is used as the notification id for the artwork target and should match the id passed to
   * startForeground.
   */
  private Notification buildNotification(int type) {
    if (Build.VERSION.SDK_INT >= 26) {
      createNotificationChannel();
    }
    Intent intentOut = PowerSavingHelper.createYoutubePlayerIntent(this);
    intentOut.putExtra("Sender","Notification");
    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intentOut, PendingIntent.FLAG_UPDATE_CURRENT);

    // Must be non-null here; title, artist and id are read from it below.
    VideoItem video = YoutubePlayerManager.getInstance().getCurrentVideo();
    RemoteViews views = new RemoteViews(getPackageName(), music.technostore.mp3player.R.layout.notification_layout);
    // 创建PendingIntent
    views.setOnClickPendingIntent(music.technostore.mp3player.R.id.iv_play_pause,
        createActionIntent("music.technostore.mp3player.youtube.toggle"));
    views.setOnClickPendingIntent(music.technostore.mp3player.R.id.iv_next,
        createActionIntent("music.technostore.mp3player.youtube.next"));
    views.setOnClickPendingIntent(music.technostore.mp3player.R.id.iv_close,
        createActionIntent("music.technostore.mp3player.youtube.delete_notification"));
    views.setOnClickPendingIntent(music.technostore.mp3player.R.id.iv_pre,
        createActionIntent("music.technostore.mp3player.youtube.previous"));
    views.setTextViewText(music.technostore.mp3player.R.id.tv_text1, video.getTitle());
    views.setTextViewText(music.technostore.mp3player.R.id.tv_text2, video.getArtist());
    // The icon reflects play state at build time; onPlayStateChanged rebuilds so it follows later
    // toggles.
    if (YoutubePlayerManager.getInstance().getPlayerView(this).isPlaying()) {
      setImageResource(this, views, music.technostore.mp3player.R.id.iv_play_pause,
          music.technostore.mp3player.R.drawable.icon_pause_vector);
    } else {
      setImageResource(this, views, music.technostore.mp3player.R.id.iv_play_pause,
          music.technostore.mp3player.R.drawable.icon_play_vector);
    }
    setImageResource(this, views, music.technostore.mp3player.R.id.iv_pre,
        music.technostore.mp3player.R.drawable.icon_pre_vector);
    setImageResource(this, views, music.technostore.mp3player.R.id.iv_next,
        music.technostore.mp3player.R.drawable.icon_next_vector);
    setImageResource(this, views, music.technostore.mp3player.R.id.iv_close,
        music.technostore.mp3player.R.drawable.icon_close_vector);
    // Shows a transparent default icon until the artwork request delivers an image into the
    // target.
    setImageResource(this, views, music.technostore.mp3player.R.id.iv_icon,
        music.technostore.mp3player.R.drawable.ic_default_transparent_song_icon);

    NotificationCompat.Builder builder;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      builder = new NotificationCompat.Builder(this, "music_player_music");
    } else {
      builder = new NotificationCompat.Builder(this);
    }
    builder.setSmallIcon(music.technostore.mp3player.R.drawable.ic_notification)
        .setContent(views)
        .setContentIntent(pendingIntent)
        .setWhen(System.currentTimeMillis())
        .setDeleteIntent(createActionIntent("music.technostore.mp3player.youtube.delete_notification"))
        .setPriority(0);
    if (DeviceUtils.needsNotificationWorkaround()) {
      builder.setShowWhen(false);
    }
    Notification notification = builder.build();

    // A new target each build replaces the previous reference, so only the latest one is passed to
    // g_2.a in onDestroy.
    artworkTarget = new NotificationTarget(this, views, music.technostore.mp3player.R.id.iv_icon, notification, type);
    // Converts 70 dp to pixels for a square size request; at density 3.0 this gives 210 by 210
    // pixels.
    int size = DensityUtils.dpToPx(this, 70.0F);
    g_2.b(this).a(ThumbnailUrls.getDefaultThumbnailUrl(video.getId())).j().a(size, size).a().a(artworkTarget);
    return notification;
  }

  private PendingIntent createActionIntent(String action) {
    Intent intent = new Intent(action);
    // Limiting the broadcast to this package lets it reach the receiver registered in
    // registerControlReceiver.
    intent.setPackage(getPackageName());
    // Using the action's hash as request code gives each button its own PendingIntent, and
    // FLAG_UPDATE_CURRENT reuses it across rebuilds.
    return PendingIntent.getBroadcast(this, action.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
  }
}
