/*
 * Drives the home-screen widget providers under Robolectric. Setup starts the app playing "Second
 * Song", and each test then creates one widget through ShadowAppWidgetManager, taps its views and
 * waits for the result. RecordingJobScheduler keeps the intents the providers enqueue, and settle
 * does the system's part by handing those intents, on each poll, to freshly built JobIntentService
 * instances on their own threads until a condition holds. HomeScreenWidgets routes provider-wide
 * updates to the created widget, so getViewFor shows its latest views.
 */
package music.technostore.mp3player.widgets.desktop;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.support.v4.app.JobIntentService;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import music.technostore.mp3player.Jobs;
import music.technostore.mp3player.R;
import music.technostore.mp3player.activities.MainActivity;
import music.technostore.mp3player.provider.PlaylistProvider;
import music.technostore.mp3player.utils.IntentJobQueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home-screen widgets (and the favourite through the 4x1 widget's heart). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp", shadows = {RecordingJobScheduler.class, HomeScreenWidgets.class})
public class WidgetJobsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    // The folder holding the three songs; the favourite test builds the second song's path from
    // it.
    private File music;
    private MainActivity activity;
    private ShadowAppWidgetManager widgets;

    @Before
    public void playASong() throws Exception {
        // The recorded work is a static list that every test shares, so intents left over from an
        // earlier test are dropped first.
        RecordingJobScheduler.work.clear();
        // A new app process: no widget work of the last test's app is still under way.
        java.lang.reflect.Field busy = IntentJobQueue.class.getDeclaredField("busy");
        busy.setAccessible(true);
        busy.set(IntentJobQueue.getInstance(), false);
        java.lang.reflect.Field pending = IntentJobQueue.class.getDeclaredField("pending");
        pending.setAccessible(true);
        ((java.util.Queue<?>) pending.get(IntentJobQueue.getInstance())).clear();
        music = Jobs.threeSongs(temp.newFolder("music"));
        activity = Jobs.start(music);
        Jobs.clickRow(activity, "Second Song");
        Jobs.waitFor("the song to play", () -> Jobs.service.get().isPlaying());
        // the player's broadcasts of this song are over before a widget is added
        Jobs.waitFor("the song's broadcast", () -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
                .stream().anyMatch(sent -> "music.technostore.mp3player.playstatechanged".equals(sent.getAction())));
        // Moves the main looper's clock on by two seconds so that messages posted with a delay run
        // before any widget exists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Jobs.frame();
        // Each test creates widgets and reads their views through this shadow.
        widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
    }

    /**
     * Lets the app run, with the system's part for the widgets: the work the widget providers
     * queue for their JobIntentServices is handed to those services.
     */
    private static void settle(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Each poll first hands over every intent queued so far and then checks the condition, so
        // work that earlier work queues is picked up on a later poll.
        Jobs.waitFor(what, () -> {
            List<Intent> queued;
            synchronized (RecordingJobScheduler.work) {
                // Copying and clearing under the same lock that RecordingJobScheduler.enqueue
                // takes means no intent is handed over twice or lost, even while worker threads
                // enqueue more.
                queued = new ArrayList<>(RecordingJobScheduler.work);
                RecordingJobScheduler.work.clear();
            }
            for (Intent intent : queued) {
                @SuppressWarnings("unchecked")
                Class<? extends JobIntentService> type = (Class<? extends JobIntentService>)
                        Class.forName(intent.getComponent().getClassName());
                JobIntentService service = Robolectric.buildService(type).create().get();
                // onHandleWork is protected on JobIntentService, so it is reached by reflection.
                Method work = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
                work.setAccessible(true);
                // the system runs the work on a thread of its own
                new Thread(() -> {
                    try {
                        work.invoke(service, intent);
                    } catch (Exception e) {
                        // This error ends only the worker thread; it does not reach the test's
                        // thread directly.
                        throw new AssertionError(e);
                    }
                }).start();
            }
            return condition.call();
        });
    }

    // Fails with the view id, instead of a null pointer later, when the widget layout lacks the
    // view.
    private static View view(View widget, int id) {
        View view = widget.findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + id + " on the widget");
        }
        return view;
    }

    private static void tap(View widget, int id) {
        view(widget, id).performClick();
        Jobs.frame();
    }

    // The heart counts as empty when its filter equals a white SRC_ATOP PorterDuffColorFilter; the
    // check relies on PorterDuffColorFilter equality by colour and mode.
    private static boolean whiteHeart(View widget) {
        return new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
                .equals(((ImageView) view(widget, R.id.image_favourite)).getColorFilter());
    }

    private static Intent startedActivity() {
        // Each call takes the next recorded activity start off the shadow's list, so one call
        // consumes one start.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The small widget shows the playing song; its toggle pauses; its cover opens the app. */
    @Test
    public void smallWidgetShowsTheSongAndPauses() throws Exception {
        // createWidget returns the widget's id; the widget only shows the song after the
        // provider's queued work has run, hence settle rather than a plain wait.
        int id = widgets.createWidget(SmallWidget.class, R.layout.widget_small);
        settle("the widget to show the song", () -> Jobs.texts(widgets.getViewFor(id)).contains("Second Song"));

        tap(widgets.getViewFor(id), R.id.image_playpause);
        settle("the pause", () -> !Jobs.service.get().isPlaying());

        tap(widgets.getViewFor(id), R.id.imageView_cover);
        Intent open = startedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }

    /** The standard widget shows the song; next moves on. */
    @Test
    public void standardWidgetShowsTheSongAndSkips() throws Exception {
        int id = widgets.createWidget(StandardWidget.class, R.layout.widget_standard);
        settle("the widget to show the song", () -> Jobs.texts(widgets.getViewFor(id)).contains("Second Song"));
        // The id of the song playing before the tap; the next button must change it.
        long before = Jobs.service.get().getCurrentSongId();

        tap(widgets.getViewFor(id), R.id.image_next);
        settle("the next song", () -> Jobs.service.get().getCurrentSongId() != before);
    }

    /** The 4x1 widget's heart adds the playing song to the favourites and back out, and redraws. */
    @Test
    public void standard4x1WidgetTogglesTheFavourite() throws Exception {
        int id = widgets.createWidget(StandardWidget4x1.class, R.layout.widget_standard_4x1);
        settle("the widget to show the song", () -> Jobs.texts(widgets.getViewFor(id)).contains("Second Song"));
        // The playing song's file path, which is the key the favourite check uses.
        String path = new File(music, "second.wav").getAbsolutePath();
        assertFalse(PlaylistProvider.isFavourite(activity, path));

        tap(widgets.getViewFor(id), R.id.image_favourite);
        // The favourite is stored first and the heart redraws afterwards, so the two are waited
        // for separately, each time the heart is tapped.
        settle("the favourite", () -> PlaylistProvider.isFavourite(activity, path));
        settle("the heart to fill", () -> !whiteHeart(widgets.getViewFor(id)));
        tap(widgets.getViewFor(id), R.id.image_favourite);
        settle("the favourite to go", () -> !PlaylistProvider.isFavourite(activity, path));
        settle("the heart to empty", () -> whiteHeart(widgets.getViewFor(id)));

        // The queue button's started activity is matched by the end of its class name.
        tap(widgets.getViewFor(id), R.id.image_playqueue);
        Intent queue = startedActivity();
        assertTrue(queue.getComponent().getClassName().endsWith("QueueActivity"));
    }

    /** The icon widget opens the app. */
    @Test
    public void iconWidgetOpensTheApp() throws Exception {
        int id = widgets.createWidget(IconWidget.class, R.layout.widget_icon);
        // The icon widget queues no service work, so a frame is enough before its view is read.
        Jobs.frame();
        View widget = widgets.getViewFor(id);
        // The first clickable view inside the widget is tapped, whatever its id.
        View clickable = Jobs.firstClickable(widget);
        clickable.performClick();
        Intent open = startedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }
}
