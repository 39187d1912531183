// Stand-in for App Theme Engine's ATE (obfuscated name a_2): gives a key's Config and applies its values to activities, toolbars, menus and fragment views.
package com.afollestad.appthemeengine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.afollestad.appthemeengine.a.e_2;
import com.afollestad.appthemeengine.a.f;
import com.afollestad.appthemeengine.c.b_2;

public class a_2 {

    protected a_2() {
    }

    /**
     * The key's config, to read whether it is configured or to write values and commit them.
     */
    public static com.afollestad.appthemeengine.e_2 a(Context context, String key) {
        return new com.afollestad.appthemeengine.e_2(context, key);
    }

    /**
     * Tints the progress bars, seek bars, check boxes and edit fields in the fragment's views with
     * the key's accent colour. Does nothing before the fragment has views.
     */
    public static void a(Fragment fragment, String key) {
        View view = fragment.getView();
        if (view == null) {
            return;
        }
        tintWidgets(view, com.afollestad.appthemeengine.e_2.j(view.getContext(), key));
    }

    /**
     * Themes the menu for the activity's toolbar: an item the activity answers for (a.f) gets its
     * own icon, every other icon is tinted in the toolbar's content colour.
     */
    public static void a(Activity activity, String key, Menu menu) {
        int color = contentColor(activity, key);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (activity instanceof f && ((f) activity).a(item.getItemId())) {
                int icon = ((f) activity).b(item.getItemId());
                if (icon != 0) {
                    item.setIcon(icon);
                }
            } else if (item.getIcon() != null) {
                item.setIcon(b_2.a(item.getIcon(), color));
            }
        }
    }

    /**
     * Themes the activity's visible toolbars (background, title, subtitle, navigation and overflow
     * icons) and its status and navigation bars with the toolbar colour: the activity's own
     * (a.e_2) or the key's.
     */
    public static void b(Activity activity, String key) {
        int toolbarColor = toolbarColor(activity, key);
        int content = contentColor(activity, key);
        int secondary = com.afollestad.appthemeengine.c.c_2.a(content, 0.7f);
        for (Toolbar toolbar : findToolbars(activity.getWindow().getDecorView(), new java.util.ArrayList<>())) {
            toolbar.setBackgroundColor(toolbarColor);
            toolbar.setTitleTextColor(content);
            toolbar.setSubtitleTextColor(secondary);
            Drawable navigation = toolbar.getNavigationIcon();
            if (navigation != null) {
                toolbar.setNavigationIcon(b_2.a(navigation, content));
            }
            Drawable overflow = toolbar.getOverflowIcon();
            if (overflow != null) {
                toolbar.setOverflowIcon(b_2.a(overflow, content));
            }
        }
        if (com.afollestad.appthemeengine.e_2.coloredStatusBar(activity, key)) {
            activity.getWindow().setStatusBarColor(darker(toolbarColor));
        }
        if (com.afollestad.appthemeengine.e_2.coloredNavigationBar(activity, key)) {
            activity.getWindow().setNavigationBarColor(toolbarColor);
        }
    }

    /**
     * Marks the key's values changed: every ATEActivity of the key created before now is
     * recreated when it resumes.
     */
    public static void d(Context context, String key) {
        com.afollestad.appthemeengine.e_2.markChanged(context, key);
    }

    static int toolbarColor(Activity activity, String key) {
        if (activity instanceof e_2) {
            return ((e_2) activity).w_();
        }
        return com.afollestad.appthemeengine.e_2.v(activity, key);
    }

    /**
     * Dark text on a light toolbar, white text otherwise.
     */
    static int contentColor(Activity activity, String key) {
        int mode = activity instanceof e_2 ? ((e_2) activity).c()
                : com.afollestad.appthemeengine.e_2.l(activity, key);
        boolean light;
        if (mode == com.afollestad.appthemeengine.e_2.LIGHT_TOOLBAR_ON) {
            light = true;
        } else if (mode == com.afollestad.appthemeengine.e_2.LIGHT_TOOLBAR_OFF) {
            light = false;
        } else {
            light = isLight(toolbarColor(activity, key));
        }
        return light ? 0xDE000000 : Color.WHITE;
    }

    /**
     * The status bar shade of a toolbar colour: 15 % darker, same alpha.
     */
    static int darker(int color) {
        return Color.argb(Color.alpha(color), Math.round(Color.red(color) * 0.85f),
                Math.round(Color.green(color) * 0.85f), Math.round(Color.blue(color) * 0.85f));
    }

    private static boolean isLight(int color) {
        if (Color.alpha(color) < 128) {
            return false;
        }
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color)
                + 0.114 * Color.blue(color)) / 255;
        return luminance > 0.6;
    }

    /**
     * The toolbars under view, leaving out those in a part that is not VISIBLE (e.g. a hidden
     * fragment's).
     */
    private static java.util.List<Toolbar> findToolbars(View view, java.util.List<Toolbar> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (view instanceof Toolbar) {
            found.add((Toolbar) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                findToolbars(group.getChildAt(i), found);
            }
        }
        return found;
    }

    private static void tintWidgets(View view, int color) {
        if (view instanceof ProgressBar || view instanceof CompoundButton || view instanceof EditText) {
            b_2.a(view, color, false);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                tintWidgets(group.getChildAt(i), color);
            }
        }
    }
}
