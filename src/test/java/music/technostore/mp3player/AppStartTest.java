package music.technostore.mp3player;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import music.technostore.mp3player.activities.MainActivity;
import music.technostore.mp3player.stubs.AudioFiles;

import static org.junit.Assert.assertTrue;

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
