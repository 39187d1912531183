package music.technostore.mp3player.youtube.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import music.technostore.mp3player.JobsHIJ;
import music.technostore.mp3player.R;
import music.technostore.mp3player.activities.MainActivity;
import music.technostore.mp3player.utils.AppPreferences;
import music.technostore.mp3player.youtube.fragment.FullScreenPlayerFragment;
import music.technostore.mp3player.youtube.fragment.MiniPlayerFragment;
import music.technostore.mp3player.youtube.service.FloatPlayerService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J4 online player, J5 full screen, J6 online queue, J8 track actions and J10 the gates before
 * online playback, from a chart of the online home (replacement chart server on 127.0.0.1).
 */
@RunWith(RobolectricTestRunner.class)
public class YoutubePlayerActivityTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @After
    public void onlineOff() {
        JobsHIJ.onlineOff();
        ShadowSettings.setCanDrawOverlays(false);
    }

    private MainActivity billboard() throws Exception {
        MainActivity main = JobsHIJ.startOnline(temp.newFolder("music"));
        JobsHIJ.click(main, "chart_billboard");
        JobsHIJ.row(main, "Sample song 2 of Billboard");
        return main;
    }

    private static void tap(Activity activity, String rowText) throws Exception {
        JobsHIJ.row(activity, rowText).performClick();
        JobsHIJ.idle();
    }

    @Test
    public void aChartTrackPlaysInThePlayerWithFullScreenAndQueue() throws Exception {
        MainActivity main = billboard();
        ShadowSettings.setCanDrawOverlays(true);
        tap(main, "Sample song 2 of Billboard");

        Activity player = JobsHIJ.follow(main);
        assertTrue(String.valueOf(player), player instanceof YoutubePlayerActivity);
        JobsHIJ.waitFor("the track in the player", () -> JobsHIJ.screen(player).contains("Sample song 2 of Billboard"));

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
        JobsHIJ.row(queue, "Sample song 5 of Billboard");
        assertTrue(JobsHIJ.screen(queue).contains("Sample song 1 of Billboard"));
    }

    /** A queue row's menu shares the video's YouTube link and the app's store link. */
    @Test
    public void shareFromTheQueueSendsTheVideoLink() throws Exception {
        MainActivity main = billboard();
        ShadowSettings.setCanDrawOverlays(true);
        tap(main, "Sample song 1 of Billboard");
        Activity player = JobsHIJ.follow(main);
        JobsHIJ.click(player, "play_queue");
        Activity queue = JobsHIJ.top(player);

        JobsHIJ.rowMenu(queue, "Sample song 3 of Billboard", "action_view", "Share");
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(chooser);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("https://www.youtube.com/watch?v=smp01trk03"));
        assertTrue(text, text.contains("https://play.google.com/store/apps/details?id=" + queue.getPackageName()));
    }

    /** Without the overlay permission a tap asks for it and plays nothing. */
    @Test
    public void withoutTheOverlayPermissionATapAsksForIt() throws Exception {
        MainActivity main = billboard();
        tap(main, "Sample song 2 of Billboard");

        assertTrue(JobsHIJ.screen(main).contains(main.getString(R.string.over_permission_tips, main.getString(R.string.app_name))));
        assertFalse(JobsHIJ.follow(main) instanceof YoutubePlayerActivity);
    }

    /** With no network a tap shows the network error and plays nothing. */
    @Test
    public void withNoNetworkATapShowsTheNetworkError() throws Exception {
        MainActivity main = billboard();
        ShadowSettings.setCanDrawOverlays(true);
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        JobsHIJ.row(main, "Sample song 2 of Billboard").performClick();

        // the message shows for a while; read it before the clock moves on
        assertTrue(JobsHIJ.screen(main).toString(), JobsHIJ.screen(main).contains(main.getString(R.string.network_error)));
        assertFalse(JobsHIJ.follow(main) instanceof YoutubePlayerActivity);
    }

    /** Wi-Fi only without Wi-Fi asks first; Continue turns Wi-Fi only off and plays. */
    @Test
    public void wifiOnlyOnMobileDataAsksBeforePlaying() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("wifi_only", true).commit();
        MainActivity main = billboard();
        ShadowSettings.setCanDrawOverlays(true);
        tap(main, "Sample song 2 of Billboard");

        assertTrue(JobsHIJ.screen(main).contains(main.getString(R.string.use_mobile_data)));
        JobsHIJ.withText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                main.getString(R.string._continue)).performClick();
        JobsHIJ.idle();

        assertFalse(AppPreferences.getInstance(main).isWifiOnly());
        assertTrue(JobsHIJ.follow(main) instanceof YoutubePlayerActivity);
    }

    /** A played track is listed under the playlists tab's YouTube history. */
    @Test
    public void aPlayedTrackIsInTheYoutubeHistory() throws Exception {
        MainActivity main = billboard();
        ShadowSettings.setCanDrawOverlays(true);
        tap(main, "Sample song 3 of Billboard");
        Activity player = JobsHIJ.follow(main);
        JobsHIJ.waitFor("the track in the player", () -> JobsHIJ.screen(player).contains("Sample song 3 of Billboard"));
        player.finish();
        main.onBackPressed();
        JobsHIJ.idle();

        JobsHIJ.selectTab(main, main.getString(R.string.playlist));
        tap(main, main.getString(R.string.youtube_history));
        JobsHIJ.row(main, "Sample song 3 of Billboard");
        // the latest first (the history may hold tracks played before)
        String first = null;
        for (String text : JobsHIJ.screen(main)) {
            if (first == null && text.startsWith("Sample song ")) {
                first = text;
            }
        }
        assertEquals(JobsHIJ.screen(main).toString(), "Sample song 3 of Billboard", first);
    }

    /**
     * Home while a track plays: the background player's service starts and shows its
     * notification; the app back in front stops it.
     */
    @Test
    public void homeKeepsPlayingInTheBackgroundPlayer() throws Exception {
        MainActivity main = billboard();
        ShadowSettings.setCanDrawOverlays(true);
        tap(main, "Sample song 2 of Billboard");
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
