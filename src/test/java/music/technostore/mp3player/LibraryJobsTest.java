/*
 * Robolectric tests that drive MainActivity over a temporary music folder of three songs and check
 * what a user can do from the library. They cover the tab titles, the contrast of song titles
 * against the window background, the search button, and a song row's Share, Set as ringtone and
 * Details entries, then the play-all button and the title order of the Songs tab. Each test gets a
 * fresh folder from the TemporaryFolder rule and goes through Jobs to start the screen, open row
 * menus and wait for pending work. Started activities are read from the Robolectric shadow, which
 * hands each recorded intent out once, so started drains them all before they are checked.
 */
package music.technostore.mp3player;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import music.technostore.mp3player.activities.MainActivity;
import music.technostore.mp3player.activities.ScanActivity;
import music.technostore.mp3player.activities.SearchActivity;
import music.technostore.mp3player.stubs.AudioFiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The library tabs, the search, and a song's share, ringtone and details. */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {

    /**
     * Gives each test its own empty directory, removed afterwards, so the folder made by
     * newFolder("music") never holds another test's files.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void tabsSearchAndSongMenu() throws Exception {
        MainActivity activity = Jobs.start(Jobs.threeSongs(temp.newFolder("music")));

        // Collects every text under the tab strip, so the check is that each title is present, not
        // the order of the tabs.
        List<String> tabs = Jobs.texts(activity.findViewById(R.id.tabs));
        for (String title : new String[]{"Songs", "Playlists", "Folders", "Albums", "Artists", "Genres"}) {
            assertTrue(tabs.toString(), tabs.contains(title));
        }

        // the song titles stand out from what is behind them (white on the skin's colour)
        android.widget.TextView title = Jobs.withText(activity.getWindow().getDecorView(), "First Song");
        // The check needs a plain colour behind the text: the decor background is cast to
        // ColorDrawable, and the two colours must differ in luma by more than 0.3; white text on
        // black gives 1.0 - 0.0 = 1.0.
        int text = title.getCurrentTextColor();
        int behind = ((android.graphics.drawable.ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor();
        assertTrue(Integer.toHexString(text) + " on " + Integer.toHexString(behind),
                Math.abs(luminance(text) - luminance(behind)) > 0.3);

        // Opening search is checked later, through the intents the activity started, together with
        // the share chooser.
        activity.findViewById(R.id.action_search).performClick();
        Jobs.settle();

        Jobs.rowMenu(activity, "First Song");
        Jobs.choose("Share");
        Jobs.rowMenu(activity, "First Song");
        Jobs.choose("Set as ringtone");
        List<Intent> started = started(activity);
        List<String> names = new ArrayList<>();
        for (Intent intent : started) {
            // Explicit intents are named by their target class and implicit ones by their action,
            // so SearchActivity and ACTION_CHOOSER can be looked up in one list.
            names.add(intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction());
        }
        assertTrue(names.toString(), names.contains(SearchActivity.class.getName()));
        // If no chooser was started, the message adds the media store's ids for first.wav, which
        // shows whether the store knew the file.
        assertTrue(names + "; the media store's answer for the file: " + mediaStoreIds(activity),
                names.contains(Intent.ACTION_CHOOSER));
        assertNotNull("ringtone set", android.media.RingtoneManager.getActualDefaultRingtoneUri(activity,
                android.media.RingtoneManager.TYPE_RINGTONE));
        for (Intent intent : started) {
            if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
                // The chooser wraps the real intent in EXTRA_INTENT; that inner intent must be a
                // plain ACTION_SEND.
                Intent share = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(Intent.ACTION_SEND, share.getAction());
            }
        }

        Jobs.rowMenu(activity, "First Song");
        Jobs.choose("Details");
        // Details shows a dialog, and the latest one must name first.wav somewhere among its
        // texts.
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(Jobs.texts(info.getWindow().getDecorView()).toString(),
                Jobs.texts(info.getWindow().getDecorView()).toString().contains("first.wav"));
    }

    /** The library's play-all button plays every song. */
    @Test
    public void playAllButtonPlaysEverySong() throws Exception {
        MainActivity activity = Jobs.start(Jobs.threeSongs(temp.newFolder("music")));
        View fab = activity.findViewById(R.id.fab);
        assertTrue(fab != null && fab.isShown());

        fab.performClick();

        // settleUntil keeps running pending work until playback starts; the queue must then hold
        // all three songs of the folder.
        assertTrue(Jobs.settleUntil(Jobs::playing));
        assertEquals(3, Jobs.service.get().getQueueIds().length);
    }

    /** The Songs tab lists by title, though a song scanned last has the first title. */
    @Test
    public void songsTabListsByTitle() throws Exception {
        MainActivity activity = Jobs.start(Jobs.threeSongs(temp.newFolder("music")));
        // fourth.wav gets the title Alpha Song, which sorts before First Song though it is scanned
        // last, so the order shown must come from titles, not scan order.
        AudioFiles.write(new File(Jobs.musicFolder, "fourth.wav"), 2, "Alpha Song", "Artist Two", "Album Two", "Jazz", 2);
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        scan.findViewById(R.id.scan_start).performClick();
        assertTrue(Jobs.settleUntil(() -> Jobs.texts(activity).contains("Alpha Song")));

        View list = Jobs.withText(activity.getWindow().getDecorView(), "First Song");
        // Climbs from the title text to its enclosing RecyclerView, so only the songs list is read
        // and not other texts on the screen.
        while (!(list instanceof RecyclerView)) {
            list = (View) list.getParent();
        }
        List<String> titles = new ArrayList<>(Jobs.texts(list));
        // retainAll keeps just the four titles, in the list's own order, dropping artist and album
        // texts.
        titles.retainAll(Arrays.asList("Alpha Song", "First Song", "Second Song", "Third Song"));
        assertEquals(Arrays.asList("Alpha Song", "First Song", "Second Song", "Third Song"), titles);
    }

    /**
     * Looks up first.wav by absolute path in the media store's _data column and returns the
     * matching ids; an unknown file or a null cursor gives an empty list.
     */
    private static List<Long> mediaStoreIds(MainActivity activity) {
        List<Long> ids = new ArrayList<>();
        String path = new java.io.File(Jobs.musicFolder, "first.wav").getAbsolutePath();
        try (android.database.Cursor cursor = activity.getContentResolver().query(
                android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data = ?",
                new String[]{path}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        }
        return ids;
    }

    /**
     * Luma in 0..1 from the 0.299, 0.587 and 0.114 weights of red, green and blue; pure red gives
     * 0.299 and white 1.0.
     */
    private static double luminance(int color) {
        return (0.299 * android.graphics.Color.red(color) + 0.587 * android.graphics.Color.green(color)
                + 0.114 * android.graphics.Color.blue(color)) / 255;
    }

    /**
     * Drains every intent the shadow recorded, oldest first; each is handed out once, so
     * afterwards the activity's record is empty.
     */
    private static List<Intent> started(MainActivity activity) {
        List<Intent> intents = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            intents.add(next);
        }
        return intents;
    }
}
