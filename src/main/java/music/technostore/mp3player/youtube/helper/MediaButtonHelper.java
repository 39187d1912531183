/*
 * Routes hardware media-button presses, session transport controls and headset plug and
 * audio-becoming-noisy broadcasts to one PlaybackCallback. A single process-wide instance is
 * created or given a new callback by attach. start activates a MediaSessionCompat and registers
 * broadcast receivers, and stop undoes those registrations. Media-button intents from the session
 * or from the app's local broadcast go through handleIntent. It sends next and previous at once,
 * and counts other key presses into one delayed message on a main-looper Handler. Each entry point
 * checks the shared active flag, so events that arrive after stop are dropped.
 */
package music.technostore.mp3player.youtube.helper;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;
import android.view.KeyEvent;

import music.technostore.mp3player.utils.DebugFlags;

public class MediaButtonHelper {
    // arg1 holds the number of headset clicks: 1 = play/pause, 2 = next, 3 = previous
    private Handler handler = new ClickHandler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // Only MSG_CLICK carries a click count; the same constant is what stop and
            // handleIntent remove from the queue.
            if (msg.what != MSG_CLICK)
                return;

            int what = msg.arg1;
            if (DebugFlags.DEBUG)
                Log.v("MediaButtonHelper", "Handling headset click, count = " + what);
            switch (what) {
                case 1:
                    if (callback != null)
                        callback.togglePlayPause();
                    break;
                case 2:
                    if (callback != null)
                        callback.next();
                    break;
                case 3:
                    if (callback != null)
                        callback.previous();
                    break;
            }
        }
    };
    /**
     * Toggles play/pause only while active; handleIntent and stop remove it from the handler
     * together with any queued click message.
     */
    private final Runnable clickRunnable = new Runnable() {

        @Override
        public void run() {
            if (!active)
                return;
            if (callback != null)
                callback.togglePlayPause();
        }

    };
    /**
     * Registered on the application context in start for noisy and headset-plug broadcasts. The
     * plug case reads its isInitialStickyBroadcast.
     */
    private BroadcastReceiver receiver = new HeadsetReceiver();
    private PlaybackCallback callback;
    private MediaSessionCompat session;
    /**
     * True between start and stop; the session callbacks, clickRunnable and handleIntent all
     * return early when it is false.
     */
    private boolean active;
    /**
     * Event time of the previous counted click, taken from KeyEvent.getEventTime, so it is
     * compared in the same time base as the next press.
     */
    private long lastClickTime = 0;
    private int clickCount;
    /**
     * Set on a counted ACTION_DOWN and cleared by any other action of a media-button intent, so a
     * second down before the up is not counted.
     */
    private boolean clickPending;
    /**
     * Created only below API 21, where it listens for the app's local media-button broadcast
     * action.
     */
    private HeadsetReceiver headsetReceiver;
    private int lastKeyCode;
    /**
     * State 1 sets it and state 0 clears it; any other plug state leaves it unchanged.
     */
    private boolean headsetPlugged;
    private static MediaButtonHelper instance;

    /**
     * Lazily creates the single instance. Later calls keep the existing session and state and only
     * swap the callback, so the most recent caller receives the events.
     */
    public static MediaButtonHelper attach(PlaybackCallback callback) {
        if (instance == null) {
            instance = new MediaButtonHelper(callback);
        } else {
            instance.callback = callback;
        }
        return instance;
    }

    public static void detach(Context context, PlaybackCallback callback) {
        // Stops only if the caller is still the current callback, so an older owner detaching late
        // does not tear down a newer owner's session; the callback reference itself is kept.
        if (instance != null && instance.callback == callback) {
            instance.stop(context);
        }
    }

    private MediaButtonHelper(PlaybackCallback callback) {
        this.callback = callback;
    }

    /**
     * Does nothing while already active. Uses the application context so the registrations are not
     * tied to an activity. The session is built once and reused across stop and start cycles.
     */
    public void start(Context context) {
        if (active) {
            return;
        }
        final Context app = context.getApplicationContext();
        active = true;

        if (session == null) {
            if (Build.VERSION.SDK_INT >= 21) {
                // On API 21 and up the session is given the HeadsetReceiver component as its
                // media-button receiver; headsetReceiver stays null there, so the local broadcast
                // registration below is skipped.
                session = new MediaSessionCompat(app, "MP3 Player",
                        new ComponentName(app.getPackageName(), HeadsetReceiver.class.getName()), null);
            } else {
                if (headsetReceiver == null) {
                    headsetReceiver = new HeadsetReceiver();
                }
                session = new MediaSessionCompat(app, "MP3 Player");
            }
            // Each transport command checks active first. Media-button events go through
            // handleIntent, whose boolean tells the session whether the press was consumed.
            session.setCallback(new MediaSessionCompat.Callback() {

                @Override
                public void onPause() {
                    if (!active)
                        return;
                    if (callback != null)
                        callback.pause();
                }

                @Override
                public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                    return handleIntent(mediaButtonEvent);
                }

                @Override
                public void onPlay() {
                    if (!active)
                        return;
                    if (callback != null)
                        callback.play();
                }

                @Override
                public void onSkipToNext() {
                    if (!active)
                        return;
                    if (callback != null)
                        callback.next();
                }

                @Override
                public void onSkipToPrevious() {
                    if (!active)
                        return;
                    if (callback != null)
                        callback.previous();
                }
            });
        }
        // Registered again on every start, matching the unregister in stop.
        if (headsetReceiver != null)
            LocalBroadcastManager.getInstance(app).registerReceiver(headsetReceiver, new IntentFilter("music.technostore.mp3player.media_button"));
        // The session declares that it handles buttons and transport controls before it is
        // activated, so the system can route them here.
        session.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        session.setActive(true);
        IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        intentFilter.setPriority(Integer.MAX_VALUE);
        // ACTION_HEADSET_PLUG is sticky, so registering can deliver the current plug state at
        // once. handleIntent uses isInitialStickyBroadcast to keep that replay from counting as a
        // disconnect.
        app.registerReceiver(receiver, intentFilter);
    }

    public MediaSessionCompat getSession() {
        return session;
    }

    /**
     * Does nothing when not active. Deactivates the session without releasing it, so a later start
     * reuses it.
     */
    private void stop(Context context) {
        if (!active) {
            return;
        }
        final Context app = context.getApplicationContext();
        app.unregisterReceiver(receiver);
        if (session != null && session.isActive()) {
            session.setActive(false);
        }
        if (headsetReceiver != null)
            LocalBroadcastManager.getInstance(app).unregisterReceiver(headsetReceiver);
        // Queued click work is removed so a pending count cannot fire after stop.
        handler.removeCallbacks(clickRunnable);
        handler.removeMessages(MSG_CLICK);
        active = false;
    }

    /**
     * Returns true for a media-button intent that carries a key event, and for the noisy
     * broadcast. Plug broadcasts, intents without an action and unrecognized actions return false.
     */
    private boolean handleIntent(Intent intent) {
        if (!active) {
            return false;
        }
        String action = intent.getAction();
        if (action == null) {
            return false;
        }
        // Both the system action and the app's local action carry the KeyEvent under
        // EXTRA_KEY_EVENT.
        if (Intent.ACTION_MEDIA_BUTTON.equals(action) || "music.technostore.mp3player.media_button".equals(action)) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event == null) {
                return false;
            }
            // Only ACTION_DOWN acts; the matching up, or any other action, just clears
            // clickPending.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                int keycode = event.getKeyCode();
                long eventTime = event.getEventTime();
                // Next and previous keys act at once and bypass click counting and clickPending.
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        if (callback != null)
                            callback.next();
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        if (callback != null)
                            callback.previous();
                        break;
                    // Worked example for the same key: a down at 0 ms gives count 1, dispatched at
                    // 800 ms. A down at 500 ms replaces that with count 2, which would mean next.
                    // A third down at 900 ms gives count 3, sent with no delay as previous, and
                    // the count resets. A gap of 800 ms or more restarts at 1.
                    default:
                        if (clickPending)
                            break;
                        // Auto-repeat downs from a held button are not counted.
                        if (event.getRepeatCount() != 0)
                            break;
                        // Clicks of the same key within 800 ms are counted together
                        long eventDelta = eventTime - lastClickTime;
                        if (eventDelta >= 800L || lastKeyCode != keycode) {
                            clickCount = 0;
                        }
                        lastKeyCode = keycode;
                        clickCount++;
                        if (DebugFlags.DEBUG) {
                            Log.v("MediaButtonHelper", "Got headset click, count = " + clickCount);
                        }
                        // Any queued dispatch for a lower count is replaced, so only the final
                        // count of a burst reaches the handler.
                        handler.removeCallbacks(clickRunnable);
                        handler.removeMessages(MSG_CLICK);
                        Message msg = handler.obtainMessage(MSG_CLICK, clickCount, 0);
                        // No count above 3 exists, so the third click is dispatched immediately.
                        long delay = clickCount >= 3 ? 0 : 800L;
                        if (clickCount >= 3)
                            clickCount = 0;
                        lastClickTime = eventTime;
                        handler.sendMessageDelayed(msg, delay);
                        clickPending = true;
                        break;
                }
            } else {
                clickPending = false;
            }
            return true;
        } else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
            if (callback != null) {
                callback.onHeadsetDisconnected();
            }
            return true;
        } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
            // The state extra is 0 for unplugged and 1 for plugged; a missing extra gives -1 and
            // matches no case.
            switch (intent.getIntExtra("state", -1)) {
                case 0:
                    headsetPlugged = false;
                    // Skips the sticky replay delivered at registration, so starting with no
                    // headset plugged does not report a disconnect.
                    if (callback != null && !receiver.isInitialStickyBroadcast()) {
                        callback.onHeadsetDisconnected();
                    }
                    break;
                case 1:
                    headsetPlugged = true;
                    break;
            }
        }
        return false;
    }

    /**
     * An inner class so it can call the instance's handleIntent; the boolean result is discarded.
     */
    private class HeadsetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            handleIntent(intent);
        }

    }

    /**
     * Receives the decoded commands; onHeadsetDisconnected comes both from the noisy broadcast and
     * from an unplug state.
     */
    public interface PlaybackCallback {
        public void onHeadsetDisconnected();

        public void togglePlayPause();

        public void next();

        public void previous();

        public void play();

        public void pause();

    }

    private static final int MSG_CLICK = 1;

    /**
     * A plain Handler on the given looper; the handler field subclasses it anonymously to supply
     * handleMessage.
     */
    private static class ClickHandler extends Handler {
        public ClickHandler(Looper looper) {
            super(looper);
        }
    }
}
