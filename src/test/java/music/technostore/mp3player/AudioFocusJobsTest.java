package music.technostore.mp3player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.ISessionCallback;
import android.media.session.MediaSession;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import music.technostore.mp3player.activities.MainActivity;
import music.technostore.mp3player.helpers.MediaButtonIntentReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Audio focus, headset unplug, media buttons and the lock-screen media session. */
@RunWith(RobolectricTestRunner.class)
public class AudioFocusJobsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();


    private MusicService playSecondSong() throws Exception {
        MainActivity activity = Jobs.start(Jobs.threeSongs(temp.newFolder("music")));
        Jobs.clickRow(activity, "Second Song");
        assertTrue(Jobs.settleUntil(Jobs::playing));
        return Jobs.service.get();
    }

    private AudioManager audioManager() {
        return (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    }

    /** The system tells the listener the service last asked focus with about a change. */
    private void focus(int change) {
        shadowOf(audioManager()).getLastAudioFocusRequest().listener.onAudioFocusChange(change);
        Jobs.settle();
    }

    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The volume the service's platform player plays at. */
    private static float volume(MusicService service) throws Exception {
        Object wrapper = field(service, MusicService.class, "player");
        Object player = field(wrapper, wrapper.getClass(), "mainPlayer");
        MediaPlayer mediaPlayer = (MediaPlayer) field(player,
                tv.danmaku.ijk.media.player.AbstractMediaPlayer.class, "player");
        return shadowOf(mediaPlayer).getLeftVolume();
    }

    /**
     * Lets the clock run in 10 ms steps, as the player thread's volume fade does, until the player
     * plays at that volume (at most five seconds); gives the volume reached.
     */
    private static float fadeTo(MusicService service, float expected) throws Exception {
        for (int i = 0; i < 500 && Math.abs(volume(service) - expected) > 0.001f; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(2);
        }
        return volume(service);
    }

    /** A key pressed and let go, sent to the media-button receiver the service registered. */
    private void press(int keyCode, long time) {
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .setComponent(new ComponentName(app, MediaButtonIntentReceiver.class))
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(time, time, action, keyCode, 0)));
        }
    }

    /** Settles until the condition holds, which it must. */
    private static void until(String what, Callable<Boolean> condition) throws Exception {
        assertTrue(what, Jobs.settleUntil(condition));
    }

    /** Focus: a transient loss pauses and the gain resumes; a duck lowers the volume; a lasting loss stays paused. */
    @Test
    public void focusLossPausesDucksAndResumes() throws Exception {
        MusicService service = playSecondSong();

        focus(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        until("paused by the call", () -> !service.isPlaying());
        focus(AudioManager.AUDIOFOCUS_GAIN);
        until("playing after the call", Jobs::playing);

        focus(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0.2f, fadeTo(service, 0.2f), 0.001f);
        assertTrue(service.isPlaying());
        focus(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1.0f, fadeTo(service, 1.0f), 0.001f);

        focus(AudioManager.AUDIOFOCUS_LOSS);
        until("paused by the other player", () -> !service.isPlaying());
        focus(AudioManager.AUDIOFOCUS_GAIN);
        Jobs.settle();
        assertFalse(service.isPlaying());
    }

    /** Focus: a focus gain never undoes the user's own pause, before or during the other app's turn. */
    @Test
    public void focusGainAfterTheUsersPauseDoesNotResume() throws Exception {
        MusicService service = playSecondSong();

        Jobs.serviceAction("music.technostore.mp3player.togglepause");
        until("paused by the user", () -> !service.isPlaying());
        focus(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        focus(AudioManager.AUDIOFOCUS_GAIN);
        Jobs.settle();
        assertFalse(service.isPlaying());

        // Played again, paused by a call, played and paused by the user during it.
        playThenCall(service);
        Jobs.serviceAction("music.technostore.mp3player.togglepause");
        until("played during the call", service::isPlaying);
        Jobs.serviceAction("music.technostore.mp3player.togglepause");
        until("paused during the call", () -> !service.isPlaying());
        focus(AudioManager.AUDIOFOCUS_GAIN);
        Jobs.settle();
        assertFalse(service.isPlaying());

        // The same with the app's own play/pause button, then another app's turn.
        playThenCall(service);
        View playPause = Jobs.main.get().findViewById(R.id.play_pause);
        playPause.performClick();
        until("played in the app during the call", service::isPlaying);
        playPause.performClick();
        until("paused in the app", () -> !service.isPlaying());
        focus(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        focus(AudioManager.AUDIOFOCUS_GAIN);
        Jobs.settle();
        assertFalse(service.isPlaying());
    }

    /** The user plays again, then a call takes the focus and pauses the song. */
    private void playThenCall(MusicService service) throws Exception {
        Jobs.serviceAction("music.technostore.mp3player.togglepause");
        until("playing again", Jobs::playing);
        focus(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        until("paused by the call", () -> !service.isPlaying());
    }

    /** Focus: play refused focus during a call leaves the player paused, and the call's end resumes it. */
    @Test
    public void playRefusedFocusStaysPausedAndResumesAfterTheCall() throws Exception {
        MusicService service = playSecondSong();

        focus(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        until("paused by the call", () -> !service.isPlaying());
        shadowOf(audioManager()).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        Jobs.serviceAction("music.technostore.mp3player.togglepause");
        assertFalse(service.isPlaying());

        shadowOf(audioManager()).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        focus(AudioManager.AUDIOFOCUS_GAIN);
        until("playing after the call", Jobs::playing);
    }

    /** Headset: unplugging (headset plug state 0, or audio becoming noisy) pauses unless the setting is off. */
    @Test
    public void headsetUnplugPausesUnlessSwitchedOff() throws Exception {
        MusicService service = playSecondSong();

        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        Jobs.settle();
        assertTrue(service.isPlaying());
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        until("paused by the unplug", () -> !service.isPlaying());

        Jobs.serviceAction("music.technostore.mp3player.togglepause");
        until("playing again", Jobs::playing);
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        until("paused by noisy audio", () -> !service.isPlaying());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("toggle_headphone_pause", false).commit();
        Jobs.serviceAction("music.technostore.mp3player.togglepause");
        until("playing again", Jobs::playing);
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        Jobs.settle();
        assertTrue(service.isPlaying());
    }

    /** Media buttons: play/pause, next, previous and the headset button's single and double click. */
    @Test
    public void mediaButtonsPlayPauseAndSkip() throws Exception {
        MusicService service = playSecondSong();
        int position = service.getPosition();
        int next = (position + 1) % 3;

        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, SystemClock.uptimeMillis());
        until("paused by play/pause", () -> !service.isPlaying());
        press(KeyEvent.KEYCODE_HEADSETHOOK, SystemClock.uptimeMillis());
        until("played by a click", Jobs::playing);

        press(KeyEvent.KEYCODE_MEDIA_NEXT, SystemClock.uptimeMillis());
        until("the next song", () -> service.getPosition() == next);
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS, SystemClock.uptimeMillis());
        until("the song before", () -> service.getPosition() == position);

        long time = SystemClock.uptimeMillis();
        press(KeyEvent.KEYCODE_HEADSETHOOK, time);
        press(KeyEvent.KEYCODE_HEADSETHOOK, time + 300);
        until("the next song by a double click", () -> service.getPosition() == next);
        Jobs.settle();
        assertTrue(service.isPlaying());
        // The service let go of the receiver's wake lock once it had the last command.
        assertFalse(((PowerManager.WakeLock) field(null, MediaButtonIntentReceiver.class, "wakeLock")).isHeld());
    }

    /** Lock screen: a controller's pause, play, next, previous and media button reach the service through its session. */
    @Test
    public void lockScreenControlsReachTheSession() throws Exception {
        MusicService service = playSecondSong();
        int position = service.getPosition();
        int next = (position + 1) % 3;
        MediaSessionCompat session = (MediaSessionCompat) field(service, MusicService.class, "mediaSession");
        // What the system calls when a controller sends a command to the session.
        ISessionCallback system = (ISessionCallback) field(session.getMediaSession(), MediaSession.class, "mCbStub");
        MediaControllerCompat controller = new MediaControllerCompat(app, session.getSessionToken());

        system.onPause("com.android.systemui", 1, 1000);
        until("paused from the lock screen", () -> !service.isPlaying()
                && controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_PAUSED);
        system.onPlay("com.android.systemui", 1, 1000);
        until("playing from the lock screen", () -> Jobs.playing()
                && controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING);

        system.onNext("com.android.systemui", 1, 1000);
        until("the next song", () -> service.getPosition() == next);
        system.onPrevious("com.android.systemui", 1, 1000);
        until("the song before", () -> service.getPosition() == position);

        long time = SystemClock.uptimeMillis();
        system.onMediaButton("com.android.bluetooth", 1, 1002, new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(time, time, KeyEvent.ACTION_DOWN,
                        KeyEvent.KEYCODE_MEDIA_NEXT, 0)), 0, null);
        until("the next song by a Bluetooth button", () -> service.getPosition() == next);
    }
}
