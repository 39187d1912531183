package music.technostore.mp3player.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The theme engine key the app's colours are stored under: "dark_theme" when the dark_theme
 * setting is on, otherwise "light_theme". Every name below gives the same key.
 */
public class ThemeHelper {

    static final String LIGHT_THEME = "light_theme";
    static final String DARK_THEME = "dark_theme";

    public static String getThemeKey(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("dark_theme", false)
                ? DARK_THEME : LIGHT_THEME;
    }

    public static String getThemeName(Context context) {
        return getThemeKey(context);
    }

    public static String getAteKey(Context context) {
        return getThemeKey(context);
    }

    public static String getATEKey(Context context) {
        return getThemeKey(context);
    }

    public static String getCurrentTheme(Context context) {
        return getThemeKey(context);
    }

    public static String a(Context context) {
        return getThemeKey(context);
    }
}
