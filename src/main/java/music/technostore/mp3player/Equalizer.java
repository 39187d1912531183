package music.technostore.mp3player;

import android.content.Context;
import android.content.Intent;
import android.media.audiofx.AudioEffect;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import music.technostore.mp3player.utils.DeviceUtils2;

/**
 * The playback service's equalizer: an android.media.audiofx.Equalizer on the player's audio
 * session, switched on and set to the preset saved by the equalizer screen (DeviceUtils2). Effect
 * apps of other makers hear of each session through the platform's open and close broadcasts.
 */
public class Equalizer {
    private final Context context;
    /**
     * Null until a session is attached, or when the device has no equalizer engine.
     */
    private android.media.audiofx.Equalizer effect;
    private int sessionId = -1;

    public Equalizer(Context context) {
        this.context = context;
    }

    /**
     * Tells effect apps that the session is closed, so they let go of it.
     */
    public static void applySession(Context context, int sessionId) {
        final Intent intent = new Intent(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION);
        intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, sessionId);
        intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Moves the equalizer to a new session: announces the session to effect apps, then puts this
     * equalizer on it with the saved settings.
     */
    public void attachSession(int sessionId) {
        releaseEffect();
        this.sessionId = sessionId;
        final Intent intent = new Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
        intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, sessionId);
        intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, context.getPackageName());
        intent.putExtra(AudioEffect.EXTRA_CONTENT_TYPE, AudioEffect.CONTENT_TYPE_MUSIC);
        context.sendBroadcast(intent);
        try {
            effect = new android.media.audiofx.Equalizer(0, sessionId);
        } catch (RuntimeException e) {
            // The device offers no equalizer for this session.
            ThrowableExtension.printStackTrace(e);
            effect = null;
            return;
        }
        applySettings();
    }

    /**
     * Takes the equalizer off the session, if it is the attached one, and closes the session for
     * effect apps.
     */
    public void detachSession(int sessionId) {
        if (sessionId == this.sessionId) {
            releaseEffect();
            this.sessionId = -1;
        }
        applySession(context, sessionId);
    }

    public void release() {
        releaseEffect();
        sessionId = -1;
    }

    /**
     * Puts the equalizer screen's saved settings on the effect: on or off, and the chosen preset.
     */
    public void stop() {
        if (effect != null) {
            applySettings();
        }
    }

    /**
     * Lets go of the effect until the next attachSession.
     */
    public void stopEffect() {
        releaseEffect();
    }

    /**
     * Uses the engine's next preset, after the last one the first.
     */
    public void next() {
        stepPreset(1);
    }

    /**
     * Uses the engine's preceding preset, before the first one the last.
     */
    public void previous() {
        stepPreset(-1);
    }

    /**
     * Sets every band back to 0 dB.
     */
    public void rewind() {
        if (effect == null) {
            return;
        }
        short bands = effect.getNumberOfBands();
        for (short band = 0; band < bands; band++) {
            effect.setBandLevel(band, (short) 0);
        }
    }

    /**
     * The saved preset index is DeviceUtils2.getBandCount() - 1; below 0 the band levels are the
     * user's own and stay as they are.
     */
    private void applySettings() {
        DeviceUtils2 settings = DeviceUtils2.getInstance(context);
        int preset = settings.getBandCount() - 1;
        if (preset >= 0 && preset < effect.getNumberOfPresets()) {
            effect.usePreset((short) preset);
        }
        effect.setEnabled(settings.isEnabled());
    }

    private void stepPreset(int step) {
        if (effect == null) {
            return;
        }
        int count = effect.getNumberOfPresets();
        if (count <= 0) {
            return;
        }
        int preset = effect.getCurrentPreset();
        preset = ((preset < 0 ? 0 : preset) + step + count) % count;
        effect.usePreset((short) preset);
    }

    private void releaseEffect() {
        if (effect != null) {
            effect.release();
            effect = null;
        }
    }
}
