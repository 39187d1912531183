package music.technostore.mp3player.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import music.technostore.mp3player.JobsDEG;
import music.technostore.mp3player.activities.MainActivity;
import music.technostore.mp3player.activities.SetNewPlaylistActivity;
import music.technostore.mp3player.model.Playlist;
import music.technostore.mp3player.model.Song;
import music.technostore.mp3player.provider.PlaylistProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
        MainActivity activity = JobsDEG.start(JobsDEG.music(temp.newFolder("music")));
        PlaylistProvider.createPlaylist("Road", 0);
        JobsDEG.selectTab(activity, "Playlists");
        JobsDEG.waitFor("the playlists", () -> JobsDEG.screen(activity).contains("Road"));

        List<String> screen = JobsDEG.screen(activity);
        int favourite = screen.indexOf("My favourite");
        int lastAdded = screen.indexOf("Last added");
        int top = screen.indexOf("Top tracks");
        int road = screen.indexOf("Road");
        assertTrue(screen.toString(), favourite >= 0 && favourite < lastAdded && lastAdded < top && top < road);
        // Last added holds the three new songs; the header counts every row.
        assertEquals("3 songs", screen.get(lastAdded + 1));
        assertTrue(screen.toString(), screen.contains("5"));
    }

    /** D2 and D3: name a new list, pick its songs, and its detail screen opens with them. */
    @Test
    public void createPlaylistPicksSongsAndOpensIt() throws Exception {
        MainActivity activity = openPlaylistsTab();

        JobsDEG.click(decor(activity), "iv_add_play_list");
        JobsDEG.type(JobsDEG.dialog(), "Road Trip");
        JobsDEG.clickText(JobsDEG.dialog(), "Create");
        JobsDEG.waitFor("the song picker", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(activity).peekNextStartedActivityForResult();
        assertEquals(SetNewPlaylistActivity.REQUEST_CODE, request.requestCode);
        Activity picker = JobsDEG.next(activity);
        assertTrue(picker instanceof SetNewPlaylistActivity);
        JobsDEG.waitFor("the songs to pick", () -> JobsDEG.screen(picker).contains("Third Song"));

        JobsDEG.clickText(decor(picker), "Select all");
        JobsDEG.click(decor(picker), "add_songs_button");
        JobsDEG.waitFor("the picker to finish", picker::isFinishing);
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        JobsDEG.waitFor("the new list's screen", () -> JobsDEG.screen(activity).contains("Road Trip")
                && JobsDEG.screen(activity).contains("Second Song"));
        long id = PlaylistProvider.findPlaylistId("Road Trip");
        assertEquals(3, PlaylistProvider.getSongs(new Playlist(id, "Road Trip", 0)).f().size());
    }

    /** D2's checks: an empty name can't be confirmed; a name that exists (any case) is refused. */
    @Test
    public void createPlaylistRefusesEmptyAndDuplicateNames() throws Exception {
        MainActivity activity = openPlaylistsTab();
        PlaylistProvider.createPlaylist("Road", 0);

        JobsDEG.click(decor(activity), "iv_add_play_list");
        View create = JobsDEG.withText(JobsDEG.dialog(), "Create");
        assertFalse("Create is off while the name is empty", create.isEnabled());
        // The dialog reads the names when it opens: wait until they are in.
        JobsDEG.type(JobsDEG.dialog(), "rOAD");
        JobsDEG.clickText(JobsDEG.dialog(), "Create");
        JobsDEG.waitFor("the duplicate warning", () -> JobsDEG.screen(activity).contains("Playlist \"rOAD\" already exists"));
        assertEquals(null, shadowOf(activity).peekNextStartedActivityForResult());
        assertEquals(-1, PlaylistProvider.findPlaylistId("rOAD"));
    }

    /** D4: rename then delete a user list through its row menu. */
    @Test
    public void rowMenuRenamesAndDeletesAUserList() throws Exception {
        MainActivity activity = JobsDEG.start(JobsDEG.music(temp.newFolder("music")));
        PlaylistProvider.createPlaylist("Road", 0);
        PlaylistProvider.createPlaylist("Work", 0);
        JobsDEG.selectTab(activity, "Playlists");
        JobsDEG.waitFor("the playlists", () -> JobsDEG.screen(activity).contains("Work"));

        rowMenu(activity, "Road");
        JobsDEG.clickText(JobsDEG.dialog(), "Rename");
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        // Harmless mistakes: an empty name and the name of another list change nothing.
        JobsDEG.type(JobsDEG.dialog(), "  ");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JobsDEG.idle();
        rowMenu(activity, "Road");
        JobsDEG.clickText(JobsDEG.dialog(), "Rename");
        JobsDEG.type(JobsDEG.dialog(), "Work");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JobsDEG.waitFor("the duplicate warning", () -> JobsDEG.screen(activity).contains("Playlist \"Work\" already exists"));
        assertTrue(PlaylistProvider.findPlaylistId("Road") != -1);

        rowMenu(activity, "Road");
        JobsDEG.clickText(JobsDEG.dialog(), "Rename");
        JobsDEG.type(JobsDEG.dialog(), "Drive");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JobsDEG.waitFor("the new name", () -> JobsDEG.screen(activity).contains("Drive"));
        assertFalse(JobsDEG.screen(activity).contains("Road"));

        rowMenu(activity, "Drive");
        JobsDEG.clickText(JobsDEG.dialog(), "Delete");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JobsDEG.waitFor("the list to go", () -> !JobsDEG.screen(activity).contains("Drive"));
        assertEquals(-1, PlaylistProvider.findPlaylistId("Drive"));
        assertTrue(JobsDEG.screen(activity).contains("Work"));
    }

    /** D11: the manage screen deletes the ticked lists after a confirmation. */
    @Test
    public void manageDeletesTheTickedLists() throws Exception {
        MainActivity activity = JobsDEG.start(JobsDEG.music(temp.newFolder("music")));
        PlaylistProvider.createPlaylist("Road", 0);
        PlaylistProvider.createPlaylist("Work", 0);
        JobsDEG.selectTab(activity, "Playlists");
        JobsDEG.waitFor("the playlists", () -> JobsDEG.screen(activity).contains("Work"));

        JobsDEG.click(decor(activity), "playlist_more");
        org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(JobsDEG.id(activity, "manage_playlist")));
        Activity manage = JobsDEG.next(activity);
        JobsDEG.waitFor("the lists to manage", () -> JobsDEG.screen(manage).contains("Work"));
        assertFalse(JobsDEG.byId(decor(manage), JobsDEG.id(manage, "delete_playlists_button")).isEnabled());

        JobsDEG.clickText(decor(manage), "Road");
        JobsDEG.click(decor(manage), "delete_playlists_button");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JobsDEG.waitFor("Road to go", () -> PlaylistProvider.findPlaylistId("Road") == -1);
        assertTrue(PlaylistProvider.findPlaylistId("Work") != -1);
    }

    /** Opens the row menu of the playlist shown with that name. */
    static void rowMenu(Activity activity, String name) {
        View view = JobsDEG.withText(decor(activity), name);
        if (view == null) {
            throw new AssertionError("no row " + name + " in " + JobsDEG.screen(activity));
        }
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        JobsDEG.click(view, "popup_menu");
    }
}
