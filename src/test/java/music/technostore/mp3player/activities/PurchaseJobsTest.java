package music.technostore.mp3player.activities;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.commons.inappbilling.BillingHelper;
import com.zjsoft.baseadlib.RewardedVideo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import music.technostore.mp3player.Jobs;
import music.technostore.mp3player.R;
import music.technostore.mp3player.model.ThemeUtils;
import music.technostore.mp3player.utils.AppPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Remove-ads and premium purchase, rewarded skin unlock; billing answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseJobsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void freshProcess() throws Exception {
        Jobs.freshProcess();
    }

    /** Drawer "Remove ads" -> purchase screen -> both purchases end unpaid; the ads stay. */
    @Test
    public void removeAdsFromTheDrawerEndsUnpaidAndTheAdsStay() throws Exception {
        MainActivity main = Jobs.start(Jobs.twoSongs(temp.newFolder("music")));
        Activity purchase = Jobs.drawer(main, R.id.nav_remove_ad);
        assertTrue(String.valueOf(purchase), purchase instanceof SubscriptionActivity);
        assertEquals(2, purchase.getIntent().getIntExtra("extra_from", 0));

        View removeAds = purchase.findViewById(R.id.subscription_remove_ads);
        removeAds.performClick();
        Jobs.settle();
        assertEquals(purchase.getString(R.string.ads_subscription_not_completed), ShadowToast.getTextOfLatestToast());
        purchase.findViewById(R.id.subscription_premium).performClick();
        Jobs.settle();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(AppPreferences.getInstance(main).isPremiumUser());
        assertTrue(removeAds.isEnabled());

        // Back on the library: the ad icon, the drawer's "Remove ads" and the list ad are there.
        purchase.finish();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.action_ads).isVisible());
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.nav_remove_ad).isVisible());
        assertTrue(Jobs.settleUntil(() -> Jobs.ads(main) > 0));
    }

    /**
     * A buyer of "no ads" (the test's own call): billing answers owned at start, and from the
     * next launch on no ad shows anywhere: no ad icon, no "Remove ads", no list ad, no
     * interstitial on return.
     */
    @Test
    public void aPremiumUserSeesNoAds() throws Exception {
        BillingHelper.setOwnedForTest(Jobs.NO_ADS, true);
        MainActivity first = Jobs.start(Jobs.twoSongs(temp.newFolder("music")));
        assertTrue(AppPreferences.getInstance(first).isPremiumUser());
        NavigationView firstNav = first.findViewById(R.id.nav_view);
        assertFalse(firstNav.getMenu().findItem(R.id.nav_remove_ad).isVisible());

        MainActivity main = Jobs.relaunch();
        Jobs.settle();
        Dialog notice = ShadowDialog.getLatestDialog();   // the ad SDK's privacy notice, not an ad
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertFalse(toolbar.getMenu().findItem(R.id.action_ads).isVisible());
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertFalse(nav.getMenu().findItem(R.id.nav_remove_ad).isVisible());
        ViewPager pager = main.findViewById(R.id.viewpager);
        for (int tab = 0; tab < pager.getAdapter().getCount(); tab++) {
            pager.setCurrentItem(tab);
            Jobs.settle();
            assertEquals("tab " + tab, 0, Jobs.ads(main));
        }
        Jobs.leaveAndReturn();
        Jobs.settle();
        Jobs.leaveAndReturn();
        Jobs.settle();
        assertEquals(notice, ShadowDialog.getLatestDialog());
    }

    /**
     * A premium skin in the chooser -> "watch a video" -> the video is closed unwatched: the
     * skin stays locked; watched to its end (the test's own call): the skin unlocks and the next
     * themed screen keeps it.
     */
    @Test
    public void aWatchedRewardedVideoUnlocksThePremiumSkin() throws Exception {
        MainActivity main = Jobs.start(Jobs.twoSongs(temp.newFolder("music")));
        Activity chooser = Jobs.drawer(main, R.id.nav_theme);
        assertTrue(String.valueOf(chooser), chooser instanceof ThemeColorChooserActivity);
        tapTheme(chooser, 6);
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.purchase_layout).getVisibility());

        Activity video = watchVideo(chooser);
        assertFalse(AppPreferences.getInstance(main).isSkinPremium(6));
        assertEquals(video.getString(R.string.ads_reward_not_earned), ShadowToast.getTextOfLatestToast());

        RewardedVideo.setRewardForTest(true);
        video = watchVideo(chooser);
        assertTrue(AppPreferences.getInstance(main).isSkinPremium(6));
        assertEquals(video.getString(R.string.ads_reward_unlocked), ShadowToast.getTextOfLatestToast());
        Robolectric.buildActivity(SettingsActivity.class).setup();
        assertEquals(6, ThemeUtils.getCurrentTheme(chooser));
    }

    /** Taps "watch a video", checks the video shows, closes it and returns the video screen. */
    private static Activity watchVideo(Activity chooser) throws Exception {
        chooser.findViewById(R.id.btn_watch_rewarded_ad).performClick();
        Jobs.settle();
        Activity video = Jobs.top(chooser);
        assertTrue(String.valueOf(video), video instanceof RewardAdActivity);
        assertEquals(1, Jobs.ads(video));
        video.findViewById(R.id.reward_ad_close).performClick();
        Jobs.settle();
        assertTrue(video.isFinishing());
        return video;
    }

    /** Taps the row of the theme id (the list: -2 pick an image, then skins 1 to 7, then colours). */
    private static void tapTheme(Activity chooser, int theme) throws Exception {
        RecyclerView list = chooser.findViewById(R.id.color_list);
        assertTrue(Jobs.settleUntil(() -> list.getAdapter() != null));
        list.scrollToPosition(theme);
        Jobs.settle();
        list.findViewHolderForAdapterPosition(theme).itemView.performClick();
        Jobs.settle();
    }
}
