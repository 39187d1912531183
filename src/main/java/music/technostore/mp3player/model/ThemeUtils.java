package music.technostore.mp3player.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

import com.afollestad.appthemeengine.e_2;

import java.util.ArrayList;
import java.util.List;

import music.technostore.mp3player.R;
import music.technostore.mp3player.utils.ThemeHelper;

/**
 * The app's themes and the colours they give. A theme is stored as one int under the theme key
 * (e_2.h): 0 is the custom background (a picture the user chose), 1 to 7 are the built-in
 * background skins, any other value is a solid colour (white being the light theme). Skins 4 to 7
 * are premium. Choosing a theme writes every colour the screens read into the theme engine's
 * config for the key.
 */
public class ThemeUtils {

    /** The custom background theme, also the default one. */
    static final int CUSTOM_THEME = 0;
    static final int FIRST_SKIN = 1;
    static final int LAST_SKIN = 7;
    static final int FIRST_PREMIUM_SKIN = 4;

    /** The header colour of the light theme. */
    public static final int LIGHT_PRIMARY_COLOR = Color.WHITE;
    /** Unselected tab titles on the light header. */
    public static final int LIGHT_TAB_COLOR = 0x8A000000;
    /** Unselected tab titles on a coloured header. */
    public static final int DEFAULT_TAB_COLOR = 0xB3FFFFFF;
    /** The icon colour of the dark (background) themes. */
    public static final int DARK_THEME = Color.WHITE;

    private static final int DARK_TEXT_PRIMARY = 0xDE000000;
    private static final int DARK_TEXT_SECONDARY = 0x8A000000;
    private static final int LIGHT_TEXT_SECONDARY = 0xB3FFFFFF;
    private static final int LIGHT_THEME_ACCENT = 0xFFE91E63;
    private static final int TOAST_COLOR = 0xFF424242;

    /** theme_colors: entries 0 to 6 are the skins' colours, the solid colours follow. */
    private static int[] themeColors;

    /**
     * Called at app start: reads the theme colours once, so that the helpers without a context
     * (adjustColor, getPrimaryColors) have them.
     */
    public static void prepareTheme(Context context) {
        loadThemeColors(context);
    }

    private static int[] loadThemeColors(Context context) {
        if (themeColors == null && context != null) {
            TypedArray array = context.getResources().obtainTypedArray(R.array.theme_colors);
            int[] colors = new int[array.length()];
            for (int i = 0; i < colors.length; i++) {
                colors[i] = array.getColor(i, 0);
            }
            array.recycle();
            themeColors = colors;
        }
        return themeColors;
    }

    private static String key(Context context) {
        return ThemeHelper.getThemeKey(context);
    }

    // ---- kinds of theme ----

    static boolean isSkin(int theme) {
        return theme >= FIRST_SKIN && theme <= LAST_SKIN;
    }

    /**
     * The custom background and the skins: themes with a picture behind the content.
     */
    static boolean isBackgroundTheme(int theme) {
        return theme == CUSTOM_THEME || isSkin(theme);
    }

    /**
     * Skins 4 to 7 need the premium purchase or an unlock.
     */
    public static boolean isPremiumTheme(int theme) {
        return theme >= FIRST_PREMIUM_SKIN && theme <= LAST_SKIN;
    }

    public static boolean isPremiumColor(int theme) {
        return isPremiumTheme(theme);
    }

    public static int getCurrentTheme(Context context) {
        return e_2.h(context, key(context));
    }

    /**
     * Whether a premium skin is the current theme.
     */
    public static boolean isThemeOn(Context context) {
        return isPremiumTheme(getCurrentTheme(context));
    }

    public static boolean isThemeEnabled(Context context) {
        return com.afollestad.appthemeengine.a_2.a(context, key(context)).a();
    }

    public static boolean isCustomTheme(Context context) {
        return getCurrentTheme(context) == CUSTOM_THEME;
    }

    public static boolean isBlurTheme(Context context) {
        return isBackgroundTheme(getCurrentTheme(context));
    }

    public static boolean useBlurArt(Context context) {
        return isBlurTheme(context);
    }

    /**
     * Background themes tint their icons with the text colour, not with the theme value.
     */
    public static boolean isPlainTheme(Context context) {
        return isBlurTheme(context);
    }

    /**
     * Background themes have a see-through header without a shadow.
     */
    public static boolean isFlatTheme(Context context) {
        return isBlurTheme(context);
    }

    public static boolean isDarkTheme(Context context) {
        return isBlurTheme(context);
    }

    /**
     * Solid colour themes have an opaque status bar: the main screen restores it.
     */
    public static boolean needsThemeRefresh(Context context) {
        return !isBlurTheme(context);
    }

    // ---- choosing a theme ----

    public static void applyThemeIndex(Context context, int theme) {
        applyTheme(context, theme);
    }

    /**
     * Writes the colours of the theme (a skin or a solid colour) under the key and marks the key
     * changed, so open screens are recreated. 0 is the custom background:
     * {@link #applyDefaultTheme}.
     */
    public static void applyTheme(Context context, int theme) {
        if (theme == CUSTOM_THEME) {
            applyDefaultTheme(context);
            return;
        }
        String key = key(context);
        e_2 config = com.afollestad.appthemeengine.a_2.a(context, key).themeColor(theme);
        if (isSkin(theme)) {
            int skinColor = skinColor(context, theme);
            writeBackgroundColors(config, lighten(skinColor), skinColor);
        } else {
            boolean light = isLight(theme);
            config.a(R.style.AppThemeNormalLight)
                    .b(true)
                    .toolbarColor(theme)
                    .lightToolbarMode(e_2.LIGHT_TOOLBAR_AUTO)
                    .accentColor(light ? LIGHT_THEME_ACCENT : theme)
                    .textColorPrimary(DARK_TEXT_PRIMARY)
                    .textColorSecondary(DARK_TEXT_SECONDARY)
                    .iconColor(DARK_TEXT_SECONDARY)
                    .toastColor(light ? TOAST_COLOR : theme)
                    .cardColor(Color.WHITE);
        }
        config.b();
        com.afollestad.appthemeengine.a_2.d(context, key);
    }

    /**
     * The theme list's tap: stores the theme at once.
     */
    public static void saveThemeColor(Context context, int theme) {
        applyTheme(context, theme);
    }

    /**
     * The custom background theme with the values stored for it.
     */
    public static void applyDefaultTheme(Context context) {
        String key = key(context);
        saveCustomTheme(context, e_2.d(context, key), e_2.a(context, key), e_2.c(context, key),
                e_2.b(context, key), e_2.e(context, key));
    }

    /**
     * Stores the custom background theme: its picture, blur, cover alpha, the primary colour the
     * user picked (the accent) and the colour of cards and bottom bars.
     */
    public static void saveCustomTheme(Context context, int primaryColor, String backgroundPath,
                                       int coverAlpha, int blur, int cardColor) {
        String key = key(context);
        e_2 config = com.afollestad.appthemeengine.a_2.a(context, key)
                .themeColor(CUSTOM_THEME)
                .customPrimaryColor(primaryColor)
                .backgroundPath(backgroundPath)
                .coverAlpha(coverAlpha)
                .blur(blur);
        writeBackgroundColors(config, primaryColor == 0 ? LIGHT_THEME_ACCENT : primaryColor, cardColor);
        config.b();
        com.afollestad.appthemeengine.a_2.d(context, key);
    }

    private static void writeBackgroundColors(e_2 config, int accent, int cardColor) {
        config.a(R.style.AppThemeDark)
                .b(false)
                .toolbarColor(Color.TRANSPARENT)
                .lightToolbarMode(e_2.LIGHT_TOOLBAR_OFF)
                .accentColor(accent)
                .textColorPrimary(Color.WHITE)
                .textColorSecondary(LIGHT_TEXT_SECONDARY)
                .iconColor(DARK_THEME)
                .toastColor(TOAST_COLOR)
                .cardColor(cardColor);
    }

    // ---- the theme chooser ----

    /**
     * The colour the current theme stands for: the custom primary colour, a skin's colour, or
     * the solid colour.
     */
    public static int getSelectedPrimaryColor(Context context) {
        int theme = getCurrentTheme(context);
        if (theme == CUSTOM_THEME) {
            return e_2.d(context, key(context));
        }
        if (isSkin(theme)) {
            return skinColor(context, theme);
        }
        return theme;
    }

    /**
     * The preview picture of skin 1 to 7.
     */
    public static int getPreviewBackground(int theme) {
        switch (theme) {
            case 1:
                return R.drawable.theme_bg_0_preview;
            case 2:
                return R.drawable.theme_bg_1_preview;
            case 3:
                return R.drawable.theme_bg_2_preview;
            case 4:
                return R.drawable.theme_bg_3_preview;
            case 5:
                return R.drawable.theme_bg_4_preview;
            case 6:
                return R.drawable.theme_bg_5_preview;
            case 7:
                return R.drawable.theme_bg_6_preview;
            default:
                return 0;
        }
    }

    /**
     * The colours offered as the custom theme's primary colour: the solid theme colours.
     */
    public static List<Integer> getPrimaryColors() {
        List<Integer> colors = new ArrayList<>();
        if (themeColors != null) {
            for (int i = LAST_SKIN; i < themeColors.length; i++) {
                colors.add(themeColors[i]);
            }
        }
        return colors;
    }

    // ---- colours ----

    public static int getAccentColor(Context context) {
        return e_2.j(context, key(context));
    }

    public static int getControlColor(Context context) {
        return getAccentColor(context);
    }

    public static int getButtonColor(Context context) {
        return getAccentColor(context);
    }

    public static int getHighlightColor(Context context) {
        return getAccentColor(context);
    }

    /**
     * Text on an accent-coloured button.
     */
    public static int getAccentTextColor(Context context) {
        int accent = getAccentColor(context);
        return isLight(accent) ? DARK_TEXT_PRIMARY : Color.WHITE;
    }

    public static int getPrimaryTextColor(Context context) {
        return e_2.n(context, key(context));
    }

    public static int getTextColor(Context context) {
        return getPrimaryTextColor(context);
    }

    public static int getSecondaryTextColor(Context context) {
        return e_2.p(context, key(context));
    }

    public static int getIconColor(Context context) {
        return e_2.D(context, key(context));
    }

    public static int getIconTint(Context context) {
        return getIconColor(context);
    }

    /**
     * The toolbar colour.
     */
    public static int getPrimaryColor(Context context) {
        return e_2.v(context, key(context));
    }

    /**
     * The empty-state button colour (text and border).
     */
    public static int m(Context context) {
        return getButtonColor(context);
    }

    /**
     * The empty-state tip colour.
     */
    public static int c(Context context) {
        return getTextColor(context);
    }

    /**
     * A theme value as a colour to tint widgets with: a skin gives its colour, the light theme
     * the light accent.
     */
    public static int adjustColor(int theme) {
        if (isSkin(theme) && themeColors != null && themeColors.length >= LAST_SKIN) {
            return themeColors[theme - 1];
        }
        if (theme == LIGHT_PRIMARY_COLOR) {
            return LIGHT_THEME_ACCENT;
        }
        return theme;
    }

    /**
     * Tab titles on a header of this colour: dark on a light colour, white on a dark one. A
     * see-through value (a background theme) has no contrast colour and comes back unchanged.
     */
    public static int getContrastColor(int color) {
        if (Color.alpha(color) < 128) {
            return color;
        }
        return isLight(color) ? DARK_TEXT_PRIMARY : Color.WHITE;
    }

    static boolean isLight(int color) {
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color)
                + 0.114 * Color.blue(color)) / 255;
        return luminance > 0.6;
    }

    private static int skinColor(Context context, int theme) {
        int[] colors = loadThemeColors(context);
        return colors != null && colors.length >= theme ? colors[theme - 1] : Color.DKGRAY;
    }

    /**
     * Halfway to white: an accent that shows on the skin's dark picture.
     */
    private static int lighten(int color) {
        return Color.rgb((Color.red(color) + 255) / 2, (Color.green(color) + 255) / 2,
                (Color.blue(color) + 255) / 2);
    }

    // ---- placeholders ----

    /**
     * The art shown while a song's art loads or when it has none; large for headers.
     */
    public static int getPlaceholderRes(Context context, String key, boolean large) {
        return large ? R.drawable.ic_music_default_big : R.drawable.ic_music_default_small;
    }

    public static int getPlaceholderRes(Context context, boolean large) {
        return getPlaceholderRes(context, key(context), large);
    }

    public static int getPlaceholder(Context context, String key, boolean large) {
        return getPlaceholderRes(context, key, large);
    }

    public static int getDefaultArtRes(Context context, String key, boolean large) {
        return getPlaceholderRes(context, key, large);
    }

    /**
     * As getDefaultArtRes; transparent gives the see-through song icon.
     */
    public static int getDefaultArtRes(Context context, String key, boolean large, boolean transparent) {
        if (transparent) {
            return R.drawable.ic_default_transparent_song_icon;
        }
        return getPlaceholderRes(context, key, large);
    }

    public static int getGridPlaceholder(Context context) {
        return R.drawable.ic_music_default_big;
    }

    public static int getAlbumPlaceholder(Context context) {
        return R.drawable.ic_music_default_big;
    }

    public static int getArtistPlaceholder(Context context) {
        return R.drawable.ic_music_default_big;
    }

    /**
     * The icon of a song file in the file browser: the see-through one on background themes.
     */
    public static int getSongIcon(Context context, String key, boolean large) {
        if (large) {
            return R.drawable.ic_music_default_big;
        }
        return isBlurTheme(context) ? R.drawable.ic_default_transparent_song_icon : R.drawable.ic_default_song_icon;
    }
}
