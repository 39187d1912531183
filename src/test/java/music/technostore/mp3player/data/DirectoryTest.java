package music.technostore.mp3player.data;

import android.app.Application;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import music.technostore.mp3player.stubs.AudioFiles;
import music.technostore.mp3player.stubs.MediaStoreStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DirectoryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        MediaStoreStandIn.setMusicFolder(null);
    }

    @Test
    public void findsTheMediaStoreEntryOfABrowsedFile() throws Exception {
        File song = AudioFiles.write(new File(folder.getRoot(), "song.wav"), 1, "Song", "A", "X", null, 0);
        File other = folder.newFile("notes.wav.txt");
        MediaStoreStandIn.setMusicFolder(folder.getRoot());
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStoreStandIn.AUTHORITY);

        Directory directory = new Directory(RuntimeEnvironment.getApplication());
        Directory.DirectoryEntry entry = directory.findEntry(song.getAbsolutePath());
        assertNotNull(entry);
        assertEquals(song.getAbsolutePath(), entry.path);
        assertEquals("Song", entry.title);
        assertNull(directory.findEntry(other.getAbsolutePath()));
    }
}
