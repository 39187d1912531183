/*
 * Checks which skin numbers ThemeUtils treats as premium, and what a stored choice yields. Saving
 * a skin number turns the skin on, while saving a packed colour turns it off and uses that colour.
 * applyDefaultTheme falls back to a custom background saved earlier.
 */
package music.technostore.mp3player.model;

import android.app.Application;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThemeUtilsTest {

    @Test
    public void onlySkinsFourToSevenArePremium() {
        // Four to seven inclusive must pass both the theme check and the colour check. The values
        // 3 and 8 below probe each side of that range.
        for (int theme = 4; theme <= 7; theme++) {
            assertTrue("skin " + theme, ThemeUtils.isPremiumTheme(theme));
            assertTrue("skin " + theme, ThemeUtils.isPremiumColor(theme));
        }
        assertFalse(ThemeUtils.isPremiumTheme(0));
        assertFalse(ThemeUtils.isPremiumTheme(1));
        assertFalse(ThemeUtils.isPremiumTheme(3));
        assertFalse(ThemeUtils.isPremiumTheme(8));
        // Color.RED is a packed ARGB int, negative as an int, so it falls outside the skin
        // numbers.
        assertFalse(ThemeUtils.isPremiumTheme(Color.RED));
    }

    @Test
    public void aChosenThemeIsStoredAndGivesItsColours() {
        Application app = RuntimeEnvironment.getApplication();
        ThemeUtils.prepareTheme(app);

        // Skin 5 is a premium skin, and choosing it must switch on both the skin and blur, with
        // white primary text and DARK_THEME icons.
        ThemeUtils.saveThemeColor(app, 5);
        assertEquals(5, ThemeUtils.getCurrentTheme(app));
        assertTrue(ThemeUtils.isThemeOn(app));
        assertTrue(ThemeUtils.isBlurTheme(app));
        assertEquals(Color.WHITE, ThemeUtils.getPrimaryTextColor(app));
        assertEquals(ThemeUtils.DARK_THEME, ThemeUtils.getIconColor(app));

        // A colour saved in place of a skin number is stored as the current theme. It switches the
        // skin and blur off and becomes both the accent and the primary colour.
        ThemeUtils.saveThemeColor(app, Color.RED);
        assertEquals(Color.RED, ThemeUtils.getCurrentTheme(app));
        assertFalse(ThemeUtils.isThemeOn(app));
        assertFalse(ThemeUtils.isBlurTheme(app));
        assertEquals(Color.RED, ThemeUtils.getAccentColor(app));
        assertEquals(Color.RED, ThemeUtils.getPrimaryColor(app));
    }

    @Test
    public void theDefaultThemeIsTheCustomBackground() {
        Application app = RuntimeEnvironment.getApplication();
        // The custom background is saved first, and then skin 2 is chosen. applyDefaultTheme must
        // bring back CUSTOM_THEME with the custom colour as the selected primary and accent
        // colour.
        ThemeUtils.saveCustomTheme(app, Color.BLUE, "/sdcard/bg.jpg", 80, 10, Color.DKGRAY);
        ThemeUtils.saveThemeColor(app, 2);

        ThemeUtils.applyDefaultTheme(app);

        assertEquals(ThemeUtils.CUSTOM_THEME, ThemeUtils.getCurrentTheme(app));
        assertTrue(ThemeUtils.isCustomTheme(app));
        assertEquals(Color.BLUE, ThemeUtils.getSelectedPrimaryColor(app));
        assertEquals(Color.BLUE, ThemeUtils.getAccentColor(app));
    }
}
