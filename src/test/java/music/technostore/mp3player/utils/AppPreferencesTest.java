/*
 * Checks with Robolectric that a new AppPreferences reports neither premium nor skin 5 unlocked,
 * that unlocking and then locking skin 5 changes only that skin, and that premium follows the
 * no-ad flag.
 */
package music.technostore.mp3player.utils;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppPreferencesTest {

    @Test
    public void premiumNeedsAPurchaseAndASkinNeedsItsUnlock() {
        Application app = RuntimeEnvironment.getApplication();
        AppPreferences preferences = new AppPreferences(app);

        assertFalse(preferences.isPremiumUser());
        assertFalse(preferences.isSkinPremium(5));

        preferences.unlockSkinPremium(5);
        assertTrue(preferences.isSkinPremium(5));
        // Unlocking a skin on its own does not make the user premium.
        assertFalse(preferences.isPremiumUser());
        preferences.lockSkinPremium(5);
        assertFalse(preferences.isSkinPremium(5));

        preferences.setNoAdUser(true);
        assertTrue(preferences.isPremiumUser());
    }
}
