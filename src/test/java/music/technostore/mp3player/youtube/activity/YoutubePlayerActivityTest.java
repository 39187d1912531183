package music.technostore.mp3player.youtube.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.widget.PopupMenu;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.nio.file.Files;

import music.technostore.mp3player.Jobs;
import music.technostore.mp3player.R;
import music.technostore.mp3player.activities.MainActivity;
import music.technostore.mp3player.storage.BackupStorage;
import music.technostore.mp3player.utils.AppPreferences;
import music.technostore.mp3player.utils.PlaylistBackup;
import music.technostore.mp3player.youtube.fragment.FullScreenPlayerFragment;
import music.technostore.mp3player.youtube.fragment.MiniPlayerFragment;
import music.technostore.mp3player.youtube.service.FloatPlayerService;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A saved online playlist, online player, full screen, online queue, track actions,
 * The background player and the gates before online playback. The online tab is switched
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

    /**
     * The start with a saved online playlist, the way the app offers one while its online tab is
     * switched off: a playlist backup (from another phone) in the backup folder, the playlists
     * tab's More > Restore > Manual backups, then a tap on the restored list "Saved online". Its
     * three tracks are "Saved song 1..3" by "Saved artist 1..3", video ids smp01trk01..03.
     */
    private MainActivity savedList() throws Exception {
        Jobs.freshProcess();
        File backup = new File(BackupStorage.getUserBackupDir(RuntimeEnvironment.getApplication()));
        backup.mkdirs();
        StringBuilder tracks = new StringBuilder("#EXTM3U8\n");
        for (int i = 1; i <= 3; i++) {
            tracks.append("#EXTINF:Saved song ").append(i).append(" - Saved artist ").append(i)
                    .append("\nsmp01trk0").append(i).append("\n");
        }
        String name = Base64.encodeToString("Saved online".getBytes("UTF-8"), Base64.NO_WRAP);
        Files.write(new File(backup, name + ".m3uyp").toPath(), tracks.toString().getBytes("UTF-8"));
        PlaylistBackup.writeBackupInfo(1, 3, backup);

        MainActivity main = Jobs.start(Jobs.twoSongs(temp.newFolder("music")));
        Jobs.selectTab(main, main.getString(R.string.playlist));
        main.findViewById(R.id.playlist_more).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.restore_playlist));
        Jobs.waitFor("the restore sheet", () -> ShadowDialog.getLatestDialog() != null
                && Jobs.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Manual backups") != null);
        Jobs.choose("Manual backups");
        tap(main, "Saved online");
        Jobs.waitForRow(main, "Saved song 1");
        return main;
    }

    private static void tap(Activity activity, String rowText) throws Exception {
        Jobs.waitForRow(activity, rowText).performClick();
        Jobs.settle();
    }

    @Test
    public void aSavedListTrackPlaysInThePlayerWithFullScreenAndQueue() throws Exception {
        MainActivity main = savedList();
        ShadowSettings.setCanDrawOverlays(true);
        tap(main, "Saved song 2");

        Activity player = Jobs.follow(main);
        assertTrue(String.valueOf(player), player instanceof YoutubePlayerActivity);
        Jobs.waitFor("the track in the player", () -> Jobs.screen(player).contains("Saved song 2"));

        Jobs.click(player.getWindow().getDecorView(), "fullscreen_mode");
        assertNotNull(((YoutubePlayerActivity) player).getSupportFragmentManager()
                .findFragmentByTag(FullScreenPlayerFragment.class.getSimpleName()));
        player.onBackPressed();
        Jobs.settle();
        assertNull(((YoutubePlayerActivity) player).getSupportFragmentManager()
                .findFragmentByTag(FullScreenPlayerFragment.class.getSimpleName()));
        assertTrue(((YoutubePlayerActivity) player).getSupportFragmentManager()
                .findFragmentByTag(MiniPlayerFragment.class.getSimpleName()).isVisible());

        Jobs.click(player.getWindow().getDecorView(), "play_queue");
        Activity queue = Jobs.top(player);
        assertTrue(String.valueOf(queue), queue instanceof YoutubeQueueActivity);
        Jobs.waitForRow(queue, "Saved song 3");
        assertTrue(Jobs.screen(queue).contains("Saved song 1"));
    }

    /** A queue row's menu shares the video's YouTube link and the app's store link. */
    @Test
    public void shareFromTheQueueSendsTheVideoLink() throws Exception {
        MainActivity main = savedList();
        ShadowSettings.setCanDrawOverlays(true);
        tap(main, "Saved song 1");
        Activity player = Jobs.follow(main);
        Jobs.click(player.getWindow().getDecorView(), "play_queue");
        Activity queue = Jobs.top(player);

        Jobs.waitForRow(queue, "Saved song 3").findViewById(R.id.action_view).performClick();
        Jobs.settle();
        Jobs.choose("Share");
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
        View shuffle = Jobs.withText(main.getWindow().getDecorView(), "Shuffle all");
        while (!shuffle.hasOnClickListeners()) {
            shuffle = (View) shuffle.getParent();
        }
        shuffle.performClick();
        Jobs.settle();

        assertTrue(Jobs.screen(main).contains(main.getString(R.string.over_permission_tips, main.getString(R.string.app_name))));
        assertFalse(Jobs.follow(main) instanceof YoutubePlayerActivity);
    }

    /** With no network a tap shows the network error and plays nothing. */
    @Test
    public void withNoNetworkATapShowsTheNetworkError() throws Exception {
        MainActivity main = savedList();
        ShadowSettings.setCanDrawOverlays(true);
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Jobs.waitForRow(main, "Saved song 2").performClick();

        // the message shows for a while; read it before the clock moves on
        assertTrue(Jobs.screen(main).toString(), Jobs.screen(main).contains(main.getString(R.string.network_error)));
        assertFalse(Jobs.follow(main) instanceof YoutubePlayerActivity);
    }

    /** Wi-Fi only without Wi-Fi asks first; Continue turns Wi-Fi only off and plays. */
    @Test
    public void wifiOnlyOnMobileDataAsksBeforePlaying() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("wifi_only", true).commit();
        MainActivity main = savedList();
        ShadowSettings.setCanDrawOverlays(true);
        tap(main, "Saved song 2");

        assertTrue(Jobs.screen(main).contains(main.getString(R.string.use_mobile_data)));
        Jobs.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                main.getString(R.string._continue)).performClick();
        Jobs.settle();

        assertFalse(AppPreferences.getInstance(main).isWifiOnly());
        assertTrue(Jobs.follow(main) instanceof YoutubePlayerActivity);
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
        Jobs.follow(main);

        Jobs.home();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        Intent start;
        do {
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (start != null && !"music.technostore.mp3player.power_saving_start".equals(start.getAction()));
        assertNotNull("the background player was not started", start);

        FloatPlayerService service = Robolectric.buildService(FloatPlayerService.class, start).create().get();
        service.onStartCommand(start, 0, 1);
        Jobs.settle();
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(10010));
    }
}
