package music.technostore.mp3player;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;

import music.technostore.mp3player.activities.MainActivity;
import music.technostore.mp3player.activities.NowPlayingActivity;
import music.technostore.mp3player.stubs.AudioFiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Audio files opened from other apps. One app start for all steps: a second start in the same
 * JVM inherits the first one's static player state.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenFileJobsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private MainActivity activity;

    /**
     * While the library plays, a file:// VIEW intent plays that file alone on the now-playing
     * screen; then a missing file changes nothing, a media-store content:// stream (SEND) plays its
     * file, and a file outside the library waits for the user to add it.
     */
    @Test
    public void filesOpenedFromOtherAppsPlayAlone() throws Exception {
        activity = Jobs.start(Jobs.threeSongs(temp.newFolder("music")));
        Jobs.clickRow(activity, "First Song");
        assertTrue(Jobs.settleUntil(() -> playsAlone("First Song", 3)));
        lastStartedActivity();

        open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(Jobs.musicFolder, "third.wav"))));
        assertTrue(Jobs.settleUntil(() -> playsAlone("Third Song", 1)));
        assertEquals(NowPlayingActivity.class.getName(), lastStartedActivity());

        // a file that is gone: no prompt, no other song, no now-playing screen
        open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(Jobs.musicFolder, "gone.wav"))));
        Jobs.settle();
        assertFalse(prompted("gone.wav"));
        assertTrue(playsAlone("Third Song", 1));
        assertNull(lastStartedActivity());

        // the media store's content:// URI of a song, shared as a stream
        open(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM,
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaStoreId("second.wav"))));
        assertTrue(Jobs.settleUntil(() -> playsAlone("Second Song", 1)));

        // a file outside the library: asked first, nothing else happens until the user adds it
        File outside = AudioFiles.write(new File(temp.newFolder("download"), "new.wav"), 2, "New Song", "Ann", "First", null, 1);
        open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(outside)));
        assertTrue(prompted("new.wav"));
        assertTrue(playsAlone("Second Song", 1));
        Jobs.choose("Add");
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(outside.getAbsolutePath()));
    }

    /** Sends the intent to the running MainActivity, as another app opening a file does. */
    private static void open(Intent intent) {
        Jobs.main.newIntent(intent.setClass(Jobs.main.get(), MainActivity.class));
        Jobs.settle();
    }

    private static boolean playsAlone(String title, int queueLength) {
        return Jobs.playing() && title.equals(Jobs.service.get().getCurrentTitle())
                && Jobs.service.get().getQueueIds().length == queueLength;
    }

    private long mediaStoreId(String name) {
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + " = ?",
                new String[]{new File(Jobs.musicFolder, name).getAbsolutePath()}, null)) {
            assertTrue(cursor.moveToFirst());
            return cursor.getLong(0);
        }
    }

    /** Whether the dialog shown last asks to add this file to the library. */
    private static boolean prompted(String name) {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Jobs.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(name + " is not in your music library yet. Add it now?");
    }

    /** The class name of the activity started last since the previous call, or null. */
    private String lastStartedActivity() {
        String last = null;
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            last = next.getComponent() == null ? null : next.getComponent().getClassName();
        }
        return last;
    }
}
