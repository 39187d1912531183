package music.technostore.mp3player.tasks;

import android.app.Application;
import android.content.DialogInterface;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Collections;

import music.technostore.mp3player.R;
import music.technostore.mp3player.data.DataManager;
import music.technostore.mp3player.model.Song;
import music.technostore.mp3player.provider.MusicDatabase;
import music.technostore.mp3player.stubs.AudioFiles;
import music.technostore.mp3player.stubs.MediaStoreStandIn;
import music.technostore.mp3player.utils.ContextHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeleteSongsTaskTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        MediaStoreStandIn.setMusicFolder(null);
    }

    @Test
    public void aConfirmedDeleteRemovesTheFileAndItsLibraryRows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContextHolder.initialize(app);
        File file = AudioFiles.write(new File(folder.getRoot(), "song.wav"), 1, "Song", "Artist", "Album", null, 0);
        MediaStoreStandIn.setMusicFolder(folder.getRoot());
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStoreStandIn.AUTHORITY);
        assertEquals(1, mediaRows(app, file));
        // The Song carries the file's absolute path, which is the value both row counts are looked
        // up by.
        Song song = new Song(7, 1, 1, "Song", "Artist", "Album", 1000, 1, 0, file.getAbsolutePath());
        MusicDatabase.getInstance().insertSongs(Collections.singletonList(song), true);
        assertEquals(1, rows(file));

        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup because setup runs onCreate, and the confirmation dialog
        // takes its look from the activity theme.
        controller.get().setTheme(R.style.AppThemeLight);
        AppCompatActivity activity = controller.setup().get();

        // run shows a confirmation dialog first, and nothing is deleted until its positive button
        // is clicked.
        new DeleteSongsTask(activity, Collections.singletonList(song)).run();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Polls for up to 50 × 100 ms, about 5 s, and idles the main looper each time so that work
        // posted back to the main thread can run.
        for (int i = 0; i < 50 && file.exists(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        // The database row is polled separately for up to another 5 s, because it can outlast the
        // file.
        for (int i = 0; i < 50 && rows(file) > 0; i++) {
            Thread.sleep(100);
        }
        assertFalse(file.exists());
        assertEquals(0, rows(file));
        assertEquals(0, mediaRows(app, file));
    }

    /**
     * Queries the external audio table for rows whose DATA column equals the file's path. The
     * finally block closes the cursor even if getCount throws.
     */
    private static int mediaRows(Application app, File file) {
        Cursor cursor = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + " = ?",
                new String[]{file.getAbsolutePath()}, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * Counts the rows in the cursor returned for the musics lookup by _data, and closes it in
     * finally.
     */
    private static int rows(File file) {
        Cursor cursor = DataManager.getInstance().getDatabase()
                .a("SELECT _id FROM musics WHERE _data = ?", new String[]{file.getAbsolutePath()});
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }
}
