package music.technostore.mp3player.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;

import music.technostore.mp3player.MusicService;

/**
 * Receives the media buttons (headset, Bluetooth, and the ones MusicService's media session passes
 * on) and hands each to MusicService as a musicservicecommand intent marked "frommediabutton". The
 * headset button counts clicks within 800 ms: one toggles play and pause, two play the next track
 * and three the previous one. A wake lock keeps the device awake from the key press until the
 * service has the intent and calls finishIntent.
 */
public class MediaButtonIntentReceiver extends BroadcastReceiver {
    private static final int MSG_HEADSET_CLICK = 2;
    private static final long CLICK_DELAY = 800L;

    private static PowerManager.WakeLock wakeLock;
    private static int clickCount;
    private static long lastClickTime;

    /**
     * arg1 holds the number of clicks and obj the application context.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != MSG_HEADSET_CLICK) {
                return;
            }
            final String command;
            switch (msg.arg1) {
                case 2:
                    command = "next";
                    break;
                case 3:
                    command = "previous";
                    break;
                default:
                    command = "togglepause";
                    break;
            }
            startService((Context) msg.obj, command);
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        final KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null) {
            return;
        }
        final int keycode = event.getKeyCode();
        String command = null;
        switch (keycode) {
            case KeyEvent.KEYCODE_MEDIA_STOP:
                command = "stop";
                break;
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                command = "togglepause";
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                command = "next";
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                command = "previous";
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                command = "pause";
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                command = "play";
                break;
        }
        if (command == null) {
            return;
        }
        // Only the first key down counts; key ups and long-press repeats are consumed.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            if (keycode == KeyEvent.KEYCODE_HEADSETHOOK || keycode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                final long eventTime = event.getEventTime();
                if (eventTime - lastClickTime >= CLICK_DELAY) {
                    clickCount = 0;
                }
                clickCount++;
                lastClickTime = eventTime;
                handler.removeMessages(MSG_HEADSET_CLICK);
                acquireWakeLock(context);
                // A third click goes at once and the next click starts a new count.
                final Message msg = handler.obtainMessage(MSG_HEADSET_CLICK, clickCount, 0,
                        context.getApplicationContext());
                final long delay = clickCount >= 3 ? 0L : CLICK_DELAY;
                if (clickCount >= 3) {
                    clickCount = 0;
                }
                handler.sendMessageDelayed(msg, delay);
            } else {
                startService(context, command);
            }
        }
        if (isOrderedBroadcast()) {
            abortBroadcast();
        }
    }

    private static void startService(Context context, String command) {
        final Intent intent = new Intent(context, MusicService.class);
        intent.setAction("music.technostore.mp3player.musicservicecommand");
        intent.putExtra("command", command);
        intent.putExtra("frommediabutton", true);
        acquireWakeLock(context);
        // The service goes to the foreground for media-button starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    private static synchronized void acquireWakeLock(Context context) {
        if (wakeLock == null) {
            final PowerManager pm = (PowerManager) context.getApplicationContext()
                    .getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MusicPlayer:MediaButton");
            wakeLock.setReferenceCounted(false);
        }
        // The timeout lets go of the lock should the service never call finishIntent.
        wakeLock.acquire(10000L);
    }

    /**
     * Called by MusicService once it has a media-button intent; lets go of the wake lock unless
     * more clicks are still being counted.
     */
    public static synchronized void finishIntent(Intent intent) {
        if (wakeLock != null && !handler.hasMessages(MSG_HEADSET_CLICK)) {
            wakeLock.release();
        }
    }
}
