package music.technostore.mp3player;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import music.technostore.mp3player.activities.MainActivity;
import music.technostore.mp3player.activities.SearchActivity;
import music.technostore.mp3player.activities.SettingsActivity;
import music.technostore.mp3player.dialogs.GuideAllowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs A (start-up and shell) and B (library browsing), each run from the launcher as a user would. */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private File music;

    private MainActivity start() throws Exception {
        music = JobsABCF.threeSongs(temp.newFolder("music"));
        return JobsABCF.start(music);
    }

    private static void selectTab(Activity activity, String title) {
        View tab = JobsABCF.findText(activity.findViewById(R.id.tabs), title);
        assertNotNull(title, tab);
        ((View) tab.getParent()).performClick();
        JobsABCF.settle();
    }

    /** A1, A2, A4, B1: the launcher intent shows the six library tabs over the indexed songs. */
    @Test
    public void launcherShowsTheLibraryTabs() throws Exception {
        MainActivity activity = start();

        List<String> tabs = JobsABCF.texts(activity.findViewById(R.id.tabs));
        for (String title : new String[]{"Songs", "Playlists", "Folders", "Albums", "Artists", "Genres"}) {
            assertTrue(tabs.toString(), tabs.contains(title));
        }
        assertTrue(JobsABCF.texts(activity).contains("Third Song"));
    }

    /** A3: refusing the storage permission shows the guide that asks again. */
    @Test
    public void refusingThePermissionShowsTheGuide() throws Exception {
        music = JobsABCF.threeSongs(temp.newFolder("music"));
        StartApp.registerMediaStore(music);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull("the permission is asked for", request);
        int[] denied = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        JobsABCF.settle();

        assertTrue(String.valueOf(ShadowDialog.getLatestDialog()), ShadowDialog.getLatestDialog() instanceof GuideAllowDialog);
    }

    /** A5: an audio file opened from another app plays. */
    @Test
    public void aFileOpenedFromAnotherAppPlays() throws Exception {
        MainActivity activity = start();

        JobsABCF.main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(music, "third.wav")))
                .setClass(activity, MainActivity.class));
        JobsABCF.settleUntil(() -> JobsABCF.service.get().isPlaying());

        assertTrue(JobsABCF.service.get().isPlaying());
        assertEquals("Third Song", JobsABCF.service.get().getCurrentTitle());
    }

    /** A6: the drawer's settings item opens the settings. */
    @Test
    public void drawerOpensTheSettings() throws Exception {
        MainActivity activity = start();

        NavigationView navigation = activity.findViewById(R.id.nav_view);
        navigation.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        JobsABCF.settle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
    }

    /** B3, B4: the Albums tab opens an album with its songs only. */
    @Test
    public void albumsTabOpensAnAlbum() throws Exception {
        MainActivity activity = start();
        selectTab(activity, "Albums");

        JobsABCF.clickRow(activity, "Album One");

        View detail = activity.findViewById(R.id.fragment_container);
        List<String> texts = JobsABCF.texts(detail);
        assertTrue(texts.toString(), texts.contains("First Song"));
        assertTrue(texts.toString(), texts.contains("Second Song"));
        assertFalse(texts.toString(), texts.contains("Third Song"));
    }

    /** B7, B8: the Genres tab opens a genre with its songs. */
    @Test
    public void genresTabOpensAGenre() throws Exception {
        MainActivity activity = start();
        selectTab(activity, "Genres");

        JobsABCF.clickRow(activity, "Jazz");

        List<String> texts = JobsABCF.texts(activity.findViewById(R.id.fragment_container));
        assertTrue(texts.toString(), texts.contains("Third Song"));
        assertFalse(texts.toString(), texts.contains("First Song"));
    }

    /** B9: the toolbar's search opens the search screen. */
    @Test
    public void searchOpensTheSearchScreen() throws Exception {
        MainActivity activity = start();

        activity.findViewById(R.id.action_search).performClick();
        JobsABCF.settle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
    }

    /** B12, B13, B14: a song's menu shares the file, asks for the settings right, shows details. */
    @Test
    public void songMenuSharesAndShowsDetails() throws Exception {
        MainActivity activity = start();

        JobsABCF.openRowMenu(activity, "First Song");
        JobsABCF.chooseInSheet("Share");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());

        JobsABCF.openRowMenu(activity, "First Song");
        JobsABCF.chooseInSheet("Set as ringtone");
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        JobsABCF.openRowMenu(activity, "First Song");
        JobsABCF.chooseInSheet("Details");
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(JobsABCF.texts(info.getWindow().getDecorView()).toString().contains("first.wav"));
    }
}
