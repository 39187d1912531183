package music.technostore.mp3player.data;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Collections;
import java.util.List;

import music.technostore.mp3player.model.Folder;
import music.technostore.mp3player.model.FolderEntry;
import music.technostore.mp3player.model.Song;
import music.technostore.mp3player.provider.ExcludeProvider;
import music.technostore.mp3player.provider.FolderProvider;
import music.technostore.mp3player.provider.LibraryStore;
import music.technostore.mp3player.provider.MusicDatabase;
import music.technostore.mp3player.provider.ProviderHelper;
import music.technostore.mp3player.stubs.AudioFiles;
import music.technostore.mp3player.stubs.MediaStoreStandIn;
import music.technostore.mp3player.utils.MediaStoreSync;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() {
        app = LibraryStore.open(folder.getRoot());
    }

    @After
    public void tearDown() {
        MediaStoreStandIn.setMusicFolder(null);
    }

    @Test
    public void hiddenFoldersLeaveTheLibraryUntilShownAgain() throws Exception {
        File kept = AudioFiles.write(new File(folder.getRoot(), "kept/one.wav"), 2, "One", "Ann", "First", null, 1);
        File hidden = AudioFiles.write(new File(folder.getRoot(), "hidden/two.wav"), 2, "Two", "Bob", "Second", null, 1);
        MediaStoreSync.refreshLibrary(app);
        DataManager manager = DataManager.getInstance();
        awaitSongs(manager, 2);

        FolderProvider.getInstance().insert(app, new FolderEntry(hidden.getParent(), 1));
        assertEquals(1, ExcludeProvider.getInstance().getExcludes(app).size());
        List<Song> songs = awaitSongs(manager, 1);
        assertEquals(kept.getAbsolutePath(), songs.get(0).path);
        List<Song> all = MusicDatabase.getInstance().getSongs().c(Collections.<Song>emptyList());
        assertEquals(1, manager.filterExcluded(app, all).size());
        List<Folder> hiddenFolders = awaitHidden(manager, 1);
        assertEquals(hidden.getParent(), hiddenFolders.get(0).path);

        ProviderHelper.getInstance().unhideDirectory(app, hidden.getParent());
        awaitSongs(manager, 2);
        assertEquals(0, ExcludeProvider.getInstance().getExcludes(app).size());
    }

    private static List<Song> awaitSongs(DataManager manager, int count) throws InterruptedException {
        List<Song> songs = Collections.emptyList();
        for (int i = 0; i < 200; i++) {
            songs = manager.getSongsRelay().source.blockingFirst();
            if (songs.size() == count) {
                return songs;
            }
            Thread.sleep(25);
        }
        assertEquals(count, songs.size());
        return songs;
    }

    private static List<Folder> awaitHidden(DataManager manager, int count) throws InterruptedException {
        List<Folder> folders = Collections.emptyList();
        for (int i = 0; i < 200; i++) {
            folders = manager.getHiddenDirectories().source.blockingFirst();
            if (folders.size() == count) {
                return folders;
            }
            Thread.sleep(25);
        }
        assertEquals(count, folders.size());
        return folders;
    }
}
