package music.technostore.mp3player.fragments;

import android.app.Dialog;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import music.technostore.mp3player.JobsDEG;
import music.technostore.mp3player.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class PlaylistJobsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void explore() throws Exception {
        MainActivity activity = JobsDEG.start(JobsDEG.music(temp.newFolder("music")));
        JobsDEG.selectTab(activity, "Playlists");
        Thread.sleep(500);
        JobsDEG.idle();
        System.out.println("SCREEN1 " + JobsDEG.screen(activity));
        JobsDEG.click(activity.getWindow().getDecorView(), "iv_add_play_list");
        Thread.sleep(300);
        JobsDEG.idle();
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("DIALOG " + d + " " + JobsDEG.texts(d.getWindow().getDecorView()));
    }
}
