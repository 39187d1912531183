package music.technostore.mp3player.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The audio settings: the equalizer (on or off, the preset, the preset names for the label) and
 * whether unplugging headphones pauses playback. The equalizer values are kept in the
 * "equalizer" preferences; the headphone setting is AppPreferences' toggle_headphone_pause.
 */
public class DeviceUtils2 {

    static final String PREFS_NAME = "equalizer";
    static final String KEY_ENABLED = "enabled";
    /** The chosen preset's index + 1; 0 means the user's own band levels. */
    static final String KEY_PRESET = "preset";
    /** The preset names, separated by "|". */
    static final String KEY_PRESET_NAMES = "preset_names";

    private static DeviceUtils2 instance;

    private final Context context;
    private final SharedPreferences preferences;

    private DeviceUtils2(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized DeviceUtils2 getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceUtils2(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isEnabled() {
        return preferences.getBoolean(KEY_ENABLED, false);
    }

    /**
     * The chosen preset's index + 1, so minus one gives the preset and -1 the user's own levels.
     */
    public int getBandCount() {
        return preferences.getInt(KEY_PRESET, 0);
    }

    public String getPresetNames() {
        return preferences.getString(KEY_PRESET_NAMES, "");
    }

    /**
     * The equalizer screen's choice: on or off, the preset's index + 1 (0 for the user's own
     * levels) and the engine's preset names joined by "|".
     */
    public void saveEqualizer(boolean enabled, int preset, String presetNames) {
        preferences.edit()
                .putBoolean(KEY_ENABLED, enabled)
                .putInt(KEY_PRESET, preset)
                .putString(KEY_PRESET_NAMES, presetNames)
                .apply();
    }

    public boolean pauseOnHeadsetUnplug() {
        return AppPreferences.getInstance(context).isHeadphonePause();
    }

    public boolean isAutoPauseEnabled() {
        return pauseOnHeadsetUnplug();
    }
}
