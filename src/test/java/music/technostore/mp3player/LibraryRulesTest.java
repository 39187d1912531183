/*
 * Robolectric tests for the rules behind the library screens: search over title, artist and album
 * in any case, the actions MainActivity accepts by intent, ringtone and share when the settings
 * right or the media store's entry is missing, album and track order, the album menu and shuffle
 * button, relaunch and rescan, the drawer header with the sleep timer, and a tap on the song
 * already playing. Every test starts through Jobs on a fresh TemporaryFolder and reads state back
 * from the views, from the player service in Jobs.service, and from MusicDatabase via songId. The
 * helpers at the end type a search and return sorted titles, find the fragment in the main
 * container, and check relative order. Tests that check a started activity first drain the intents
 * already recorded, because the shadow returns them oldest first.
 */
package music.technostore.mp3player;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import music.technostore.mp3player.activities.MainActivity;
import music.technostore.mp3player.activities.NowPlayingActivity;
import music.technostore.mp3player.activities.ScanActivity;
import music.technostore.mp3player.activities.SearchActivity;
import music.technostore.mp3player.activities.SubscriptionActivity;
import music.technostore.mp3player.adapters.SongsListAdapter;
import music.technostore.mp3player.data.DataManager;
import music.technostore.mp3player.fragments.AlbumDetailFragment;
import music.technostore.mp3player.fragments.ArtistDetailFragment;
import music.technostore.mp3player.fragments.MainFragment;
import music.technostore.mp3player.fragments.PlaylistFragment;
import music.technostore.mp3player.model.Album;
import music.technostore.mp3player.model.Artist;
import music.technostore.mp3player.model.Song;
import music.technostore.mp3player.provider.MusicDatabase;
import music.technostore.mp3player.stubs.AudioFiles;
import music.technostore.mp3player.stubs.MediaStoreStandIn;
import music.technostore.mp3player.utils.PlayerBroadcasts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the library jobs rest on, and their error paths. */
@RunWith(RobolectricTestRunner.class)
public class LibraryRulesTest {

    /**
     * Each test builds its music folder in a fresh directory removed afterwards.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();


    /** Title, artist and album match in any case; a blank query shows nothing, no match says so. */
    @Test
    public void searchMatchesTitleArtistAndAlbumInAnyCase() throws Exception {
        // The main screen is started first, so the library holds the three songs before the search
        // screen opens over it.
        Jobs.start(Jobs.threeSongs(temp.newFolder("music")));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText query = search.findViewById(R.id.search_query);
        // search_empty is the no-result view; it must stay hidden for a blank query and show only
        // when a real query finds nothing.
        View empty = search.findViewById(R.id.search_empty);

        // artist TWO matches Third Song by its artist in another case, and ALBUM one matches both
        // songs of the first album.
        assertEquals(Arrays.asList("Third Song"), results(search, query, "artist TWO"));
        assertEquals(Arrays.asList("First Song", "Second Song"), results(search, query, "ALBUM one"));
        assertEquals(Arrays.asList("Second Song"), results(search, query, "second"));

        assertEquals(Arrays.asList(), results(search, query, "   "));
        assertFalse("a blank query is no failed search", empty.isShown());
        assertEquals(Arrays.asList(), results(search, query, "no such tune"));
        assertTrue(empty.isShown());

        // a tap on a result plays that song
        results(search, query, "song");
        // The query song matches all three titles, so the row for Third Song is in the list to
        // tap.
        Jobs.clickRow(search, "Third Song");
        assertTrue(Jobs.settleUntil(Jobs::playing));
        // The service's current title confirms that the tapped row, not just any song, is playing.
        assertEquals("Third Song", Jobs.service.get().getCurrentTitle());
    }

    /** Each action sent to the main screen opens its screen; an unknown one the library. */
    @Test
    public void eachDeepLinkActionOpensItsScreen() throws Exception {
        MainActivity activity = Jobs.start(Jobs.threeSongs(temp.newFolder("music")));

        // navigate_playlist must show PlaylistFragment, and an unknown action must fall back to
        // MainFragment.
        Jobs.mainAction("navigate_playlist");
        assertTrue(String.valueOf(shown(activity)), shown(activity) instanceof PlaylistFragment);
        Jobs.mainAction("navigate_somewhere_else");
        assertTrue(String.valueOf(shown(activity)), shown(activity) instanceof MainFragment);

        Album album = null;
        // Looks for the item titled Album Two in the first list getArtistList publishes; without a
        // break the last match wins, and the assert fails if there is none.
        for (Album each : DataManager.getInstance().getArtistList().source.blockingFirst()) {
            if ("Album Two".equals(each.title)) {
                album = each;
            }
        }
        assertNotNull(album);
        // The album travels as the album extra through onNewIntent, and its detail view must list
        // Third Song.
        Jobs.main.newIntent(new Intent("navigate_album").setClass(activity, MainActivity.class)
                .putExtra("album", album));
        Jobs.settle();
        assertTrue(String.valueOf(shown(activity)), shown(activity) instanceof AlbumDetailFragment);
        assertTrue(Jobs.texts(shown(activity).getView()).contains("Third Song"));

        // The first item getPlaylists publishes is sent under Extra_Artist, and the artist detail
        // fragment must then be shown.
        Artist artist = DataManager.getInstance().getPlaylists().source.blockingFirst().get(0);
        Intent toArtist = new Intent("navigate_artist").setClass(activity, MainActivity.class);
        toArtist.putExtra("Extra_Artist", artist);
        Jobs.main.newIntent(toArtist);
        Jobs.settle();
        assertTrue(String.valueOf(shown(activity)), shown(activity) instanceof ArtistDetailFragment);

        Jobs.mainAction("navigate_remove_ad");
        // navigate_remove_ad opens no fragment but starts SubscriptionActivity, read back from the
        // shadow's started intents.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SubscriptionActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Ringtone and share when they can't be done: without the right to change system settings the
     * ringtone asks for it; a file the media store doesn't know can't be shared, and says so.
     */
    @Test
    public void ringtoneWithoutTheRightAsksForItAndAnUnknownFileIsNotShared() throws Exception {
        MainActivity activity = Jobs.start(Jobs.threeSongs(temp.newFolder("music")));
        // Denies the write-settings app op for this package, so the app may not change system
        // settings and the ringtone entry has to ask for the right instead.
        shadowOf((AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE))
                .setMode("android:write_settings", android.os.Process.myUid(), activity.getPackageName(),
                        AppOpsManager.MODE_ERRORED);

        Jobs.rowMenu(activity, "First Song");
        Jobs.choose("Set as ringtone");
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertNotNull(asked);
        // The request must be MANAGE_WRITE_SETTINGS on this package's URI, and no default ringtone
        // may have been set.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.getAction());
        assertEquals("package:" + activity.getPackageName(), String.valueOf(asked.getData()));
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));

        // the media store forgets the folder (a card taken out and scanned again); the library keeps it
        MediaStoreStandIn.setMusicFolder(temp.newFolder("elsewhere"));
        // Clears the intents recorded so far, so the null check at the end sees only what the
        // share tap started.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // what the start opened
        }
        // The library still lists First Song after the store's folder moved, so the menu opens
        // although the store no longer knows the file.
        Jobs.rowMenu(activity, "First Song");
        View share = Jobs.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Share");
        // The text view itself has no listener; climbing its parents reaches the menu row that
        // handles the tap.
        while (!share.hasOnClickListeners()) {
            share = (View) share.getParent();
        }
        share.performClick();
        // Idling the main looper runs the work the click posted before the message is looked for.
        ShadowLooper.idleMainLooper();
        assertTrue(Jobs.texts(activity).toString(), Jobs.texts(activity).contains("This file can't be shared"));
        // Nothing may be started: no chooser opens for a file the store doesn't know.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The albums list by title; an album lists its songs by track number. */
    @Test
    @Config(qualifiers = "h1400dp")   // every album on the screen at once
    public void albumsByTitleAndAnAlbumByTrack() throws Exception {
        File music = temp.newFolder("music");
        // The last argument is the track number: in Mango, Omega is track 1, Alpha 2 and Beta 3,
        // so the album's order differs from both title and file order.
        AudioFiles.write(new File(music, "a.wav"), 2, "Alpha", "Zoe", "Mango", null, 2);
        AudioFiles.write(new File(music, "b.wav"), 2, "Omega", "Zoe", "Mango", null, 1);
        AudioFiles.write(new File(music, "c.wav"), 2, "Beta", "Zoe", "Mango", null, 3);
        AudioFiles.write(new File(music, "d.wav"), 2, "Delta", "Bob", "Apple", null, 1);
        AudioFiles.write(new File(music, "e.wav"), 2, "Gamma", "Max", "Kiwi", null, 1);
        AudioFiles.write(new File(music, "f.wav"), 2, "Kappa", "Ida", "Fig", null, 1);
        MainActivity activity = Jobs.start(music);

        Jobs.selectTab(activity, "Albums");
        // Albums are written as Mango, Apple, Kiwi, Fig, so reading Apple, Fig, Kiwi, Mango proves
        // a sort by title.
        assertInOrder(Jobs.texts(activity), "Apple", "Fig", "Kiwi", "Mango");
        Jobs.clickRow(activity, "Mango");
        assertInOrder(Jobs.texts(shown(activity).getView()), "Omega", "Alpha", "Beta");
    }

    /** An album's menu plays that album's songs only. */
    @Test
    public void albumMenuPlaysTheAlbum() throws Exception {
        MainActivity activity = Jobs.start(Jobs.threeSongs(temp.newFolder("music")));
        Jobs.selectTab(activity, "Albums");

        Jobs.rowMenu(activity, "Album One");
        // Play from the album's row menu must queue only first.wav and second.wav, the two songs
        // of Album One.
        Jobs.choose("Play");

        assertTrue(Jobs.settleUntil(Jobs::playing));
        long[] queue = Jobs.service.get().getQueueIds();
        // Both arrays are sorted, so the check ignores the queue's order.
        Arrays.sort(queue);
        long[] album = {songId("first.wav"), songId("second.wav")};
        Arrays.sort(album);
        assertArrayEquals(album, queue);
    }

    /**
     * A launch closes the main screen still open, opens the tab open last, and brings
     * the library in line with the files.
     */
    @Test
    public void aRelaunchOpensTheLastTabAndDropsGoneFiles() throws Exception {
        File music = Jobs.threeSongs(temp.newFolder("music"));
        MainActivity first = Jobs.start(music);
        Jobs.selectTab(first, "Genres");
        // Pausing and stopping the first main screen leaves it alive, not finished, before the
        // second launch.
        Jobs.main.pause().stop();

        // The files change while the screen is stopped: second.wav is removed and fourth.wav
        // added.
        assertTrue(new File(music, "second.wav").delete());
        AudioFiles.write(new File(music, "fourth.wav"), 2, "Fourth Song", "Artist Two", "Album Two", "Jazz", 2);
        MainActivity activity = Jobs.start(music);
        // The new launch must finish the earlier main screen.
        assertTrue(first.isFinishing());
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // The pager's current page must be the tab selected before the stop.
        assertEquals("the tab open last", "Genres", pager.getAdapter().getPageTitle(pager.getCurrentItem()));

        Jobs.selectTab(activity, "Songs");
        // Waits until the relaunched library shows Fourth Song; then only the songs RecyclerView
        // is read, as in the title-order test.
        assertTrue(Jobs.settleUntil(() -> Jobs.texts(activity).contains("Fourth Song")));
        View row = Jobs.withText(activity.getWindow().getDecorView(), "First Song");
        while (!(row instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        List<String> songs = Jobs.texts(row);
        assertTrue(songs.toString(), songs.contains("Fourth Song"));
        assertFalse(songs.toString(), songs.contains("Second Song"));
        // songId gives -1 for a path the database no longer holds, so the removed file is gone
        // from the database as well as from the list.
        assertEquals(-1, songId("second.wav"));
    }

    /** A file come since the start is in the library after a scan from the scan screen. */
    @Test
    public void aScanBringsInANewFile() throws Exception {
        MainActivity activity = Jobs.start(Jobs.threeSongs(temp.newFolder("music")));
        AudioFiles.write(new File(Jobs.musicFolder, "fourth.wav"), 2, "Fourth Song", "Artist Two", "Album Two", "Jazz", 2);
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();

        scan.findViewById(R.id.scan_start).performClick();
        // The scan screen's own message is awaited first, then the main screen's list.
        assertTrue(Jobs.settleUntil(() -> Jobs.texts(scan).contains("The library is up to date.")));
        assertTrue(Jobs.settleUntil(() -> Jobs.texts(activity).contains("Fourth Song")));
    }

    /** Home opens the drawer; its header shows the playing song and the sleep timer's time left. */
    @Test
    public void drawerShowsThePlayingSongAndTheSleepTimer() throws Exception {
        MainActivity activity = Jobs.start(Jobs.threeSongs(temp.newFolder("music")));
        // Playback starts first because the drawer header shows the playing song.
        Jobs.clickRow(activity, "Third Song");
        assertTrue(Jobs.settleUntil(Jobs::playing));
        // 10 * 60 * 1000 ms is ten minutes, so the time left may read 10:00 or, once a second has
        // passed, any 09:xx value.
        Jobs.service.get().setSleepTimer(10 * 60 * 1000L);

        // Home arrives as an options item with android.R.id.home, the id the toolbar's home button
        // sends.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        Jobs.settle();

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.computeScroll();   // the slide-in moves on as the drawer is drawn
        assertTrue(drawer.isDrawerVisible(Gravity.START));
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        // The first header view must show both the title and the artist of the playing song.
        List<String> header = Jobs.texts(navigation.getHeaderView(0));
        assertTrue(header.toString(), header.contains("Third Song") && header.contains("Artist Two"));
        // The sleep timer item's action view is a TextView holding the time left as mm:ss.
        String left = ((TextView) navigation.getMenu().findItem(R.id.nav_sleep_timer).getActionView()).getText().toString();
        assertTrue(left, left.matches("10:00|09:[0-5][0-9]"));
    }

    /** A tap on the song that plays opens Now Playing and leaves the queue as it is. */
    @Test
    public void tappingThePlayingSongOpensNowPlaying() throws Exception {
        MainActivity activity = Jobs.start(Jobs.threeSongs(temp.newFolder("music")));
        // The first tap starts Second Song; the wait also needs PlayerBroadcasts.currentSongId to
        // match, so the screens know which row plays.
        Jobs.clickRow(activity, "Second Song");
        // the screens know it plays (the row shows it), not only the service
        assertTrue(Jobs.settleUntil(() -> Jobs.playing()
                && PlayerBroadcasts.currentSongId == songId("second.wav")));
        // The queue is saved to prove that the second tap leaves it untouched.
        long[] queue = Jobs.service.get().getQueueIds();
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // what the start opened
        }

        // A second tap on the playing row must start NowPlayingActivity without replacing the song
        // or the queue.
        Jobs.clickRow(activity, "Second Song");

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(NowPlayingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Jobs.playing());
        assertEquals("Second Song", Jobs.service.get().getCurrentTitle());
        assertArrayEquals(queue, Jobs.service.get().getQueueIds());
    }

    /** An album's button shuffles its songs and opens Now Playing. */
    @Test
    public void albumButtonShufflesTheAlbum() throws Exception {
        MainActivity activity = Jobs.start(Jobs.threeSongs(temp.newFolder("music")));
        Jobs.selectTab(activity, "Albums");
        Jobs.clickRow(activity, "Album One");
        // Drains the intents recorded so far, so the check after the fab sees only what its tap
        // started.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // what the start opened
        }

        // The fab is looked up in the album detail's view, not the activity's, which has its own
        // R.id.fab for play-all.
        shown(activity).getView().findViewById(R.id.fab).performClick();

        assertTrue(Jobs.settleUntil(Jobs::playing));
        // Shuffle mode must read 1 after the tap, and the queue must hold exactly the two album
        // songs, in any order.
        assertEquals(1, Jobs.service.get().getShuffleMode());
        long[] queue = Jobs.service.get().getQueueIds();
        Arrays.sort(queue);
        long[] album = {songId("first.wav"), songId("second.wav")};
        Arrays.sort(album);
        assertArrayEquals(album, queue);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(NowPlayingActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Types the query and returns the titles the results list holds, sorted. */
    private static List<String> results(SearchActivity search, EditText query, String text) {
        // Each call replaces the query text, and the adapter's songs are read directly rather than
        // the rows on screen.
        query.setText(text);
        Jobs.settle();   // typing settles 200 ms before the search
        // A second settle runs work posted during the first, so the results are in the adapter
        // before it is read.
        Jobs.settle();
        List<String> titles = new ArrayList<>();
        RecyclerView list = search.findViewById(R.id.recyclerview);
        for (Song song : ((SongsListAdapter) list.getAdapter()).getSongs()) {
            titles.add(song.title);
        }
        // Sorted, so callers compare against a fixed order whatever order the search returns.
        Collections.sort(titles);
        return titles;
    }

    private static long songId(String file) {
        // Looks the song up by its file's absolute path under Jobs.musicFolder.
        return MusicDatabase.getInstance().getSongId(new File(Jobs.musicFolder, file).getAbsolutePath());
    }

    private static Fragment shown(MainActivity activity) {
        // The fragment in fragment_container is the screen the main activity currently shows.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static void assertInOrder(List<String> texts, String... names) {
        // Each name must come after the one before it; starting at -1 also fails a missing first
        // name, since indexOf gives -1. With texts [x, Apple, y, Fig], Apple then Fig give 1 then
        // 3 and pass.
        int last = -1;
        for (String name : names) {
            int at = texts.indexOf(name);
            assertTrue(name + " after the one before it in " + texts, at > last);
            last = at;
        }
    }
}
