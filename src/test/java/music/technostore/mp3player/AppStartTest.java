package music.technostore.mp3player;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import music.technostore.mp3player.activities.MainActivity;
import music.technostore.mp3player.stubs.AudioFiles;
import music.technostore.mp3player.utils.AppPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void launcherIntentListsTheSongsOfTheMediaStore() throws Exception {
        File music = temp.newFolder("music");
        AudioFiles.write(new File(music, "a.wav"), 2, "Morning Tune", "Ann", "Days", "Pop", 1);
        AudioFiles.write(new File(music, "b.wav"), 3, "Evening Tune", "Bob", "Nights", "Jazz", 1);
        StartApp.registerMediaStore(music);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        StartApp.grantStoragePermission(activity);
        StartApp.idle();

        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains("Morning Tune"));
        assertTrue(texts.toString(), texts.contains("Evening Tune"));
    }

    /** A4/K6: the next launch is no first launch (no new scan): the now-playing card keeps the time the first set. */
    @Test
    public void nextLaunchIsNoFirstLaunch() throws Exception {
        JobsABCF.start(JobsABCF.threeSongs(temp.newFolder("music")));
        AppPreferences preferences = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        long shown = preferences.getPlayingCardShowTime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));

        JobsABCF.main.pause().stop().destroy();
        Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        JobsABCF.settle();

        assertEquals(shown, preferences.getPlayingCardShowTime());
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
