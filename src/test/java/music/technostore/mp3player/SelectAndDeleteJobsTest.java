/*
 * Covers selecting and deleting songs in the three-song library. openMultiSelect goes to Albums,
 * opens Album One, taps its manage icon and builds SongsMultipleSelectActivity from the recorded
 * intent. Rows are ticked with clicks, but the bottom actions get a real touch through tap, so a
 * disabled action stays inert. Each deletion passes the dialog that confirmation() checks, then
 * the test waits for the file to go and checks the media store by path and the visible lists.
 * Other tests delete from a song's menu and from the queue, cancel the dialog, and open the first
 * row's menu before an ad placement event.
 */
package music.technostore.mp3player;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import music.technostore.mp3player.activities.MainActivity;
import music.technostore.mp3player.ads.AdPlacement;
import music.technostore.mp3player.activities.SongsMultipleSelectActivity;
import music.technostore.mp3player.model.Playlist;
import music.technostore.mp3player.model.Song;
import music.technostore.mp3player.provider.PlaylistProvider;
import music.technostore.mp3player.utils.PlayerBroadcasts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Multi-select of an album's songs, and deleting songs from the device. */
@RunWith(RobolectricTestRunner.class)
public class SelectAndDeleteJobsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();


    /** The album's checklist adds the ticked song to the playlist picked. */
    @Test
    public void multiSelectAddsTheTickedSongToAPlaylist() throws Exception {
        MainActivity activity = Jobs.start(Jobs.threeSongs(temp.newFolder("music")));
        // The playlist is created before the screen opens, so the picker can offer it and paths()
        // can later find it by name.
        PlaylistProvider.createPlaylist("Picked", 0);
        Activity select = openMultiSelect(activity);
        List<String> texts = Jobs.texts(select);
        assertTrue(texts.toString(), texts.contains("First Song") && texts.contains("Second Song"));
        // Album One holds only the first two songs, so the checklist must leave Third Song out.
        assertFalse(texts.toString(), texts.contains("Third Song"));

        Jobs.clickRow(select, "First Song");
        // One tick should change the counter text to "1 selected".
        assertTrue(Jobs.texts(select).toString(), Jobs.texts(select).contains("1 selected"));
        tap(select.findViewById(R.id.add_to_playlist_layout));
        Jobs.choose("Picked");

        // The playlist must hold exactly the ticked song's absolute path and nothing from the
        // album's other song.
        assertEquals(Collections.singletonList(file("first.wav").getAbsolutePath()), paths("Picked"));
    }

    /** The ticked song, deleted and confirmed, leaves the disk, the media store and the lists. */
    @Test
    public void multiSelectDeletesTheTickedSong() throws Exception {
        MainActivity activity = Jobs.start(Jobs.threeSongs(temp.newFolder("music")));
        Activity select = openMultiSelect(activity);

        Jobs.clickRow(select, "Second Song");
        tap(select.findViewById(R.id.delete_layout));
        // Besides returning the dialog, confirmation() checks that the question names exactly one
        // song.
        confirmation().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        File second = file("second.wav");
        // The test waits for the file to vanish instead of checking at once, so a deletion that
        // finishes after the click returns still counts.
        assertTrue(Jobs.settleUntil(() -> !second.exists()));
        // Queries the media store by absolute path; zero rows means the entry was removed along
        // with the file.
        assertEquals(0, mediaRows(activity, second));
        // Both the checklist and the main list behind it must lose the row.
        assertTrue(Jobs.settleUntil(() -> Jobs.withText(select.getWindow().getDecorView(), "Second Song") == null
                && Jobs.withText(activity.findViewById(R.id.fragment_container), "Second Song") == null));
        assertTrue(Jobs.texts(select).contains("First Song"));
        assertTrue(file("first.wav").exists());
    }

    /** A song's menu "Delete", confirmed, removes its file and its row from the songs list. */
    @Test
    public void songMenuDeleteRemovesTheSong() throws Exception {
        MainActivity activity = Jobs.start(Jobs.threeSongs(temp.newFolder("music")));

        Jobs.rowMenu(activity, "Third Song");
        Jobs.choose("Delete");
        confirmation().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        File third = file("third.wav");
        assertTrue(Jobs.settleUntil(() -> !third.exists()));
        View list = activity.findViewById(R.id.fragment_container);
        // The remaining texts go into the failure message, so a failure shows what was left.
        assertTrue(Jobs.texts(list).toString(), Jobs.settleUntil(() -> Jobs.withText(list, "Third Song") == null));
        assertTrue(Jobs.texts(list).contains("First Song"));
    }

    /** The queue's "Delete from device", confirmed, removes the file. */
    @Test
    public void queueDeleteFromDeviceRemovesTheFile() throws Exception {
        MainActivity activity = Jobs.start(Jobs.threeSongs(temp.newFolder("music")));
        Jobs.clickRow(activity, "First Song");
        assertTrue(Jobs.settleUntil(Jobs::playing));
        Jobs.mainAction("navigate_queue");

        // This class's rowMenu takes a root view, here the container that now shows the queue.
        rowMenu(activity.findViewById(R.id.fragment_container), "Third Song");
        Jobs.choose("Delete from device");
        confirmation().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        File third = file("third.wav");
        assertTrue(Jobs.settleUntil(() -> !third.exists()));
        assertEquals(0, mediaRows(activity, third));
    }

    /** Cancelling the confirmation keeps the file and its row. */
    @Test
    public void cancelledDeleteKeepsTheSong() throws Exception {
        MainActivity activity = Jobs.start(Jobs.threeSongs(temp.newFolder("music")));

        Jobs.rowMenu(activity, "Third Song");
        Jobs.choose("Delete");
        AlertDialog dialog = confirmation();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Jobs.settle();

        // After cancel the dialog must be closed and nothing may change: the file stays, one media
        // row remains and the list still shows the title.
        assertFalse(dialog.isShowing());
        assertTrue(file("third.wav").exists());
        assertEquals(1, mediaRows(activity, file("third.wav")));
        assertTrue(Jobs.texts(activity.findViewById(R.id.fragment_container)).contains("Third Song"));
    }

    /**
     * The first row's menu, opened before the list's native ad loads (which redraws that
     * row), still deletes its song.
     */
    @Test
    public void firstRowMenuOutlivesTheAdLoading() throws Exception {
        MainActivity activity = Jobs.start(Jobs.threeSongs(temp.newFolder("music")));
        View list = activity.findViewById(R.id.fragment_container);
        View row = Jobs.withText(list, "First Song");
        // Climbs from a known title to the RecyclerView's direct child. The row at child 0 is then
        // the target, whichever song it shows.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        View top = ((RecyclerView) row.getParent()).getChildAt(0);
        String first = ((TextView) top.findViewById(R.id.song_title)).getText().toString();

        Jobs.rowMenu(activity, first);
        // The placement is posted while the menu is open, which redraws the first row. The menu
        // opened on the old row must still delete its song.
        PlayerBroadcasts.dataSubject.a_(AdPlacement.HOME_BANNER);   // as AdManager2 posts it
        Jobs.settle();
        Jobs.choose("Delete");

        confirmation().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Jobs.settleUntil(() -> Jobs.withText(list, first) == null));
    }

    /**
     * With nothing ticked, at first or after unticking, both actions are off: a tap on delete
     * asks nothing and a tap on add to playlist offers no playlist.
     */
    @Test
    public void nothingTickedOffersNoAction() throws Exception {
        MainActivity activity = Jobs.start(Jobs.threeSongs(temp.newFolder("music")));
        Activity select = openMultiSelect(activity);
        // Remembers the latest dialog before any tap; if either action opened a dialog,
        // getLatestDialog would return something else.
        Dialog before = ShadowDialog.getLatestDialog();

        tap(select.findViewById(R.id.delete_layout));
        tap(select.findViewById(R.id.add_to_playlist_layout));
        assertEquals(before, ShadowDialog.getLatestDialog());

        Jobs.clickRow(select, "First Song");
        // The second click on the same row unticks it, which takes the count back to "0 selected".
        Jobs.clickRow(select, "First Song");
        assertTrue(Jobs.texts(select).toString(), Jobs.texts(select).contains("0 selected"));
        tap(select.findViewById(R.id.delete_layout));
        tap(select.findViewById(R.id.add_to_playlist_layout));
        assertEquals(before, ShadowDialog.getLatestDialog());
        // The file must survive the taps that were made with nothing ticked.
        assertTrue(file("first.wav").exists());
    }

    /** Album One's manage icon, as a tap on it does, and the screen it starts. */
    private static Activity openMultiSelect(MainActivity activity) throws Exception {
        Jobs.selectTab(activity, "Albums");
        Jobs.clickRow(activity, "Album One");
        activity.findViewById(R.id.manage_songs).performClick();
        // Under Robolectric the click only records the start. The activity is then built with
        // setup() from that intent, and the settle lets its list load.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SongsMultipleSelectActivity.class.getName(), next.getComponent().getClassName());
        Activity select = Robolectric.buildActivity(SongsMultipleSelectActivity.class, next).setup().get();
        Jobs.settle();
        return select;
    }

    /** Opens the "more" menu of the row under root that shows text. */
    private static void rowMenu(View root, String text) {
        // Climbs from the view showing the text up to the RecyclerView's direct child, the whole
        // row, and clicks its popup_menu button. The assert fails and prints the root's texts when
        // no view shows the text.
        View row = Jobs.withText(root, text);
        assertTrue(Jobs.texts(root).toString(), row != null);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.popup_menu).performClick();
        Jobs.settle();
    }

    /** A finger's tap: unlike performClick, a disabled view ignores it. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // DOWN then UP at (1, 1), 50 ms apart, forms a click that goes through the view's own
        // touch handling. The settle afterwards lets the result run.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        Jobs.settle();
    }

    private static AlertDialog confirmation() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails here, with the dialog printed, unless the latest dialog is a showing AlertDialog
        // asking to delete one song, instead of failing later at a missing button.
        assertTrue(String.valueOf(dialog), dialog instanceof AlertDialog && dialog.isShowing());
        assertTrue(Jobs.texts(dialog.getWindow().getDecorView()).contains("Delete 1 song(s) from the device?"));
        return (AlertDialog) dialog;
    }

    private static File file(String name) {
        // Names resolve against Jobs.musicFolder, not a folder held by this class.
        return new File(Jobs.musicFolder, name);
    }

    private static List<String> paths(String playlist) {
        List<String> paths = new ArrayList<>();
        // Finds the playlist id by name, reads its songs through f() and collects each song's path
        // in order.
        for (Song song : PlaylistProvider.getSongs(new Playlist(PlaylistProvider.findPlaylistId(playlist), playlist, 0)).f()) {
            paths.add(song.path);
        }
        return paths;
    }

    private static int mediaRows(Activity activity, File file) {
        // Counts MediaStore audio rows whose DATA column equals the file's absolute path: 1 while
        // the file is indexed, 0 once its entry is gone.
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + " = ?",
                new String[]{file.getAbsolutePath()}, null)) {
            return cursor.getCount();
        }
    }
}
