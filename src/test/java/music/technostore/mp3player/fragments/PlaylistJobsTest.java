package music.technostore.mp3player.fragments;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import music.technostore.mp3player.JobsDEG;
import music.technostore.mp3player.activities.MainActivity;
import music.technostore.mp3player.activities.SetNewPlaylistActivity;
import music.technostore.mp3player.dataloaders.SongRepository;
import music.technostore.mp3player.model.Playlist;
import music.technostore.mp3player.model.Song;
import music.technostore.mp3player.provider.PlaylistProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs D1-D4 and D11: the playlists tab, create, detail, the row menu and manage. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class PlaylistJobsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private MainActivity openPlaylistsTab() throws Exception {
        MainActivity activity = JobsDEG.start(JobsDEG.music(temp.newFolder("music")));
        JobsDEG.selectTab(activity, "Playlists");
        JobsDEG.waitFor("the playlists", () -> JobsDEG.screen(activity).contains("Top tracks"));
        return activity;
    }

    private static View decor(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** D1: the tab lists favourites first, then the three automatic lists, then the user's. */
    @Test
    public void playlistsTabListsFavouritesAutomaticAndUserLists() throws Exception {
        PlaylistProvider.createPlaylist("Tab list", 0);
        MainActivity activity = JobsDEG.start(JobsDEG.music(temp.newFolder("music")));
        JobsDEG.selectTab(activity, "Playlists");
        JobsDEG.waitFor("the playlists", () -> JobsDEG.screen(activity).contains("Tab list"));

        List<String> screen = JobsDEG.screen(activity);
        int favourite = screen.indexOf("My favourite");
        int lastAdded = screen.indexOf("Last added");
        int top = screen.indexOf("Top tracks");
        int mine = screen.indexOf("Tab list");
        assertTrue(screen.toString(), favourite >= 0 && favourite < lastAdded && lastAdded < top && top < mine);
        // Last added holds the three new songs; the header counts every row.
        assertEquals("3 songs", screen.get(lastAdded + 1));
        assertEquals(String.valueOf(PlaylistProvider.getPlaylists().f().size() + 3), screen.get(screen.lastIndexOf("Playlists") + 1));
    }

    /** D2 and D3: name a new list, pick its songs, and its detail screen opens with them. */
    @Test
    public void createPlaylistPicksSongsAndOpensIt() throws Exception {
        MainActivity activity = openPlaylistsTab();

        JobsDEG.click(decor(activity), "iv_add_play_list");
        JobsDEG.type(JobsDEG.dialog(), "Road Trip");
        JobsDEG.clickText(JobsDEG.dialog(), "Create");
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        JobsDEG.waitFor("the song picker", () -> (started[0] = JobsDEG.startedForResult(activity, SetNewPlaylistActivity.class)) != null);
        ShadowActivity.IntentForResult request = started[0];
        assertEquals(SetNewPlaylistActivity.REQUEST_CODE, request.requestCode);
        Activity picker = JobsDEG.next(activity, request.intent);
        assertTrue(picker instanceof SetNewPlaylistActivity);
        JobsDEG.waitFor("the songs to pick", () -> JobsDEG.screen(picker).contains("Third Song"));

        JobsDEG.clickText(decor(picker), "Select all");
        JobsDEG.click(decor(picker), "add_songs_button");
        JobsDEG.waitFor("the picker to finish", picker::isFinishing);
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        JobsDEG.waitFor("the new list's screen", () -> activity.getSupportFragmentManager()
                .findFragmentById(JobsDEG.id(activity, "fragment_container")) instanceof PlaylistDetailFragment
                && JobsDEG.screen(activity).contains("Second Song"));
        long id = PlaylistProvider.findPlaylistId("Road Trip");
        assertEquals(3, PlaylistProvider.getSongs(new Playlist(id, "Road Trip", 0)).f().size());
    }

    /** D3: the detail screen follows a removed and an added song; its shuffle leaves the removed one out. */
    @Test
    public void detailScreenFollowsRemovedAndAddedSongs() throws Exception {
        File music = JobsDEG.music(temp.newFolder("music"));
        PlaylistProvider.addSongs(PlaylistProvider.createPlaylist("Edit me", 0), Arrays.asList(
                new File(music, "first.wav").getAbsolutePath(), new File(music, "second.wav").getAbsolutePath()));
        MainActivity activity = JobsDEG.start(music);
        JobsDEG.selectTab(activity, "Playlists");
        JobsDEG.waitFor("the playlists", () -> JobsDEG.screen(activity).contains("Edit me"));
        JobsDEG.clickText(decor(activity), "Edit me");
        JobsDEG.waitFor("its songs", () -> JobsDEG.row(decor(activity), "Second Song") != null);

        JobsDEG.rowMenu(activity, "First Song");
        JobsDEG.clickText(JobsDEG.dialog(), "Remove from playlist");
        JobsDEG.waitFor("the removed row to go", () -> JobsDEG.row(decor(activity), "First Song") == null);
        JobsDEG.clickText(decor(activity), "Shuffle all");
        JobsDEG.waitFor("the shuffle to play", () -> JobsDEG.service.get().isPlaying());
        long first = SongRepository.getSongByPath(activity, new File(music, "first.wav").getAbsolutePath()).id;
        for (long queued : JobsDEG.service.get().getQueueIds()) {
            assertNotEquals(first, queued);
        }

        JobsDEG.click(decor(activity), "iv_add_songs");
        ShadowActivity.IntentForResult request = JobsDEG.startedForResult(activity, SetNewPlaylistActivity.class);
        Activity picker = JobsDEG.next(activity, request.intent);
        JobsDEG.waitFor("the songs to pick", () -> JobsDEG.screen(picker).contains("Third Song"));
        JobsDEG.clickText(decor(picker), "Third Song");
        JobsDEG.click(decor(picker), "add_songs_button");
        JobsDEG.waitFor("the picker to finish", picker::isFinishing);
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        JobsDEG.waitFor("the added row", () -> JobsDEG.row(decor(activity), "Third Song") != null);
    }

    /** D1: the tab's counts follow a play, a favourite toggle and a delete on a detail screen. */
    @Test
    public void playlistsTabFollowsPlaysFavouritesAndDeletes() throws Exception {
        PlaylistProvider.createPlaylist("Gone soon", 0);
        File music = JobsDEG.music(temp.newFolder("music"));
        MainActivity activity = JobsDEG.start(music);
        JobsDEG.selectTab(activity, "Playlists");
        JobsDEG.waitFor("the playlists", () -> JobsDEG.screen(activity).contains("Gone soon"));
        assertEquals("0 songs", count(activity, "Recently played"));

        JobsDEG.clickText(decor(activity), "Last added");
        JobsDEG.waitFor("its songs", () -> JobsDEG.row(decor(activity), "Third Song") != null);
        JobsDEG.clickText(JobsDEG.row(decor(activity), "Third Song"), "Third Song");
        String third = new File(music, "third.wav").getAbsolutePath();
        long id = SongRepository.getSongByPath(activity, third).id;
        JobsDEG.waitFor("the song to play", () -> JobsDEG.service.get().getCurrentTrackId() == id);
        activity.onBackPressed();
        JobsDEG.waitFor("the played count", () -> "1 song".equals(count(activity, "Recently played")));

        // the widget's heart on the playing song
        activity.sendBroadcast(new Intent("music.technostore.mp3player.action.toggle_favourite")
                .setPackage(activity.getPackageName()).putExtra("path", third));
        JobsDEG.waitFor("the favourite's count", () -> "1 song".equals(count(activity, "My favourite")));

        JobsDEG.clickText(decor(activity), "Gone soon");
        JobsDEG.waitFor("its screen", () -> activity.getSupportFragmentManager()
                .findFragmentById(JobsDEG.id(activity, "fragment_container")) instanceof PlaylistDetailFragment);
        shadowOf(activity).clickMenuItem(JobsDEG.id(activity, "action_delete_playlist"));
        JobsDEG.clickText(JobsDEG.dialog(), "Delete");
        JobsDEG.waitFor("the list to go", () -> JobsDEG.screen(activity).contains("Top tracks")
                && !JobsDEG.screen(activity).contains("Gone soon"));
    }

    /** The count shown under a list's name on the tab. */
    static String count(Activity activity, String name) {
        List<String> screen = JobsDEG.screen(activity);
        return screen.get(screen.indexOf(name) + 1);
    }

    /** D2's checks: an empty name can't be confirmed; a name that exists (any case) is refused. */
    @Test
    public void createPlaylistRefusesEmptyAndDuplicateNames() throws Exception {
        MainActivity activity = openPlaylistsTab();
        PlaylistProvider.createPlaylist("Dup list", 0);

        JobsDEG.click(decor(activity), "iv_add_play_list");
        View create = JobsDEG.withText(JobsDEG.dialog(), "Create");
        assertFalse("Create is off while the name is empty", create.isEnabled());
        // The dialog reads the names when it opens: wait until they are in.
        JobsDEG.type(JobsDEG.dialog(), "dUP LIST");
        JobsDEG.clickText(JobsDEG.dialog(), "Create");
        JobsDEG.waitFor("the duplicate warning", () -> JobsDEG.screen(activity).contains("Playlist \"dUP LIST\" already exists"));
        assertEquals(null, JobsDEG.startedForResult(activity, SetNewPlaylistActivity.class));
        assertEquals(-1, PlaylistProvider.findPlaylistId("dUP LIST"));
    }

    /** D4: rename then delete a user list through its row menu. */
    @Test
    public void rowMenuRenamesAndDeletesAUserList() throws Exception {
        PlaylistProvider.createPlaylist("Menu A", 0);
        PlaylistProvider.createPlaylist("Menu B", 0);
        MainActivity activity = JobsDEG.start(JobsDEG.music(temp.newFolder("music")));
        JobsDEG.selectTab(activity, "Playlists");
        JobsDEG.waitFor("the playlists", () -> JobsDEG.screen(activity).contains("Menu B"));

        rowMenu(activity, "Menu A");
        JobsDEG.clickText(JobsDEG.dialog(), "Rename");
        // Harmless mistakes: an empty name and the name of another list change nothing.
        JobsDEG.type(JobsDEG.dialog(), "  ");
        JobsDEG.positive();
        rowMenu(activity, "Menu A");
        JobsDEG.clickText(JobsDEG.dialog(), "Rename");
        JobsDEG.type(JobsDEG.dialog(), "Menu B");
        JobsDEG.positive();
        JobsDEG.waitFor("the duplicate warning", () -> JobsDEG.screen(activity).contains("Playlist \"Menu B\" already exists"));
        assertTrue(PlaylistProvider.findPlaylistId("Menu A") != -1);

        rowMenu(activity, "Menu A");
        JobsDEG.clickText(JobsDEG.dialog(), "Rename");
        JobsDEG.type(JobsDEG.dialog(), "Menu C");
        JobsDEG.positive();
        JobsDEG.waitFor("the new name", () -> JobsDEG.screen(activity).contains("Menu C"));
        assertFalse(JobsDEG.screen(activity).contains("Menu A"));

        rowMenu(activity, "Menu C");
        JobsDEG.clickText(JobsDEG.dialog(), "Delete");
        JobsDEG.positive();
        JobsDEG.waitFor("the list to go", () -> !JobsDEG.screen(activity).contains("Menu C"));
        assertEquals(-1, PlaylistProvider.findPlaylistId("Menu C"));
        assertTrue(JobsDEG.screen(activity).contains("Menu B"));
    }

    /** D11: the manage screen deletes the ticked lists after a confirmation. */
    @Test
    public void manageDeletesTheTickedLists() throws Exception {
        PlaylistProvider.createPlaylist("Drop me", 0);
        PlaylistProvider.createPlaylist("Keep me", 0);
        MainActivity activity = JobsDEG.start(JobsDEG.music(temp.newFolder("music")));
        JobsDEG.selectTab(activity, "Playlists");
        JobsDEG.waitFor("the playlists", () -> JobsDEG.screen(activity).contains("Keep me"));

        JobsDEG.click(decor(activity), "playlist_more");
        org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(JobsDEG.id(activity, "manage_playlist")));
        Activity manage = JobsDEG.next(activity);
        JobsDEG.waitFor("the lists to manage", () -> JobsDEG.screen(manage).contains("Keep me"));
        assertFalse(JobsDEG.byId(decor(manage), JobsDEG.id(manage, "delete_playlists_button")).isEnabled());

        JobsDEG.clickText(decor(manage), "Drop me");
        JobsDEG.click(decor(manage), "delete_playlists_button");
        JobsDEG.positive();
        JobsDEG.waitFor("Drop me to go", () -> PlaylistProvider.findPlaylistId("Drop me") == -1);
        assertTrue(PlaylistProvider.findPlaylistId("Keep me") != -1);
    }

    static void rowMenu(Activity activity, String name) {
        JobsDEG.rowMenu(activity, name);
    }
}
