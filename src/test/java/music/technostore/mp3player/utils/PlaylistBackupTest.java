package music.technostore.mp3player.utils;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import music.technostore.mp3player.model.Playlist;
import music.technostore.mp3player.model.Song;
import music.technostore.mp3player.provider.LibraryStore;
import music.technostore.mp3player.provider.PlaylistProvider;
import music.technostore.mp3player.stubs.AudioFiles;
import music.technostore.mp3player.stubs.MediaStoreStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlaylistBackupTest {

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
    public void backupAndRestoreRoundTrip() throws Exception {
        File one = AudioFiles.write(new File(folder.getRoot(), "one.wav"), 2, "One", "Ann", "First", null, 1);
        File two = AudioFiles.write(new File(folder.getRoot(), "two.wav"), 2, "Two", "Ann", "First", null, 2);
        MediaStoreSync.refreshLibrary(app);

        long id = PlaylistProvider.createPlaylist("Road", 0);
        assertEquals(2, PlaylistProvider.addSongs(id, paths(two, one)));
        // An entry already in the list is not added twice.
        assertEquals(0, PlaylistProvider.addSongs(id, paths(one)));
        List<Playlist> playlists = PlaylistProvider.getPlaylists().f();
        assertEquals(1, playlists.size());
        assertEquals(2, playlists.get(0).songCount);
        assertEquals(1, (int) PlaylistBackup.createBackup(app, playlists).source.blockingGet());

        PlaylistProvider.deletePlaylist(playlists.get(0));
        assertEquals(-1, PlaylistProvider.findPlaylistId("Road"));

        assertEquals(1, (int) PlaylistBackup.restoreBackup(app, false).source.blockingGet());
        long restored = PlaylistProvider.findPlaylistId("Road");
        assertNotEquals(-1, restored);
        assertEquals(paths(two, one), pathsOf(songsOf(restored)));
    }

    @Test
    public void mediaStorePlaylistsAreImported() throws Exception {
        File one = AudioFiles.write(new File(folder.getRoot(), "one.wav"), 2, "One", "Ann", "First", null, 1);
        File two = AudioFiles.write(new File(folder.getRoot(), "two.wav"), 2, "Two", "Ann", "First", null, 2);
        MediaStoreSync.refreshLibrary(app);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, "Imported");
        Uri uri = app.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external",
                Long.parseLong(uri.getLastPathSegment()));
        addMember(members, two, 0);
        addMember(members, one, 1);

        PlaylistBackup.syncPlaylists(app, new a.b.b.CompositeDisposable());
        long id = -1;
        for (int i = 0; i < 200 && id == -1; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
            id = PlaylistProvider.findPlaylistId("Imported");
        }
        assertNotEquals(-1, id);
        List<Song> songs = Collections.emptyList();
        for (int i = 0; i < 200 && songs.size() < 2; i++) {
            Thread.sleep(25);
            songs = songsOf(id);
        }
        assertEquals(paths(two, one), pathsOf(songs));
    }

    private void addMember(Uri members, File file, int order) {
        Cursor cursor = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "_data = ?", new String[]{file.getAbsolutePath()}, null);
        assertTrue(cursor.moveToFirst());
        ContentValues member = new ContentValues();
        member.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, cursor.getLong(0));
        member.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, order);
        cursor.close();
        app.getContentResolver().insert(members, member);
    }

    private static List<Song> songsOf(long playlistId) {
        return PlaylistProvider.getSongs(new Playlist(playlistId, "", 0)).c(Collections.<Song>emptyList());
    }

    private static List<String> paths(File... files) {
        List<String> paths = new ArrayList<>();
        for (File file : files) {
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    private static List<String> pathsOf(List<Song> songs) {
        List<String> paths = new ArrayList<>();
        for (Song song : songs) {
            paths.add(song.path);
        }
        return paths;
    }
}
