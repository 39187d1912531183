/*
 * Checks ActivityLifecycleHelper's foreground and background tracking on the shared helper from
 * getInstance. A pause counts as going to the background only if no activity resumes within 500
 * ms. Player resume and pause calls produce their own events, and a repeated resume adds none.
 * Each event is recorded as a string so that the order can be compared in one assertion.
 */
package music.technostore.mp3player.utils;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivityLifecycleHelperTest {

    @Test
    public void appGoesToBackgroundOnlyWhenNoActivityResumesWithinTheDelay() {
        ActivityLifecycleHelper helper = ActivityLifecycleHelper.getInstance();
        helper.register(RuntimeEnvironment.getApplication());
        List<String> events = new ArrayList<>();
        ActivityLifecycleHelper.LifecycleListener listener = new ActivityLifecycleHelper.LifecycleListener() {
            public void onPlayerBackground() { events.add("player background"); }
            public void onPlayerForeground() { events.add("player foreground"); }
            public void onAppBackground() { events.add("background"); }
            public void onAppForeground() { events.add("foreground"); }
        };
        helper.addListener(listener);
        try {
            // A set-up activity has been resumed, so the app is in the foreground and that
            // activity is current.
            ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
            assertFalse(helper.isInBackground());
            assertEquals(first.get(), helper.getCurrentActivity());

            // Moving to a second activity: a pause and a resume within 500 ms change nothing.
            first.pause();
            // The second activity is also paused, so no activity is resumed while the delay runs
            // out.
            Robolectric.buildActivity(Activity.class).setup().pause();
            // At 499 ms the delay has not yet passed. One more millisecond reaches 500 ms, and the
            // helper reports the background.
            ShadowLooper.idleMainLooper(499, TimeUnit.MILLISECONDS);
            assertFalse(helper.isInBackground());
            ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
            assertTrue(helper.isInBackground());

            helper.onPlayerResumed();
            // The second resume adds no event, so the list shows a single "player foreground"
            // before the pause.
            helper.onPlayerResumed();
            helper.onPlayerPaused();
            assertEquals("[foreground, background, player foreground, player background]", events.toString());
        } finally {
            // Removing the listener in finally, even after a failed assertion, keeps it from
            // getting events once this test is over.
            helper.removeListener(listener);
        }
    }
}
