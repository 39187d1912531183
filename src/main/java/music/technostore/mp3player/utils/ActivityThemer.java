package music.technostore.mp3player.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import com.afollestad.appthemeengine.e_2;

/**
 * Themes an activity that is not a theme engine activity (e.g. the web page screen) from the
 * current theme key: its window background, toolbar-coloured status bar, and the status bar's
 * height for layouts drawn beneath it.
 */
public class ActivityThemer {

    /**
     * The window takes the theme's card colour (the background of its screens' content).
     */
    public static void applyTheme(Activity activity) {
        String key = ThemeHelper.getThemeKey(activity);
        activity.getWindow().getDecorView().setBackgroundColor(e_2.e(activity, key));
    }

    /**
     * The status bar takes a darker shade of the toolbar colour; a see-through toolbar leaves it
     * black.
     */
    public static void applyStatusBarColor(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        int color = e_2.v(activity, ThemeHelper.getThemeKey(activity));
        if (Color.alpha(color) < 255) {
            color = Color.BLACK;
        }
        activity.getWindow().setStatusBarColor(Color.rgb((int) (Color.red(color) * 0.85f),
                (int) (Color.green(color) * 0.85f), (int) (Color.blue(color) * 0.85f)));
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
