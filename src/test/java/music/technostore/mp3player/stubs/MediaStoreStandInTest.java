package music.technostore.mp3player.stubs;

import android.app.Application;
import android.content.ContentResolver;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaStoreStandInTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ContentResolver resolver;

    @Before
    public void setUp() {
        MediaStoreStandIn.setMusicFolder(folder.getRoot());
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStoreStandIn.AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @After
    public void tearDown() {
        MediaStoreStandIn.setMusicFolder(null);
    }

    @Test
    public void indexesTheFolderFromTheFilesTags() throws Exception {
        File rock = AudioFiles.write(new File(folder.getRoot(), "a/one.wav"), 2, "One", "Band", "First", "Rock", 1);
        AudioFiles.write(new File(folder.getRoot(), "a/two.wav"), 3, "Two", "Band", "First", null, 2);
        AudioFiles.write(new File(folder.getRoot(), "b/untagged.wav"), 1, null, null, null, null, 0);

        Cursor songs = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "title", "artist", "album", "album_id", "_data", "duration", "track"},
                "is_music=1", null, "title");
        assertEquals(3, songs.getCount());
        songs.moveToFirst();
        assertEquals("One", songs.getString(1));
        assertEquals("Band", songs.getString(2));
        assertEquals("First", songs.getString(3));
        assertEquals(rock.getAbsolutePath(), songs.getString(5));
        assertEquals(2000, songs.getLong(6));
        assertEquals(1, songs.getInt(7));
        long rockId = songs.getLong(0);
        songs.moveToLast();
        // Without tags the title is the file name, the artist unknown and the album the folder.
        assertEquals("untagged", songs.getString(1));
        assertEquals("<unknown>", songs.getString(2));
        assertEquals("b", songs.getString(3));
        songs.close();

        Cursor albums = resolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "album", "artist", "artist_id", "album_art", "numsongs"},
                null, null, "album");
        assertEquals(2, albums.getCount());
        albums.moveToFirst();
        assertEquals("First", albums.getString(1));
        assertEquals("Band", albums.getString(2));
        assertEquals(2, albums.getInt(5));
        albums.moveToNext();
        assertEquals("b", albums.getString(1));
        albums.close();

        Cursor artists = resolver.query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "artist", "number_of_tracks"}, "artist = ?", new String[]{"Band"}, null);
        assertEquals(1, artists.getCount());
        artists.moveToFirst();
        assertEquals(2, artists.getInt(2));
        artists.close();

        Cursor genres = resolver.query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME}, null, null, null);
        assertEquals(1, genres.getCount());
        genres.moveToFirst();
        assertEquals("Rock", genres.getString(1));
        long genreId = genres.getLong(0);
        genres.close();

        Cursor members = resolver.query(MediaStore.Audio.Genres.Members.getContentUri("external", genreId),
                new String[]{MediaStore.Audio.Genres.Members._ID}, null, null, null);
        assertEquals(1, members.getCount());
        members.moveToFirst();
        assertEquals(rockId, members.getLong(0));
        members.close();

        Cursor genreOfSong = resolver.query(MediaStore.Audio.Genres.getContentUriForAudioId("external", (int) rockId),
                new String[]{"name"}, null, null, null);
        assertTrue(genreOfSong.moveToFirst());
        assertEquals("Rock", genreOfSong.getString(0));
        genreOfSong.close();

        Cursor internal = resolver.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                new String[]{"_id"}, null, null, null);
        assertEquals(0, internal.getCount());
        internal.close();

        Cursor file = resolver.query(MediaStore.Files.getContentUri("external"),
                new String[]{"_id", "title"}, "_data = ?", new String[]{rock.getAbsolutePath()}, null);
        assertTrue(file.moveToFirst());
        assertEquals(rockId, file.getLong(0));
        file.close();
    }

    @Test
    public void followsFilesAddedChangedAndRemoved() throws Exception {
        File one = AudioFiles.write(new File(folder.getRoot(), "one.wav"), 1, "One", "A", "X", null, 0);
        assertEquals(listOf("One"), titles());
        long id = idOf(one);

        File two = AudioFiles.write(new File(folder.getRoot(), "two.wav"), 1, "Two", "B", "Y", null, 0);
        assertEquals(listOf("One", "Two"), titles());

        AudioFiles.write(one, 1, "One again", "A", "X", null, 0);
        one.setLastModified(one.lastModified() + 2000);
        assertEquals(listOf("One again", "Two"), titles());
        assertEquals(id, idOf(one));

        assertTrue(two.delete());
        assertEquals(listOf("One again"), titles());
        Cursor albums = resolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{"album"}, null, null, null);
        assertEquals(1, albums.getCount());
        albums.close();
    }

    @Test
    public void storesPlaylistsAndTheirMembers() throws Exception {
        File one = AudioFiles.write(new File(folder.getRoot(), "one.wav"), 1, "One", "A", "X", null, 0);
        File two = AudioFiles.write(new File(folder.getRoot(), "two.wav"), 1, "Two", "A", "X", null, 0);

        ContentValues playlist = new ContentValues();
        playlist.put(MediaStore.Audio.Playlists.NAME, "Mix");
        Uri playlistUri = resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, playlist);
        assertNotNull(playlistUri);
        long playlistId = Long.parseLong(playlistUri.getLastPathSegment());
        Uri membersUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        insertMember(membersUri, idOf(two), 0);
        insertMember(membersUri, idOf(one), 1);

        Cursor playlists = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME},
                MediaStore.Audio.Playlists.DATE_ADDED + " > ?", new String[]{"0"},
                MediaStore.Audio.Playlists.NAME);
        assertEquals(1, playlists.getCount());
        playlists.moveToFirst();
        assertEquals("Mix", playlists.getString(1));
        playlists.close();

        Cursor members = resolver.query(membersUri, new String[]{
                MediaStore.Audio.Playlists.Members.DATA, MediaStore.Audio.Playlists.Members.PLAY_ORDER},
                null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER);
        assertEquals(2, members.getCount());
        members.moveToFirst();
        assertEquals(two.getAbsolutePath(), members.getString(0));
        members.close();

        assertEquals(1, resolver.delete(membersUri, MediaStore.Audio.Playlists.Members.AUDIO_ID + " = ?",
                new String[]{String.valueOf(idOf(two))}));
        assertEquals(1, count(membersUri));

        assertEquals(1, resolver.delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Playlists._ID + " = ?", new String[]{String.valueOf(playlistId)}));
        assertEquals(0, count(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI));
        assertEquals(0, count(membersUri));
    }

    private void insertMember(Uri membersUri, long audioId, int order) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, audioId);
        values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, order);
        assertNotNull(resolver.insert(membersUri, values));
    }

    private int count(Uri uri) {
        Cursor cursor = resolver.query(uri, new String[]{"_id"}, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private long idOf(File file) {
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"},
                MediaStore.Audio.Media.DATA + " = ?", new String[]{file.getAbsolutePath()}, null);
        assertFalse(cursor == null);
        assertTrue(cursor.moveToFirst());
        long id = cursor.getLong(0);
        cursor.close();
        return id;
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"title"}, null, null, "title");
        while (cursor.moveToNext()) {
            titles.add(cursor.getString(0));
        }
        cursor.close();
        return titles;
    }

    private static List<String> listOf(String... titles) {
        List<String> list = new ArrayList<>();
        for (String title : titles) {
            list.add(title);
        }
        return list;
    }
}
