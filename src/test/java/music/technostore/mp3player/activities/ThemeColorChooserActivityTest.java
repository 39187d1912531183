package music.technostore.mp3player.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.commons.inappbilling.BillingHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import music.technostore.mp3player.Jobs;
import music.technostore.mp3player.R;
import music.technostore.mp3player.model.ThemeUtils;
import music.technostore.mp3player.utils.AppPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The skin chooser from the drawer; premium skins stay locked for an unpaid user. */
@RunWith(RobolectricTestRunner.class)
public class ThemeColorChooserActivityTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void freshProcess() throws Exception {
        Jobs.freshProcess();
    }

    @Test
    public void drawerThemeOpensTheChooserAndATapSavesTheSkin() throws Exception {
        MainActivity main = Jobs.start(Jobs.twoSongs(temp.newFolder("music")));
        Activity chooser = Jobs.drawer(main, R.id.nav_theme);
        assertTrue(String.valueOf(chooser), chooser instanceof ThemeColorChooserActivity);

        tapTheme(chooser, 2);
        assertEquals(2, ThemeUtils.getCurrentTheme(chooser));
        assertEquals(View.GONE, chooser.findViewById(R.id.purchase_layout).getVisibility());
    }

    /**
     * A tap on a premium skin saves it and shows the purchase bar (billing answers unpaid); the
     * next themed screen puts the last free theme back.
     */
    @Test
    public void aPremiumSkinIsLockedForAnUnpaidUserAndRevertedOnTheNextScreen() throws Exception {
        MainActivity main = Jobs.start(Jobs.twoSongs(temp.newFolder("music")));
        Activity chooser = Jobs.drawer(main, R.id.nav_theme);
        tapTheme(chooser, 3);
        tapTheme(chooser, 6);

        assertEquals(6, ThemeUtils.getCurrentTheme(chooser));
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.purchase_layout).getVisibility());
        assertEquals(View.VISIBLE, ((ThemeColorChooserActivity) chooser).premiumIcon.getVisibility());

        Robolectric.buildActivity(SettingsActivity.class).setup();
        assertEquals(3, ThemeUtils.getCurrentTheme(chooser));
    }

    /** A premium buyer keeps the premium skin and sees no purchase bar. */
    @Test
    public void aPremiumBuyerKeepsThePremiumSkin() throws Exception {
        BillingHelper.setOwnedForTest(Jobs.PREMIUM, true);
        MainActivity main = Jobs.start(Jobs.twoSongs(temp.newFolder("music")));
        assertTrue(AppPreferences.getInstance(main).isPremiumUser());
        Activity chooser = Jobs.drawer(main, R.id.nav_theme);
        tapTheme(chooser, 6);

        assertEquals(View.GONE, chooser.findViewById(R.id.purchase_layout).getVisibility());
        Robolectric.buildActivity(SettingsActivity.class).setup();
        assertEquals(6, ThemeUtils.getCurrentTheme(chooser));
    }

    /** Taps the row of the theme id (the list: -2 pick an image, then skins 1 to 7, then colours). */
    static void tapTheme(Activity chooser, int theme) throws Exception {
        RecyclerView list = chooser.findViewById(R.id.color_list);
        Jobs.waitFor("the theme list", () -> list.getAdapter() != null);
        int position = theme;
        list.scrollToPosition(position);
        Jobs.settle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        holder.itemView.performClick();
        Jobs.settle();
    }
}
