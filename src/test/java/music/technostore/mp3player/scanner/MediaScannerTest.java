package music.technostore.mp3player.scanner;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import music.technostore.mp3player.dataloaders.SongRepository;
import music.technostore.mp3player.model.Song;
import music.technostore.mp3player.provider.LibraryStore;
import music.technostore.mp3player.provider.MediaProvider;
import music.technostore.mp3player.provider.MediaUris;
import music.technostore.mp3player.stubs.AudioFiles;
import music.technostore.mp3player.stubs.MediaStoreStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaScannerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() {
        app = LibraryStore.open(folder.getRoot());
        Robolectric.setupContentProvider(MediaProvider.class, MediaUris.AUTHORITY);
    }

    @After
    public void tearDown() {
        MediaStoreStandIn.setMusicFolder(null);
    }

    @Test
    public void aScannedFileCanBeFoundInTheLibrary() throws Exception {
        File file = AudioFiles.write(new File(folder.getRoot(), "new.wav"), 2, "New", "Ann", "First", null, 1);
        assertEquals(-1, SongRepository.getSongFromPath(app, file.getAbsolutePath()).id);

        AtomicBoolean done = new AtomicBoolean();
        MediaScanner.scan(Collections.singletonList(file.getAbsolutePath()), Collections.<String>emptyList(),
                false, false, new MediaScanner.Callback() {
                    @Override
                    public void onDeleted() {
                        done.set(true);
                    }

                    @Override
                    public void onError(String error) {
                    }
                });
        for (int i = 0; i < 200 && !done.get(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.get());
        Song song = SongRepository.getSongFromPath(app, file.getAbsolutePath());
        assertTrue(song.id != -1);
        assertEquals("New", song.title);
    }
}
