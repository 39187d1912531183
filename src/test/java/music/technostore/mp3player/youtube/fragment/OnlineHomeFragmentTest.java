package music.technostore.mp3player.youtube.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import music.technostore.mp3player.JobsHIJ;
import music.technostore.mp3player.R;
import music.technostore.mp3player.activities.MainActivity;
import music.technostore.mp3player.youtube.helper.PowerSavingHelper;
import music.technostore.mp3player.youtube.model.Category;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * J1 online home, J2 a chart's track list and J3 all charts, against the replacement chart
 * server on 127.0.0.1 (stubs OnlineServer over src/test/resources/online).
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineHomeFragmentTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @After
    public void onlineOff() {
        JobsHIJ.onlineOff();
    }

    @Test
    public void onlineTabChartCardListsTheChartsTracks() throws Exception {
        MainActivity main = JobsHIJ.startOnline(temp.newFolder("music"));
        assertTrue(JobsHIJ.screen(main).toString(), JobsHIJ.screen(main).contains(main.getString(R.string.billboard)));

        JobsHIJ.click(main, "chart_billboard");
        JobsHIJ.waitFor("the chart's tracks", () -> JobsHIJ.screen(main).contains("Sample song 1 of Billboard"));
        assertTrue(JobsHIJ.screen(main).contains("Sample artist 2"));
    }

    @Test
    public void allChartsListsEveryChartAndACardOpensIt() throws Exception {
        MainActivity main = JobsHIJ.startOnline(temp.newFolder("music"));
        JobsHIJ.click(main, "all_chart_title");
        JobsHIJ.waitFor("the charts", () -> JobsHIJ.screen(main).contains("1. Sample song 1 of iTunes - Sample artist 1"));
        View card = JobsHIJ.withText(main.getWindow().getDecorView(), "1. Sample song 1 of iTunes - Sample artist 1");
        while (!(card.getParent() instanceof RecyclerView)) {
            card = (View) card.getParent();
        }
        card.performClick();
        JobsHIJ.waitFor("the chart's list", () -> JobsHIJ.screen(main).contains("Sample song 5 of iTunes"));
    }

    /** A genre card opens the genre's list too; a chart the server doesn't know shows no tracks. */
    @Test
    public void genreCardListsItsTracksAndAnUnknownChartShowsNone() throws Exception {
        MainActivity main = JobsHIJ.startOnline(temp.newFolder("music"));
        JobsHIJ.click(main, "genre_rock");
        JobsHIJ.waitFor("the genre's tracks", () -> JobsHIJ.screen(main).toString().contains("of Rock"));

        PowerSavingHelper.showPlaylistDetails(main, new Category(99, "Nothing", new ArrayList<>()));
        JobsHIJ.idle();
        Thread.sleep(500);
        JobsHIJ.idle();
        System.out.println("DEBUGJ3 unknown " + JobsHIJ.screen(main));
        assertFalse(JobsHIJ.screen(main).toString().contains("Sample song"));
    }
}
