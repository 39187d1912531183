package music.technostore.mp3player.ads;

import android.app.Activity;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;

import music.technostore.mp3player.Jobs;
import music.technostore.mp3player.R;
import music.technostore.mp3player.activities.MainActivity;
import music.technostore.mp3player.activities.NowPlayingActivity;
import music.technostore.mp3player.fragments.AlbumFragment;
import music.technostore.mp3player.fragments.FolderListFragment;
import music.technostore.mp3player.fragments.MainFragment;
import music.technostore.mp3player.fragments.SongListFragment;
import music.technostore.mp3player.stubs.AudioFiles;
import music.technostore.mp3player.utils.AppPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * List ads, interstitials, the ad overlay, the now-playing ad card; the ad SDK
 * stand-in answers each request with a placeholder "Ad". By name, the interstitial's test runs first
 * in its JVM: on a busy machine an earlier test's late work can reach the next test's app.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdsJobsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void freshProcess() throws Exception {
        Jobs.freshProcess();
    }

    /**
     * The songs tab shows the native ad in its first row, the folders tab takes it over; the
     * albums grid (four albums) shows its banner in the third slot.
     */
    @Test
    public void theLibraryTabsShowTheirAds() throws Exception {
        File music = temp.newFolder("music");
        AudioFiles.write(new File(music, "c.wav"), 2, "Rain Tune", "Cy", "Rain", "Pop", 1);
        AudioFiles.write(new File(music, "d.wav"), 2, "Snow Tune", "Di", "Snow", "Pop", 1);
        MainActivity main = Jobs.start(Jobs.twoSongs(music));
        View songs = page(main, SongListFragment.class);
        assertTrue(Jobs.settleUntil(() -> Jobs.ads(songs) == 1));

        ViewPager pager = main.findViewById(R.id.viewpager);
        pager.setCurrentItem(2);
        View folders = page(main, FolderListFragment.class);
        assertTrue(Jobs.settleUntil(() -> Jobs.ads(folders) == 1));
        assertEquals(0, Jobs.ads(songs));

        pager.setCurrentItem(3);
        View albums = page(main, AlbumFragment.class);
        assertTrue(Jobs.settleUntil(() -> Jobs.ads(albums) == 1));
    }

    /** The view of the library tab shown by a fragment of that type. */
    private static View page(MainActivity main, Class<?> type) {
        for (Fragment tab : main.getSupportFragmentManager()
                .findFragmentByTag(MainFragment.class.getSimpleName()).getChildFragmentManager().getFragments()) {
            if (type.isInstance(tab)) {
                return tab.getView();
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    /**
     * Back on the library the interstitial covers the screen; its close button ends it, and
     * within the interval no other follows.
     */
    @Test
    public void anInterstitialShowsOnReturnAndClosesWithItsButton() throws Exception {
        MainActivity main = Jobs.start(Jobs.twoSongs(temp.newFolder("music")));
        // the library's first check loads the interstitial (on a busy machine that check may come late)
        Field loaded = ThemeEvents.class.getDeclaredField("adView");
        loaded.setAccessible(true);
        Jobs.waitFor("the interstitial to load", () -> loaded.get(ThemeEvents.getInstance()) != null);
        Jobs.leaveAndReturn();
        // the first start's privacy notice is up already: the interstitial is the dialog with the ad
        assertTrue(Jobs.settleUntil(() -> ShadowDialog.getLatestDialog() != null
                && Jobs.ads(ShadowDialog.getLatestDialog().getWindow().getDecorView()) == 1));
        Dialog interstitial = ShadowDialog.getLatestDialog();
        assertTrue(interstitial.isShowing());
        long shown = AppPreferences.getInstance(main).getInterstitialShowTime();
        assertTrue(Math.abs(System.currentTimeMillis() - shown) < 60000L);

        Jobs.withText(interstitial.getWindow().getDecorView(), "\u2715").performClick();
        Jobs.settle();
        assertFalse(interstitial.isShowing());

        Jobs.leaveAndReturn();
        Jobs.settle();
        Jobs.leaveAndReturn();
        Jobs.settle();
        assertSame(interstitial, ShadowDialog.getLatestDialog());
    }

    /** The toolbar's ad icon opens the overlay over the library; back closes only it. */
    @Test
    public void theAdIconOpensTheOverlayAndBackClosesIt() throws Exception {
        MainActivity main = Jobs.start(Jobs.twoSongs(temp.newFolder("music")));
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_ads, 0));
        View overlay = main.findViewById(R.id.ad_full_layout);
        assertTrue(Jobs.settleUntil(() -> Jobs.ads(overlay) == 1));

        main.onBackPressed();
        Jobs.settle();
        assertEquals(View.GONE, overlay.getVisibility());
        assertFalse(main.isFinishing());
    }

    /**
     * For a returning user whose last card was closed long ago, the now-playing screen turns
     * the cover into the ad card; its close button turns it back and starts the ten-minute pause.
     */
    @Test
    public void theNowPlayingCardShowsTheAdAndClosesBackToTheCover() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("StartVersion", 1).putLong("Playing_Card_Show_Time", 1L).commit();
        MainActivity main = Jobs.start(Jobs.twoSongs(temp.newFolder("music")));
        Jobs.mainAction("navigate_nowplaying");
        Activity playing = Jobs.top(main);
        assertTrue(String.valueOf(playing), playing instanceof NowPlayingActivity);
        ViewGroup card = playing.findViewById(R.id.ad_wrap);
        assertTrue(Jobs.settleUntil(() -> Jobs.ads(card) == 1));

        View close = playing.findViewById(R.id.ad_close);
        assertTrue(Jobs.settleUntil(() -> close.getVisibility() == View.VISIBLE));
        close.performClick();
        assertTrue(Jobs.settleUntil(() -> !card.isShown()));
        assertTrue(playing.findViewById(R.id.album_art_wrap).isShown());
        long closed = AppPreferences.getInstance(main).getPlayingCardShowTime();
        assertTrue(Math.abs(System.currentTimeMillis() - closed) < 60000L);
    }
}
