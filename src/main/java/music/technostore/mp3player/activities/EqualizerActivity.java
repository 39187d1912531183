package music.technostore.mp3player.activities;

import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import java.util.ArrayList;
import java.util.List;

import music.technostore.mp3player.PlaybackController;
import music.technostore.mp3player.R;
import music.technostore.mp3player.utils.DeviceUtils2;

/**
 * The equalizer screen: switches the playback equalizer on or off and picks one of the audio
 * engine's presets, or the user's own (flat) levels. The choice is saved in DeviceUtils2, where the
 * playback service's Equalizer reads it each time it attaches to a player; the playing session is
 * changed at once through the service binder (on or off and the saved preset, or flat).
 */
public class EqualizerActivity extends BaseActivity {

    /**
     * Preset buttons get this plus the saved preset value as their view id.
     */
    private static final int BUTTON_ID_BASE = 1000;

    private SwitchCompat enabledSwitch;
    private RadioGroup presetGroup;
    private final List<String> presetNames = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.screens_equalizer_title);

        enabledSwitch = (SwitchCompat) findViewById(R.id.equalizer_switch);
        presetGroup = (RadioGroup) findViewById(R.id.equalizer_presets);

        loadPresetNames();
        if (presetNames.isEmpty()) {
            findViewById(R.id.equalizer_empty).setVisibility(View.VISIBLE);
        }

        // The saved preset value is 0 for the user's own levels, the preset index + 1 for the
        // engine's presets.
        addPresetButton(0, getString(R.string.equ_custom));
        for (int i = 0; i < presetNames.size(); i++) {
            addPresetButton(i + 1, presetNames.get(i));
        }

        DeviceUtils2 settings = DeviceUtils2.getInstance(this);
        enabledSwitch.setChecked(settings.isEnabled());
        presetGroup.check(BUTTON_ID_BASE + Math.min(settings.getBandCount(), presetNames.size()));
        setPresetsEnabled(settings.isEnabled());

        enabledSwitch.setOnCheckedChangeListener((button, checked) -> {
            setPresetsEnabled(checked);
            save(checked, presetGroup.getCheckedRadioButtonId() - BUTTON_ID_BASE);
        });
        presetGroup.setOnCheckedChangeListener((group, checkedId) -> save(enabledSwitch.isChecked(), checkedId - BUTTON_ID_BASE));
    }

    /**
     * The preset names of the device's equalizer engine; none when it has no engine.
     */
    private void loadPresetNames() {
        android.media.audiofx.Equalizer equalizer = null;
        try {
            equalizer = new android.media.audiofx.Equalizer(0, 0);
            for (short i = 0; i < equalizer.getNumberOfPresets(); i++) {
                presetNames.add(equalizer.getPresetName(i));
            }
        } catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (equalizer != null) {
                equalizer.release();
            }
        }
    }

    private void addPresetButton(int id, String name) {
        RadioButton button = new RadioButton(this);
        button.setId(BUTTON_ID_BASE + id);
        button.setText(name);
        button.setPadding(0, 24, 0, 24);
        presetGroup.addView(button);
    }

    private void setPresetsEnabled(boolean enabled) {
        for (int i = 0; i < presetGroup.getChildCount(); i++) {
            presetGroup.getChildAt(i).setEnabled(enabled);
        }
    }

    private void save(boolean enabled, int preset) {
        if (preset < 0) preset = 0;
        DeviceUtils2.getInstance(this).saveEqualizer(enabled, preset, TextUtils.join("|", presetNames));
        applyToPlayback(enabled, preset);
    }

    /**
     * The binder puts the saved settings on the effect (on or off, the chosen preset); the user's
     * own levels are flattened.
     */
    private void applyToPlayback(boolean enabled, int preset) {
        if (PlaybackController.service == null) return;
        try {
            PlaybackController.service.stop();
            if (enabled && preset == 0) {
                PlaybackController.service.rewind();
            }
        } catch (RemoteException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * No search or ads items on this screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
