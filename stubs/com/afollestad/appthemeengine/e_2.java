// Stand-in for App Theme Engine's Config (obfuscated name e_2): theme values per key, kept in SharedPreferences; static getters read them, an instance writes them.
package com.afollestad.appthemeengine;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;

/**
 * Each key (e.g. "light_theme", "dark_theme") has its own set of values. A value never stored
 * reads as its default: colours come from the context's theme, the rest are 0 or "".
 * Written as: {@code ATE.a(context, key).accentColor(c).textColorPrimary(t).b();}
 */
public class e_2 {

    /** Light toolbar modes: by the toolbar colour's brightness, always light, never light. */
    public static final int LIGHT_TOOLBAR_AUTO = 0;
    public static final int LIGHT_TOOLBAR_ON = 1;
    public static final int LIGHT_TOOLBAR_OFF = 2;

    static final String PREFS_NAME = "app_theme_engine";

    static final String IS_CONFIGURED = "is_configured";
    static final String ACTIVITY_THEME = "activity_theme";
    static final String COLORED_STATUS_BAR = "colored_status_bar";
    static final String COLORED_NAV_BAR = "colored_nav_bar";
    static final String VALUES_CHANGED = "values_changed";
    static final String BACKGROUND_PATH = "background_path";
    static final String BLUR = "blur";
    static final String COVER_ALPHA = "cover_alpha";
    static final String CUSTOM_PRIMARY_COLOR = "custom_primary_color";
    static final String CARD_COLOR = "card_color";
    static final String THEME_COLOR = "theme_color";
    static final String ACCENT_COLOR = "accent_color";
    static final String LIGHT_TOOLBAR_MODE = "light_toolbar_mode";
    static final String TEXT_COLOR_PRIMARY = "text_color_primary";
    static final String TEXT_COLOR_SECONDARY = "text_color_secondary";
    static final String TOOLBAR_COLOR = "toolbar_color";
    static final String TOAST_COLOR = "toast_color";
    static final String ICON_COLOR = "icon_color";
    static final String ADS_MENU_ICON = "ads_menu_icon";

    private final Context context;
    private final String key;
    private final SharedPreferences.Editor editor;

    protected e_2(Context context, String key) {
        this.context = context;
        this.key = key;
        this.editor = prefs(context).edit();
    }

    // ---- writing (an instance is had from ATE.a(context, key)) ----

    /**
     * True once values were committed for this key.
     */
    public boolean a() {
        return prefs(context).getBoolean(name(key, IS_CONFIGURED), false);
    }

    /**
     * The style resource activities of this key are created with.
     */
    public e_2 a(int activityTheme) {
        editor.putInt(name(key, ACTIVITY_THEME), activityTheme);
        return this;
    }

    /**
     * Whether the navigation bar takes the toolbar colour (default false).
     */
    public e_2 a(boolean coloredNavigationBar) {
        editor.putBoolean(name(key, COLORED_NAV_BAR), coloredNavigationBar);
        return this;
    }

    /**
     * Whether the status bar takes a darker shade of the toolbar colour (default true).
     */
    public e_2 b(boolean coloredStatusBar) {
        editor.putBoolean(name(key, COLORED_STATUS_BAR), coloredStatusBar);
        return this;
    }

    public e_2 backgroundPath(String path) {
        editor.putString(name(key, BACKGROUND_PATH), path);
        return this;
    }

    public e_2 blur(int blur) {
        editor.putInt(name(key, BLUR), blur);
        return this;
    }

    public e_2 coverAlpha(int alpha) {
        editor.putInt(name(key, COVER_ALPHA), alpha);
        return this;
    }

    public e_2 customPrimaryColor(int color) {
        editor.putInt(name(key, CUSTOM_PRIMARY_COLOR), color);
        return this;
    }

    public e_2 cardColor(int color) {
        editor.putInt(name(key, CARD_COLOR), color);
        return this;
    }

    public e_2 themeColor(int color) {
        editor.putInt(name(key, THEME_COLOR), color);
        return this;
    }

    public e_2 accentColor(int color) {
        editor.putInt(name(key, ACCENT_COLOR), color);
        return this;
    }

    public e_2 lightToolbarMode(int mode) {
        editor.putInt(name(key, LIGHT_TOOLBAR_MODE), mode);
        return this;
    }

    public e_2 textColorPrimary(int color) {
        editor.putInt(name(key, TEXT_COLOR_PRIMARY), color);
        return this;
    }

    public e_2 textColorSecondary(int color) {
        editor.putInt(name(key, TEXT_COLOR_SECONDARY), color);
        return this;
    }

    public e_2 toolbarColor(int color) {
        editor.putInt(name(key, TOOLBAR_COLOR), color);
        return this;
    }

    public e_2 toastColor(int color) {
        editor.putInt(name(key, TOAST_COLOR), color);
        return this;
    }

    public e_2 iconColor(int color) {
        editor.putInt(name(key, ICON_COLOR), color);
        return this;
    }

    /**
     * Stores what was set and marks the key configured.
     */
    public void b() {
        editor.putBoolean(name(key, IS_CONFIGURED), true);
        editor.commit();
    }

    // ---- reading ----

    /** Path of the custom background image, "" for none. */
    public static String a(Context context, String key) {
        return prefs(context).getString(name(key, BACKGROUND_PATH), "");
    }

    /** Blur radius of the custom background. */
    public static int b(Context context, String key) {
        return prefs(context).getInt(name(key, BLUR), 0);
    }

    /** Alpha of the cover over the custom background. */
    public static int c(Context context, String key) {
        return prefs(context).getInt(name(key, COVER_ALPHA), 0);
    }

    /** Primary colour chosen for the custom background. */
    public static int d(Context context, String key) {
        return prefs(context).getInt(name(key, CUSTOM_PRIMARY_COLOR), 0);
    }

    /** Colour of cards and bottom bars; the theme's window background by default. */
    public static int e(Context context, String key) {
        return getColor(context, key, CARD_COLOR, android.R.attr.colorBackground, Color.WHITE);
    }

    /** The chosen theme: a colour, or the index of a built-in background; 0 when none. */
    public static int h(Context context, String key) {
        return prefs(context).getInt(name(key, THEME_COLOR), 0);
    }

    /** Accent colour; the theme's colorAccent by default. */
    public static int j(Context context, String key) {
        return getColor(context, key, ACCENT_COLOR, android.R.attr.colorAccent, 0xFFFF4081);
    }

    /** Light toolbar mode, LIGHT_TOOLBAR_AUTO by default. */
    public static int l(Context context, String key) {
        return prefs(context).getInt(name(key, LIGHT_TOOLBAR_MODE), LIGHT_TOOLBAR_AUTO);
    }

    /** Primary text colour; the theme's textColorPrimary by default. */
    public static int n(Context context, String key) {
        return getColor(context, key, TEXT_COLOR_PRIMARY, android.R.attr.textColorPrimary, 0xDE000000);
    }

    /** Secondary text colour; the theme's textColorSecondary by default. */
    public static int p(Context context, String key) {
        return getColor(context, key, TEXT_COLOR_SECONDARY, android.R.attr.textColorSecondary, 0x8A000000);
    }

    /** Toolbar colour; the theme's colorPrimary by default. */
    public static int v(Context context, String key) {
        return getColor(context, key, TOOLBAR_COLOR, android.R.attr.colorPrimary, 0xFF3F51B5);
    }

    /** Background colour of toasts; the theme's colorPrimary by default. */
    public static int B(Context context, String key) {
        return getColor(context, key, TOAST_COLOR, android.R.attr.colorPrimary, 0xFF3F51B5);
    }

    /** Colour of list icons and menu buttons; the theme's textColorSecondary by default. */
    public static int D(Context context, String key) {
        return getColor(context, key, ICON_COLOR, android.R.attr.textColorSecondary, 0x8A000000);
    }

    /** Drawable resource of the ads menu icon, 0 for none. */
    public static int E(Context context, String key) {
        return prefs(context).getInt(name(key, ADS_MENU_ICON), 0);
    }

    // ---- used by ATE and ATEActivity ----

    static int activityTheme(Context context, String key) {
        return prefs(context).getInt(name(key, ACTIVITY_THEME), 0);
    }

    static boolean coloredStatusBar(Context context, String key) {
        return prefs(context).getBoolean(name(key, COLORED_STATUS_BAR), true);
    }

    static boolean coloredNavigationBar(Context context, String key) {
        return prefs(context).getBoolean(name(key, COLORED_NAV_BAR), false);
    }

    static long changedTime(Context context, String key) {
        return prefs(context).getLong(name(key, VALUES_CHANGED), 0L);
    }

    static void markChanged(Context context, String key) {
        prefs(context).edit().putLong(name(key, VALUES_CHANGED), System.currentTimeMillis()).commit();
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    static String name(String key, String value) {
        return (key == null ? "default" : key) + "|" + value;
    }

    private static int getColor(Context context, String key, String value, int attr, int fallback) {
        SharedPreferences prefs = prefs(context);
        String name = name(key, value);
        if (prefs.contains(name)) {
            return prefs.getInt(name, fallback);
        }
        return resolveColor(context, attr, fallback);
    }

    static int resolveColor(Context context, int attr, int fallback) {
        TypedArray array = context.getTheme().obtainStyledAttributes(new int[]{attr});
        int color = array.getColor(0, fallback);
        array.recycle();
        return color;
    }
}
