package music.technostore.mp3player;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import music.technostore.mp3player.activities.MainActivity;
import music.technostore.mp3player.activities.NowPlayingActivity;
import music.technostore.mp3player.activities.SettingsActivity;
import music.technostore.mp3player.utils.Navigator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules under the transport, mode, queue and sleep-timer jobs and the screens
 * that drive them: what plays when a song ends in each repeat mode, where previous and shuffle
 * go, what stays playing when the queue is edited, when the sleep timer stops.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackRulesTest {

    private static final List<String> TITLES = Arrays.asList("First Song", "Second Song", "Third Song");

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private MainActivity activity;
    private MusicService service;
    /** The songs in the order the songs tab lists them, which a tap on one makes the queue. */
    private List<String> listed;

    /** Repeat-none (as the app starts) stops after the last song of the queue. */
    @Test
    public void repeatNoneStopsAfterTheLastSong() throws Exception {
        play(2);

        endSong();

        assertTrue(Jobs.settleUntil(() -> !service.isPlaying()));
        assertEquals(listed.get(2), title());
        assertEquals(2, position());
    }

    /** The queue screen's mode button (tapped twice at once: the second tap is ignored) sets repeat-one, which replays the song. */
    @Test
    public void repeatOneReplaysTheSong() throws Exception {
        play(1);
        View queue = openQueue();
        Toolbar toolbar = queue.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_shuffle, 0);
        toolbar.getMenu().performIdentifierAction(R.id.menu_shuffle, 0);
        assertTrue(Jobs.settleUntil(() -> toolbar.getMenu().findItem(R.id.menu_shuffle).isEnabled()));
        assertEquals(1, service.getRepeatMode());

        endSong();

        assertTrue(Jobs.settleUntil(() -> service.isPlaying() && service.getPositionMs() < 60000));
        assertEquals(listed.get(1), title());
        assertEquals(1, position());
    }

    /** With repeat-one on, a song whose file is gone is tried a bounded number of times, so another song still plays. */
    @Test
    public void repeatOneGivesUpOnASongWhoseFileIsGone() throws Exception {
        play(1);
        View queue = openQueue();
        tapMode(queue);
        assertEquals(1, service.getRepeatMode());
        String gone = listed.get(0);
        File file = new File(temp.getRoot(), "music/" + gone.split(" ")[0].toLowerCase() + ".wav");
        assertTrue(file.delete());
        ShadowMediaPlayer.addException(DataSource.toDataSource(file.getAbsolutePath()), new FileNotFoundException(file.getPath()));

        rowOf(queue, gone).performClick();
        Jobs.settle();
        rowOf(queue, listed.get(2)).performClick();

        assertTrue(Jobs.settleUntil(() -> listed.get(2).equals(title()) && service.isPlaying()));
    }

    /** Repeat-all (the mode after repeat-one) wraps from the last song to the first. */
    @Test
    public void repeatAllWrapsToTheFirstSong() throws Exception {
        play(2);
        View queue = openQueue();
        tapMode(queue);
        tapMode(queue);
        assertEquals(2, service.getRepeatMode());
        assertEquals(0, service.getShuffleMode());

        endSong();

        assertTrue(Jobs.settleUntil(() -> listed.get(0).equals(title()) && service.isPlaying()));
        assertEquals(0, position());
    }

    /** Previous on the first song of the queue goes to the last one. */
    @Test
    public void previousOnTheFirstSongGoesToTheLast() throws Exception {
        play(0);

        activity.findViewById(R.id.quickcontrols_container).findViewById(R.id.previous).performClick();

        assertTrue(Jobs.settleUntil(() -> listed.get(2).equals(title()) && service.isPlaying()));
        assertEquals(2, position());
    }

    /** Shuffle plays every song once before any again; previous goes back the way shuffle came. */
    @Test
    public void shufflePlaysEverySongOnceAndPreviousRetracesIt() throws Exception {
        play(0);
        View queue = openQueue();
        tapMode(queue);
        tapMode(queue);
        tapMode(queue);
        assertEquals(1, service.getShuffleMode());
        View controls = activity.findViewById(R.id.quickcontrols_container);

        List<Long> played = new ArrayList<>();
        played.add(service.getCurrentSongId());
        for (int i = 0; i < 2; i++) {
            controls.findViewById(R.id.next).performClick();
            assertTrue(Jobs.settleUntil(() -> service.getCurrentSongId() != played.get(played.size() - 1)
                    && service.isPlaying()));
            played.add(service.getCurrentSongId());
        }
        assertEquals(played.toString(), 3, new HashSet<>(played).size());

        controls.findViewById(R.id.previous).performClick();
        assertTrue(Jobs.settleUntil(() -> service.getCurrentSongId() == played.get(1) && service.isPlaying()));
    }

    /** Removing a song before the playing one from the queue keeps that one playing. */
    @Test
    public void removingAnEarlierSongKeepsThePlayingOne() throws Exception {
        play(1);
        View queue = openQueue();

        queueRowMenu(queue, listed.get(0), "Remove from queue");

        assertTrue(Jobs.settleUntil(() -> queue().length == 2));
        assertEquals(listed.get(1), title());
        assertEquals(0, position());
        assertTrue(service.isPlaying());
        assertNull(Jobs.withText(queue, listed.get(0)));
    }

    /** Removing the playing song from the queue plays the one after it. */
    @Test
    public void removingThePlayingSongPlaysTheNextOne() throws Exception {
        play(1);
        View queue = openQueue();

        queueRowMenu(queue, listed.get(1), "Remove from queue");

        assertTrue(Jobs.settleUntil(() -> queue().length == 2
                && listed.get(2).equals(title()) && service.isPlaying()));
        assertEquals(1, position());
    }

    /** Dragging a row of the queue screen moves that song and keeps the playing one. */
    @Test
    public void draggingARowKeepsThePlayingSong() throws Exception {
        play(1);
        long[] before = queue();
        View queue = openQueue();
        RecyclerView list = queue.findViewById(R.id.recyclerview);

        View handle = list.getChildAt(0).findViewById(R.id.reorder);
        Rect from = new Rect();
        handle.getDrawingRect(from);
        list.offsetDescendantRectToMyCoords(handle, from);
        View last = list.getChildAt(2);
        float to = (last.getTop() + last.getBottom()) / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from.centerX(), from.centerY(), 0));
        for (int step = 1; step <= 4; step++) {
            float y = from.centerY() + (to - from.centerY()) * step / 4;
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + 40 * step, MotionEvent.ACTION_MOVE, from.centerX(), y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, from.centerX(), to, 0));

        assertTrue(Jobs.settleUntil(() -> queue()[2] == before[0]));
        assertArrayEquals(new long[]{before[1], before[2], before[0]}, queue());
        assertEquals(0, position());
        assertEquals(listed.get(1), title());
        assertTrue(service.isPlaying());
    }

    /** "Add to queue" on a song before the playing one moves it to the end; the same song plays on. */
    @Test
    public void addToQueueMovesAnEarlierSongToTheEnd() throws Exception {
        play(1);
        long[] before = queue();

        Jobs.rowMenu(activity, listed.get(0));
        Jobs.choose("Add to queue");

        assertTrue(Jobs.settleUntil(() -> queue()[2] == before[0]));
        assertArrayEquals(new long[]{before[1], before[2], before[0]}, queue());
        assertEquals(0, position());
        assertEquals(listed.get(1), title());
    }

    /** A song chosen with "Play next" is the one that plays when the playing song ends. */
    @Test
    public void playNextComesAfterThePlayingSongEnds() throws Exception {
        play(0);

        Jobs.rowMenu(activity, listed.get(2));
        Jobs.choose("Play next");
        Jobs.settle();
        Jobs.settle();
        Jobs.settle();
        endSong();

        assertTrue(Jobs.settleUntil(() -> listed.get(2).equals(title()) && service.isPlaying()));
        assertEquals(1, position());
    }

    /** The sleep timer set to the end of the song stops playback when the song ends. */
    @Test
    public void sleepTimerStopsAtTheEndOfTheSong() throws Exception {
        play(0);

        chooseSleepTimer("End of current song");
        assertTrue((long) field("sleepTimerEnd") > 0);
        endSong();

        assertTrue(Jobs.settleUntil(() -> !service.isPlaying()));
        long at = service.getPositionMs();
        Jobs.settle();
        assertEquals(at, service.getPositionMs());
    }

    /** "Off" cancels a sleep timer set to the end of the song: the next song plays. */
    @Test
    public void sleepTimerOffCancelsIt() throws Exception {
        play(0);

        chooseSleepTimer("End of current song");
        chooseSleepTimer("Off");
        assertEquals(-1L, field("sleepTimerEnd"));
        endSong();

        assertTrue(Jobs.settleUntil(() -> listed.get(1).equals(title())));
        Jobs.settle();
        assertTrue(service.isPlaying());
    }

    /** Stop (notification, widgets) pauses and rewinds the song. */
    @Test
    public void stopPausesAndRewinds() throws Exception {
        play(0);
        Jobs.settle();
        assertTrue(service.getPositionMs() > 0);

        Jobs.serviceAction("music.technostore.mp3player.stop");

        assertFalse(service.isPlaying());
        assertEquals(0, service.getPositionMs());
        assertEquals(0, position());
    }

    /** A tap on another row of the queue plays it; a tap on the playing row opens now playing instead of restarting it. */
    @Test
    public void queueRowTapPlaysItOrOpensNowPlaying() throws Exception {
        play(0);
        View queue = openQueue();

        rowOf(queue, listed.get(2)).performClick();
        assertTrue(Jobs.settleUntil(() -> listed.get(2).equals(title()) && service.isPlaying()));
        Jobs.settle();
        long at = service.getPositionMs();

        rowOf(queue, listed.get(2)).performClick();
        Jobs.settle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(NowPlayingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, position());
        assertTrue(service.getPositionMs() >= at);
    }

    /** Each of the seven now-playing styles chosen in the settings opens with the playing song. */
    @Test
    public void everyNowPlayingStyleShowsThePlayingSong() throws Exception {
        play(1);
        for (int style = 1; style <= 7; style++) {
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                    Navigator.settingsStyleSelectorIntent(activity, "now_playing")).setup().get();
            ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            int index = -1;
            for (int i = 0; i < choices.getCount(); i++) {
                if (("Style " + style).equals(choices.getItemAtPosition(i).toString())) {
                    index = i;
                }
            }
            choices.performItemClick(null, index, index);
            settings.finish();

            Jobs.mainAction("navigate_nowplaying");
            Intent intent = shadowOf(activity).getNextStartedActivity();
            NowPlayingActivity nowPlaying = Robolectric.buildActivity(NowPlayingActivity.class, intent).setup().get();
            Jobs.settle();
            Fragment shown = nowPlaying.getSupportFragmentManager().findFragmentById(R.id.screen_container);
            assertEquals("NowPlaying" + style + "Fragment", shown.getClass().getSimpleName());
            assertTrue(style + ": " + Jobs.texts(nowPlaying), Jobs.texts(nowPlaying).contains(listed.get(1)));
            nowPlaying.finish();
        }
    }

    /** The now-playing screen's mode button changes the mode and its next button plays the next song. */
    @Test
    public void nowPlayingButtonsChangeTheModeAndSkip() throws Exception {
        play(0);
        Jobs.mainAction("navigate_nowplaying");
        NowPlayingActivity nowPlaying = Robolectric.buildActivity(NowPlayingActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        Jobs.settle();

        nowPlaying.findViewById(R.id.shuffle).performClick();
        assertTrue(Jobs.settleUntil(() -> service.getRepeatMode() == 1));
        nowPlaying.findViewById(R.id.next).performClick();

        assertTrue(Jobs.settleUntil(() -> listed.get(1).equals(title()) && service.isPlaying()));
        assertTrue(Jobs.texts(nowPlaying).toString(), Jobs.settleUntil(() -> Jobs.texts(nowPlaying).contains(listed.get(1))));
    }

    /** Starts the app and taps the index-th song of the songs tab; waits until it plays. */
    private void play(int index) throws Exception {
        activity = Jobs.start(Jobs.threeSongs(temp.newFolder("music")));
        service = Jobs.service.get();
        listed = new ArrayList<>();
        for (String text : Jobs.texts(activity.findViewById(R.id.fragment_container))) {
            if (TITLES.contains(text) && !listed.contains(text)) {
                listed.add(text);
            }
        }
        Jobs.clickRow(activity, listed.get(index));
        assertTrue(Jobs.settleUntil(() -> Jobs.playing() && listed.get(index).equals(title())));
        assertEquals(index, position());
    }

    /**
     * Moves the playing song to half a second before its end (from another thread, as the screens
     * do) and lets it run out. The song to follow, if any, is first made ready as it is on the
     * phone long before a song ends (5 s after it starts), so that it takes over at the end.
     */
    private void endSong() throws Exception {
        if ((int) field("nextPosition") >= 0) {
            java.lang.reflect.Field ready = field("player").getClass().getDeclaredField("nextReady");
            ready.setAccessible(true);
            assertTrue(Jobs.settleUntil(() -> (boolean) ready.get(field("player"))));
        }
        long end = service.getDurationMs();
        Thread seek = new Thread(() -> PlaybackController.seekTo(end - 500));
        seek.start();
        assertTrue(Jobs.settleUntil(() -> !seek.isAlive()));
    }

    /*
     * The service's state is read without its lock, as the screens' broadcasts report it: a getter
     * that takes the lock here, while a track prepares, would hold up the main looper that the
     * prepared player reports on.
     */

    private Object field(String name) throws Exception {
        java.lang.reflect.Field field = MusicService.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(service);
    }

    private int position() throws Exception {
        return (int) field("position");
    }

    private String title() throws Exception {
        music.technostore.mp3player.model.Song song = (music.technostore.mp3player.model.Song) field("song");
        return song == null ? null : song.title;
    }

    private long[] queue() throws Exception {
        Object[] items = ((List<?>) field("playlist")).toArray();
        long[] ids = new long[items.length];
        for (int i = 0; i < items.length; i++) {
            ids[i] = ((music.technostore.mp3player.helpers.QueueItem) items[i]).id;
        }
        return ids;
    }

    private View openQueue() {
        Jobs.mainAction("navigate_queue");
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    /** Taps the queue screen's mode button and waits until the change is done (the button is enabled again). */
    private static void tapMode(View queue) throws Exception {
        Toolbar toolbar = queue.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_shuffle, 0);
        assertTrue(Jobs.settleUntil(() -> toolbar.getMenu().findItem(R.id.menu_shuffle).isEnabled()));
    }

    private static View rowOf(View list, String title) {
        View view = Jobs.withText(list, title);
        assertNotNull(title, view);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static void queueRowMenu(View queue, String title, String item) {
        rowOf(queue, title).findViewById(R.id.popup_menu).performClick();
        Jobs.settle();
        Jobs.choose(item);
    }

    /** Drawer, sleep timer, then the item with this text (the dialog's list is scrolled to show it). */
    private void chooseSleepTimer(String text) {
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        navigation.getMenu().performIdentifierAction(R.id.nav_sleep_timer, 0);
        Jobs.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView items = ((MaterialDialog) dialog).getRecyclerView();
        for (int i = 0; i < items.getAdapter().getItemCount() && Jobs.withText(items, text) == null; i++) {
            items.scrollToPosition(i);
            Jobs.settle();
        }
        Jobs.choose(text);
        Jobs.settle();
    }
}
