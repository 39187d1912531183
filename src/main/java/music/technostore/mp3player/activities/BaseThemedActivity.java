/*
 * Theme base for BaseActivity. Before the activity is created, a non-premium user on a premium
 * skin is moved back to the last non-premium theme, or to the default theme when that stored value
 * is 0. It also sets the music stream for the volume keys, wraps the context in the saved
 * language, and reports each screen by class name.
 */
package music.technostore.mp3player.activities;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;

import com.afollestad.appthemeengine.ATEActivity;

import music.technostore.mp3player.model.ThemeUtils;
import music.technostore.mp3player.utils.AppPreferences;
import music.technostore.mp3player.utils.Analytics;
import music.technostore.mp3player.utils.LocaleWrapper;
import music.technostore.mp3player.utils.ScanBlocklist;
import music.technostore.mp3player.utils.ThemeHelper;

public class BaseThemedActivity extends ATEActivity {
    @Override
    public String a() {
        return ThemeHelper.getThemeKey(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This check runs before super.onCreate, so a premium skin is already replaced when
        // creation starts.
        if (!AppPreferences.getInstance(this).isPremiumUser()) {
            final boolean themeOn = ThemeUtils.isThemeOn(this);
            if (themeOn && !AppPreferences.getInstance(this).isSkinPremium(ThemeUtils.getCurrentTheme(this))) {
                int theme = AppPreferences.getInstance(this).getLastNotPremiumTheme();
                Log.e("Theme", "Last theme:" + theme);
                // A stored value of 0 means there is no earlier non-premium theme, so the default
                // is applied.
                if (theme == 0) {
                    ThemeUtils.applyDefaultTheme(this);
                } else {
                    ThemeUtils.applyTheme(this, theme);
                }
            }
        }

        super.onCreate(savedInstanceState);
        // Volume keys control music playback unless ScanBlocklist is active.
        if (!ScanBlocklist.isActive())
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The language comes from newBase because the activity has no base context yet.
        int language = AppPreferences.getInstance(newBase).getLanguage();
        super.attachBaseContext(LocaleWrapper.wrap(newBase, language));
    }

    @Override
    protected void onStart() {
        super.onStart();

        Analytics.trackScreen(getClass().getSimpleName());
    }
}
