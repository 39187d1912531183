/*
 * Drives the app's playlist screens end to end under Robolectric. Each test seeds user lists
 * through PlaylistProvider, starts MainActivity with Jobs over a temporary folder of songs, moves
 * to the Playlists tab, and polls the screen text until the expected rows appear. Clicks, typing
 * and dialog buttons all go through Jobs, searching either the activity's decor view or the view
 * from Jobs.dialog(). When the app starts the song picker for a result, the test opens the picker
 * from the recorded intent and hands the picker's result back to MainActivity itself. Outcomes are
 * checked both on screen and in PlaylistProvider or the playback service.
 */
package music.technostore.mp3player.fragments;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import music.technostore.mp3player.Jobs;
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

/** The playlists tab, create, detail, the row menu and manage. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class PlaylistJobsTest {

    /**
     * Gives each test a new folder, deleted afterwards, to hold the songs that Jobs writes.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** The lists each test makes before its start go to this test's database. */
    @Before
    public void freshProcess() throws Exception {
        Jobs.freshProcess();
    }

    /**
     * Waits on "Top tracks" because it is an automatic list and shows up whatever user lists
     * exist. Its presence marks the tab's rows as loaded.
     */
    private MainActivity openPlaylistsTab() throws Exception {
        MainActivity activity = Jobs.start(Jobs.threeSongs(temp.newFolder("music")));
        Jobs.selectTab(activity, "Playlists");
        Jobs.waitFor("the playlists", () -> Jobs.screen(activity).contains("Top tracks"));
        return activity;
    }

    /**
     * The window's root view is the search root for every click and text lookup on an activity.
     */
    private static View decor(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The tab lists favourites first, then the three automatic lists, then the user's. */
    @Test
    public void playlistsTabListsFavouritesAutomaticAndUserLists() throws Exception {
        // The list is created before the start so that it is already stored when the tab first
        // loads. The wait below is on this list rather than an automatic one, so the user lists
        // are known to be in.
        PlaylistProvider.createPlaylist("Tab list", 0);
        MainActivity activity = Jobs.start(Jobs.threeSongs(temp.newFolder("music")));
        Jobs.selectTab(activity, "Playlists");
        Jobs.waitFor("the playlists", () -> Jobs.screen(activity).contains("Tab list"));

        List<String> screen = Jobs.screen(activity);
        int favourite = screen.indexOf("My favourite");
        int lastAdded = screen.indexOf("Last added");
        int top = screen.indexOf("Top tracks");
        int mine = screen.indexOf("Tab list");
        // indexOf gives -1 for a missing name, so this chain also proves that all four names are
        // shown. For example, if "Top tracks" were missing, lastAdded < -1 would fail. The screen
        // text is the failure message.
        assertTrue(screen.toString(), favourite >= 0 && favourite < lastAdded && lastAdded < top && top < mine);
        // Last added holds the three new songs; the header counts every row.
        assertEquals("3 songs", screen.get(lastAdded + 1));
        // "Playlists" can appear more than once, for example as the tab label, so the count is
        // read just after its last occurrence. It must equal the provider's size plus 3; a size of
        // 2 expects "5".
        assertEquals(String.valueOf(PlaylistProvider.getPlaylists().f().size() + 3), screen.get(screen.lastIndexOf("Playlists") + 1));
    }

    /** Name a new list, pick its songs, and its detail screen opens with them. */
    @Test
    public void createPlaylistPicksSongsAndOpensIt() throws Exception {
        MainActivity activity = openPlaylistsTab();

        // Typing a name and pressing Create should make MainActivity start SetNewPlaylistActivity
        // for a result.
        Jobs.click(decor(activity), "iv_add_play_list");
        Jobs.type(Jobs.dialog(), "Road Trip");
        Jobs.clickText(Jobs.dialog(), "Create");
        // A one-element array lets the polling lambda store the captured request, because a lambda
        // can only write through an effectively final reference.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        Jobs.waitFor("the song picker", () -> (started[0] = Jobs.startedForResult(activity, SetNewPlaylistActivity.class)) != null);
        ShadowActivity.IntentForResult request = started[0];
        // The request code must match, or MainActivity would not treat the returned result as a
        // picked song list.
        assertEquals(SetNewPlaylistActivity.REQUEST_CODE, request.requestCode);
        // Robolectric records the start without launching anything, so the picker is built from
        // the recorded intent.
        Activity picker = Jobs.open(request.intent);
        assertTrue(picker instanceof SetNewPlaylistActivity);
        Jobs.waitFor("the songs to pick", () -> Jobs.screen(picker).contains("Third Song"));

        // "Select all" ticks all three songs, which is why three songs are expected at the end.
        Jobs.clickText(decor(picker), "Select all");
        Jobs.click(decor(picker), "add_songs_button");
        Jobs.waitFor("the picker to finish", picker::isFinishing);
        // Robolectric does not route a finished activity's result by itself, so the picker's
        // result code and data are passed to MainActivity's result handling here.
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // Waits for both the detail fragment in the container and one of its song rows, so the
        // screen is known to be populated and not only swapped in.
        Jobs.waitFor("the new list's screen", () -> activity.getSupportFragmentManager()
                .findFragmentById(Jobs.id(activity, "fragment_container")) instanceof PlaylistDetailFragment
                && Jobs.screen(activity).contains("Second Song"));
        long id = PlaylistProvider.findPlaylistId("Road Trip");
        // All three picked songs must be stored under the new list's id.
        assertEquals(3, PlaylistProvider.getSongs(new Playlist(id, "Road Trip", 0)).f().size());
    }

    /** The detail screen follows a removed and an added song; its shuffle leaves the removed one out. */
    @Test
    public void detailScreenFollowsRemovedAndAddedSongs() throws Exception {
        File music = Jobs.threeSongs(temp.newFolder("music"));
        // Only first.wav and second.wav are added, leaving "Third Song" as something the picker
        // can add later.
        PlaylistProvider.addSongs(PlaylistProvider.createPlaylist("Edit me", 0), Arrays.asList(
                new File(music, "first.wav").getAbsolutePath(), new File(music, "second.wav").getAbsolutePath()));
        MainActivity activity = Jobs.start(music);
        Jobs.selectTab(activity, "Playlists");
        Jobs.waitFor("the playlists", () -> Jobs.screen(activity).contains("Edit me"));
        Jobs.clickText(decor(activity), "Edit me");
        // Waiting for the second row means both stored songs have been bound.
        Jobs.waitFor("its songs", () -> Jobs.row(decor(activity), "Second Song") != null);

        Jobs.rowMenu(activity, "First Song");
        Jobs.clickText(Jobs.dialog(), "Remove from playlist");
        Jobs.waitFor("the removed row to go", () -> Jobs.row(decor(activity), "First Song") == null);
        // Shuffle happens after the row has gone, so the queue is built from the list after the
        // removal.
        Jobs.clickText(decor(activity), "Shuffle all");
        Jobs.waitFor("the shuffle to play", () -> Jobs.service.get().isPlaying());
        // The queue holds song ids, so the removed song's id is looked up by its path and must not
        // appear among the queued ids.
        long first = SongRepository.getSongByPath(activity, new File(music, "first.wav").getAbsolutePath()).id;
        for (long queued : Jobs.service.get().getQueueIds()) {
            assertNotEquals(first, queued);
        }

        Jobs.click(decor(activity), "iv_add_songs");
        ShadowActivity.IntentForResult request = Jobs.startedForResult(activity, SetNewPlaylistActivity.class);
        Activity picker = Jobs.open(request.intent);
        Jobs.waitFor("the songs to pick", () -> Jobs.screen(picker).contains("Third Song"));
        // Clicking only this title ticks a single song, so exactly one row ("Third Song") should
        // be added.
        Jobs.clickText(decor(picker), "Third Song");
        Jobs.click(decor(picker), "add_songs_button");
        Jobs.waitFor("the picker to finish", picker::isFinishing);
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Jobs.waitFor("the added row", () -> Jobs.row(decor(activity), "Third Song") != null);
    }

    /** The tab's counts follow a play, a favourite toggle, clearing the favourites and a delete on a detail screen. */
    @Test
    public void playlistsTabFollowsPlaysFavouritesAndDeletes() throws Exception {
        PlaylistProvider.createPlaylist("Gone soon", 0);
        File music = Jobs.threeSongs(temp.newFolder("music"));
        MainActivity activity = Jobs.start(music);
        Jobs.selectTab(activity, "Playlists");
        Jobs.waitFor("the playlists", () -> Jobs.screen(activity).contains("Gone soon"));
        // on a busy machine another song may be on it already (an earlier test's late play can
        // reach this test's service); the test plays a different one
        String played = count(activity, "Recently played");

        Jobs.clickText(decor(activity), "Last added");
        Jobs.waitFor("its songs", () -> Jobs.row(decor(activity), "Second Song") != null);
        // Searching inside the row keeps the click on that row's title and not on some other view
        // with the same text.
        Jobs.clickText(Jobs.row(decor(activity), "Second Song"), "Second Song");
        String second = new File(music, "second.wav").getAbsolutePath();
        long id = SongRepository.getSongByPath(activity, second).id;
        // Polls the service until its current track id matches the id found for second.wav's path.
        Jobs.waitFor("the song to play", () -> Jobs.service.get().getCurrentTrackId() == id);
        // Going back returns to the tab, whose "Recently played" count must then change from the
        // value read earlier.
        activity.onBackPressed();
        Jobs.waitFor("the played count", () -> !played.equals(count(activity, "Recently played")));

        // the widget's heart on the playing song
        activity.sendBroadcast(new Intent("music.technostore.mp3player.action.toggle_favourite")
                .setPackage(activity.getPackageName()).putExtra("path", second));
        // The count must read exactly "1 song", in the singular.
        Jobs.waitFor("the favourite's count", () -> "1 song".equals(count(activity, "My favourite")));

        // Clear on the favourites screen: the screen pops at once, and the clear still runs after
        // it has gone (the io threads are held until then)
        Jobs.clickText(decor(activity), "My favourite");
        Jobs.waitFor("its screen", () -> activity.getSupportFragmentManager()
                .findFragmentById(Jobs.id(activity, "fragment_container")) instanceof PlaylistDetailFragment);
        // The first task on the single thread blocks on the latch, so any io work queued behind it
        // cannot run until countDown.
        CountDownLatch popped = new CountDownLatch(1);
        ExecutorService io = Executors.newSingleThreadExecutor();
        io.execute(() -> {
            try {
                popped.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag that await cleared, so the executor still sees the
                // interruption.
                Thread.currentThread().interrupt();
            }
        });
        // With this handler set, Schedulers.io() hands back a scheduler over the blocked executor,
        // so the clear started by the menu item queues up behind the latch.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.from(io));
        shadowOf(activity).clickMenuItem(Jobs.id(activity, "action_clear_auto_playlist"));
        // settle lets the screen pop while the clear is still held.
        Jobs.settle();
        // The default io scheduler is restored before the release, so work started from here on
        // does not queue on this executor.
        RxJavaPlugins.setIoSchedulerHandler(null);
        // Releasing the latch lets the queued clear run after its screen has gone, and the tab's
        // count must still drop to "0 songs".
        popped.countDown();
        Jobs.waitFor("the favourites to clear", () -> "0 songs".equals(count(activity, "My favourite")));
        // Lets the executor's thread end once its queue is empty.
        io.shutdown();

        Jobs.clickText(decor(activity), "Gone soon");
        Jobs.waitFor("its screen", () -> activity.getSupportFragmentManager()
                .findFragmentById(Jobs.id(activity, "fragment_container")) instanceof PlaylistDetailFragment);
        // Deletes through the detail screen's menu and then confirms in the dialog.
        shadowOf(activity).clickMenuItem(Jobs.id(activity, "action_delete_playlist"));
        Jobs.clickText(Jobs.dialog(), "Delete");
        // Waiting for "Top tracks" as well ensures the tab itself is back, not merely that the
        // name has left the screen.
        Jobs.waitFor("the list to go", () -> Jobs.screen(activity).contains("Top tracks")
                && !Jobs.screen(activity).contains("Gone soon"));
    }

    /** The count shown under a list's name on the tab. */
    static String count(Activity activity, String name) {
        // The count is the text entry right after the name. If the name is absent, indexOf gives
        // -1 and the first entry is returned, which inside a waitFor simply keeps the polling
        // going.
        List<String> screen = Jobs.screen(activity);
        return screen.get(screen.indexOf(name) + 1);
    }

    /** An empty name can't be confirmed; a name that exists (any case) is refused. */
    @Test
    public void createPlaylistRefusesEmptyAndDuplicateNames() throws Exception {
        MainActivity activity = openPlaylistsTab();
        // The list is created after the tab opens but before the dialog opens, so the dialog's
        // name check still sees it.
        PlaylistProvider.createPlaylist("Dup list", 0);

        Jobs.click(decor(activity), "iv_add_play_list");
        View create = Jobs.withText(Jobs.dialog(), "Create");
        // Nothing has been typed yet, so Create starts out disabled.
        assertFalse("Create is off while the name is empty", create.isEnabled());
        // The dialog reads the names when it opens: wait until they are in.
        Jobs.type(Jobs.dialog(), "dUP LIST");
        Jobs.clickText(Jobs.dialog(), "Create");
        Jobs.waitForMessage(activity, "Playlist \"dUP LIST\" already exists");
        // A refused name must not start the song picker.
        assertEquals(null, Jobs.startedForResult(activity, SetNewPlaylistActivity.class));
        // No list may be stored under the typed spelling.
        assertEquals(-1, PlaylistProvider.findPlaylistId("dUP LIST"));
    }

    /** Rename then delete a user list through its row menu. */
    @Test
    public void rowMenuRenamesAndDeletesAUserList() throws Exception {
        PlaylistProvider.createPlaylist("Menu A", 0);
        PlaylistProvider.createPlaylist("Menu B", 0);
        MainActivity activity = Jobs.start(Jobs.threeSongs(temp.newFolder("music")));
        Jobs.selectTab(activity, "Playlists");
        Jobs.waitFor("the playlists", () -> Jobs.screen(activity).contains("Menu B"));

        Jobs.rowMenu(activity, "Menu A");
        Jobs.clickText(Jobs.dialog(), "Rename");
        // Harmless mistakes: an empty name and the name of another list change nothing.
        Jobs.type(Jobs.dialog(), "  ");
        Jobs.positive();
        Jobs.rowMenu(activity, "Menu A");
        Jobs.clickText(Jobs.dialog(), "Rename");
        Jobs.type(Jobs.dialog(), "Menu B");
        Jobs.positive();
        Jobs.waitForMessage(activity, "Playlist \"Menu B\" already exists");
        // After both refusals, the list is still stored under its old name.
        assertTrue(PlaylistProvider.findPlaylistId("Menu A") != -1);

        Jobs.rowMenu(activity, "Menu A");
        Jobs.clickText(Jobs.dialog(), "Rename");
        Jobs.type(Jobs.dialog(), "Menu C");
        Jobs.positive();
        Jobs.waitFor("the new name", () -> Jobs.screen(activity).contains("Menu C"));
        // Renaming must replace the old row, not add a second one.
        assertFalse(Jobs.screen(activity).contains("Menu A"));

        Jobs.rowMenu(activity, "Menu C");
        Jobs.clickText(Jobs.dialog(), "Delete");
        // positive confirms the delete dialog that the Delete item opens.
        Jobs.positive();
        Jobs.waitFor("the list to go", () -> !Jobs.screen(activity).contains("Menu C"));
        assertEquals(-1, PlaylistProvider.findPlaylistId("Menu C"));
        // The other list must be untouched.
        assertTrue(Jobs.screen(activity).contains("Menu B"));
    }

    /** The manage screen deletes the ticked lists after a confirmation. */
    @Test
    public void manageDeletesTheTickedLists() throws Exception {
        PlaylistProvider.createPlaylist("Drop me", 0);
        PlaylistProvider.createPlaylist("Keep me", 0);
        MainActivity activity = Jobs.start(Jobs.threeSongs(temp.newFolder("music")));
        Jobs.selectTab(activity, "Playlists");
        Jobs.waitFor("the playlists", () -> Jobs.screen(activity).contains("Keep me"));

        // The overflow button opens a PopupMenu, and the item is fired by calling that popup's
        // listener directly with the manage item.
        Jobs.click(decor(activity), "playlist_more");
        org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(Jobs.id(activity, "manage_playlist")));
        // The manage screen is whatever activity Jobs.top reports after the menu item.
        Activity manage = Jobs.top(activity);
        Jobs.waitFor("the lists to manage", () -> Jobs.screen(manage).contains("Keep me"));
        // The delete button stays disabled while nothing is ticked.
        assertFalse(Jobs.byId(decor(manage), Jobs.id(manage, "delete_playlists_button")).isEnabled());

        // Clicking a row's name ticks it, which enables the delete button.
        Jobs.clickText(decor(manage), "Drop me");
        Jobs.click(decor(manage), "delete_playlists_button");
        Jobs.positive();
        // Polls the provider, because the delete finishes after the confirmation returns.
        Jobs.waitFor("Drop me to go", () -> PlaylistProvider.findPlaylistId("Drop me") == -1);
        // An unticked list survives.
        assertTrue(PlaylistProvider.findPlaylistId("Keep me") != -1);
    }
}
