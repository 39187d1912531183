package music.technostore.mp3player.youtube.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

import music.technostore.mp3player.JobsHIJ;
import music.technostore.mp3player.R;
import music.technostore.mp3player.activities.MainActivity;
import music.technostore.mp3player.utils.AppPreferences;
import music.technostore.mp3player.youtube.fragment.FullScreenPlayerFragment;
import music.technostore.mp3player.youtube.fragment.MiniPlayerFragment;
import music.technostore.mp3player.youtube.service.FloatPlayerService;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J7 a saved online playlist, J4 online player, J5 full screen, J6 online queue, J8 track actions,
 * J9 the background player and J10 the gates before online playback. The online tab is switched
 * off, so the way in is the playlists tab: a restored online playlist, whose rows open the player
 * through MainActivity's youtube_player action.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class YoutubePlayerActivityTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @After
    public void overlaysOff() {
        ShadowSettings.setCanDrawOverlays(false);
    }

    private MainActivity savedList() throws Exception {
        return JobsHIJ.startOnlineList(temp.newFolder("music"));
    }

    private static void tap(Activity activity, String rowText) throws Exception {
        JobsHIJ.row(activity, rowText).performClick();
        JobsHIJ.idle();
    }

    @Test
    public void aSavedListTrackPlaysInThePlayerWithFullScreenAndQueue() throws Exception {
        MainActivity main = savedList();
        ShadowSettings.setCanDrawOverlays(true);
        tap(main, "Saved song 2");

        Activity player = JobsHIJ.follow(main);
        assertTrue(String.valueOf(player), player instanceof YoutubePlayerActivity);
        JobsHIJ.waitFor("the track in the player", () -> JobsHIJ.screen(player).contains("Saved song 2"));

        JobsHIJ.click(player, "fullscreen_mode");
        assertNotNull(((YoutubePlayerActivity) player).getSupportFragmentManager()
                .findFragmentByTag(FullScreenPlayerFragment.class.getSimpleName()));
        player.onBackPressed();
        JobsHIJ.idle();
        assertNull(((YoutubePlayerActivity) player).getSupportFragmentManager()
                .findFragmentByTag(FullScreenPlayerFragment.class.getSimpleName()));
        assertTrue(((YoutubePlayerActivity) player).getSupportFragmentManager()
                .findFragmentByTag(MiniPlayerFragment.class.getSimpleName()).isVisible());

        JobsHIJ.click(player, "play_queue");
        Activity queue = JobsHIJ.top(player);
        assertTrue(String.valueOf(queue), queue instanceof YoutubeQueueActivity);
        JobsHIJ.row(queue, "Saved song 3");
        assertTrue(JobsHIJ.screen(queue).contains("Saved song 1"));
    }

    /** A queue row's menu shares the video's YouTube link and the app's store link. */
    @Test
    public void shareFromTheQueueSendsTheVideoLink() throws Exception {
        MainActivity main = savedList();
        ShadowSettings.setCanDrawOverlays(true);
        tap(main, "Saved song 1");
        Activity player = JobsHIJ.follow(main);
        JobsHIJ.click(player, "play_queue");
        Activity queue = JobsHIJ.top(player);

        JobsHIJ.rowMenu(queue, "Saved song 3", "action_view", "Share");
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(chooser);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("https://www.youtube.com/watch?v=smp01trk03"));
        assertTrue(text, text.contains("https://play.google.com/store/apps/details?id=" + queue.getPackageName()));
    }

    /** Without the overlay permission the list's "Shuffle all" asks for it. */
    @Test
    public void withoutTheOverlayPermissionShuffleAllAsksForIt() throws Exception {
        MainActivity main = savedList();
        View shuffle = JobsHIJ.withText(main.getWindow().getDecorView(), "Shuffle all");
        while (!shuffle.hasOnClickListeners()) {
            shuffle = (View) shuffle.getParent();
        }
        shuffle.performClick();
        JobsHIJ.idle();

        assertTrue(JobsHIJ.screen(main).contains(main.getString(R.string.over_permission_tips, main.getString(R.string.app_name))));
        assertFalse(JobsHIJ.follow(main) instanceof YoutubePlayerActivity);
    }

    /** With no network a tap shows the network error and plays nothing. */
    @Test
    public void withNoNetworkATapShowsTheNetworkError() throws Exception {
        MainActivity main = savedList();
        ShadowSettings.setCanDrawOverlays(true);
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        JobsHIJ.row(main, "Saved song 2").performClick();

        // the message shows for a while; read it before the clock moves on
        assertTrue(JobsHIJ.screen(main).toString(), JobsHIJ.screen(main).contains(main.getString(R.string.network_error)));
        assertFalse(JobsHIJ.follow(main) instanceof YoutubePlayerActivity);
    }

    /** Wi-Fi only without Wi-Fi asks first; Continue turns Wi-Fi only off and plays. */
    @Test
    public void wifiOnlyOnMobileDataAsksBeforePlaying() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("wifi_only", true).commit();
        MainActivity main = savedList();
        ShadowSettings.setCanDrawOverlays(true);
        tap(main, "Saved song 2");

        assertTrue(JobsHIJ.screen(main).contains(main.getString(R.string.use_mobile_data)));
        JobsHIJ.withText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                main.getString(R.string._continue)).performClick();
        JobsHIJ.idle();

        assertFalse(AppPreferences.getInstance(main).isWifiOnly());
        assertTrue(JobsHIJ.follow(main) instanceof YoutubePlayerActivity);
    }

    /**
     * Home while a track plays: the background player's service starts and shows its
     * notification; the app back in front stops it.
     */
    @Test
    public void homeKeepsPlayingInTheBackgroundPlayer() throws Exception {
        MainActivity main = savedList();
        ShadowSettings.setCanDrawOverlays(true);
        tap(main, "Saved song 2");
        JobsHIJ.follow(main);

        JobsHIJ.home();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        Intent start;
        do {
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (start != null && !"music.technostore.mp3player.power_saving_start".equals(start.getAction()));
        assertNotNull("the background player was not started", start);

        FloatPlayerService service = Robolectric.buildService(FloatPlayerService.class, start).create().get();
        service.onStartCommand(start, 0, 1);
        JobsHIJ.idle();
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(10010));
    }
}
