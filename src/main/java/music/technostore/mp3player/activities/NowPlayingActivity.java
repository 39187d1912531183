package music.technostore.mp3player.activities;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;

import music.technostore.mp3player.R;
import music.technostore.mp3player.utils.Navigator;

/**
 * The full-screen player: hosts the now-playing fragment of the style chosen in the settings
 * (Navigator.fragmentForStyle). It slides in from the bottom and fades out on leaving.
 */
public class NowPlayingActivity extends BaseActivity {

    /**
     * The stored style name, "timber1" to "timber7"; the settings screen writes it.
     */
    static final String KEY_STYLE = "now_playing_style";
    static final String DEFAULT_STYLE = "timber7";

    public static String getStyle(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_STYLE, DEFAULT_STYLE);
    }

    public static void setStyle(Context context, String style) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_STYLE, style).apply();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.screen_container, Navigator.fragmentForStyle(getStyle(this)))
                    .commit();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    /**
     * No search or ads items on this screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
