/*
 * Writes small tagged audio files into a temporary folder and checks three things:
 * MediaStoreSync.refreshLibrary adds songs together with their albums, artists and genres; a
 * second refresh adds only the new file's rows; and removeMissingSongs drops songs whose files
 * were deleted from both the library and a playlist. Songs are read through MusicDatabase. The
 * album, artist and genre tables are read with raw SQL, and the results are sorted so the
 * comparisons do not depend on row order.
 */
package music.technostore.mp3player.utils;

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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import music.technostore.mp3player.data.DataManager;
import music.technostore.mp3player.model.Playlist;
import music.technostore.mp3player.model.Song;
import music.technostore.mp3player.provider.LibraryStore;
import music.technostore.mp3player.provider.MusicDatabase;
import music.technostore.mp3player.provider.PlaylistProvider;
import music.technostore.mp3player.stubs.AudioFiles;
import music.technostore.mp3player.stubs.MediaStoreStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaStoreSyncTest {

    /**
     * The folder is made before each test and deleted after it, so every test starts from an empty
     * library root.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() {
        // The Application the sync calls take is opened on this test's temporary folder.
        app = LibraryStore.open(folder.getRoot());
    }

    @After
    public void tearDown() {
        // Sets MediaStoreStandIn's music folder back to null after each test, so no later test
        // sees this test's folder.
        MediaStoreStandIn.setMusicFolder(null);
    }

    @Test
    public void syncAddsAndRemovesSongsAlbumsArtistsAndGenres() throws Exception {
        // Two of the files share artist Ann and album First, and "two" has no genre, so three
        // songs give two albums, two artists and two genres.
        File one = AudioFiles.write(new File(folder.getRoot(), "a/one.wav"), 2, "One", "Ann", "First", "Rock", 1);
        File two = AudioFiles.write(new File(folder.getRoot(), "a/two.wav"), 2, "Two", "Ann", "First", null, 2);
        File three = AudioFiles.write(new File(folder.getRoot(), "b/three.wav"), 2, "Three", "Bob", "Second", "Jazz", 1);

        MediaStoreSync.refreshLibrary(app);
        MusicDatabase db = MusicDatabase.getInstance();
        // The result of getSongs is read with c, which is given an empty list.
        List<Song> songs = db.getSongs().c(Collections.<Song>emptyList());
        assertEquals(3, songs.size());
        // The 2 passed to AudioFiles.write comes back as a duration of 2000.
        assertEquals(2000, songs.get(0).duration);
        assertEquals(sorted("First", "Second"), column("SELECT album FROM albums"));
        assertEquals(sorted("Ann", "Bob"), column("SELECT artist FROM artists"));
        assertEquals(sorted("Jazz", "Rock"), column("SELECT name FROM audio_genres"));
        // The genre's name is looked up to get the id that getSongsByGenre filters on; only "one"
        // is tagged Rock.
        List<Song> rock = db.getSongsByGenre(app, db.getGenreId("Rock"));
        assertEquals(1, rock.size());
        assertEquals(one.getAbsolutePath(), rock.get(0).path);

        // A later run adds only what is new, with its album, artist and genre.
        File four = AudioFiles.write(new File(folder.getRoot(), "c/four.wav"), 2, "Four", "Cid", "Third", "Pop", 1);
        MediaStoreSync.refreshLibrary(app);
        assertEquals(4, db.getSongPaths().size());
        assertEquals(sorted("First", "Second", "Third"), column("SELECT album FROM albums"));
        assertEquals(sorted("Ann", "Bob", "Cid"), column("SELECT artist FROM artists"));
        assertEquals(sorted("Jazz", "Pop", "Rock"), column("SELECT name FROM audio_genres"));
        List<Song> pop = db.getSongsByGenre(app, db.getGenreId("Pop"));
        assertEquals(1, pop.size());
        assertEquals(four.getAbsolutePath(), pop.get(0).path);
        // The earlier Rock song is still the only one in that genre, so the second run did not add
        // a second link for it.
        assertEquals(1, db.getSongsByGenre(app, db.getGenreId("Rock")).size());

        // Songs whose files are gone leave the library and every playlist.
        long playlistId = PlaylistProvider.createPlaylist("Mix", 0);
        PlaylistProvider.addSongs(playlistId, paths(one, two, three));
        assertTrue(two.delete());
        assertTrue(three.delete());
        MediaStoreSync.removeMissingSongs(app);
        assertEquals(sorted(one.getAbsolutePath(), four.getAbsolutePath()), sortedList(db.getSongPaths()));
        List<Song> left = PlaylistProvider.getSongs(new Playlist(playlistId, "Mix", 0))
                .c(Collections.<Song>emptyList());
        assertEquals(1, left.size());
        assertEquals(one.getAbsolutePath(), left.get(0).path);
        // getSongId gives -1 for a path that is no longer in the library and some other value for
        // a path that still is.
        assertNotEquals(-1, db.getSongId(one.getAbsolutePath()));
        assertEquals(-1, db.getSongId(two.getAbsolutePath()));
    }

    private static List<String> paths(File... files) {
        List<String> paths = new ArrayList<>();
        for (File file : files) {
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    private static List<String> column(String sql) {
        List<String> values = new ArrayList<>();
        // The query goes through the database's a method with an empty argument array; the first
        // column of each row is read as a string, and the cursor is closed before the values are
        // sorted.
        android.database.Cursor cursor = DataManager.getInstance().getDatabase().a(sql, new String[0]);
        while (cursor.moveToNext()) {
            values.add(cursor.getString(0));
        }
        cursor.close();
        return sortedList(values);
    }

    private static List<String> sortedList(List<String> values) {
        // Sorts a copy, so the caller's list is left as it was and the comparisons do not depend
        // on the order in which rows or paths come back.
        List<String> list = new ArrayList<>(values);
        Collections.sort(list);
        return list;
    }

    private static List<String> sorted(String... values) {
        List<String> list = new ArrayList<>();
        Collections.addAll(list, values);
        return sortedList(list);
    }
}
