package music.technostore.mp3player.youtube.fragment;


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
    public void allChartsListsTheChartsAndACardOpensOne() throws Exception {
        MainActivity main = JobsHIJ.startOnline(temp.newFolder("music"));
        JobsHIJ.click(main, "all_chart_title");
        JobsHIJ.row(main, "1. Sample song 1 of UK chart - Sample artist 1");
        JobsHIJ.row(main, "3. Sample song 3 of Spotify - Sample artist 3").performClick();
        JobsHIJ.waitFor("the chart's list", () -> JobsHIJ.screen(main).contains("Sample song 1 of Spotify"));
    }

    /** A genre card opens the genre's list too; a chart the server doesn't know shows no tracks. */
    @Test
    public void genreCardListsItsTracksAndAnUnknownChartShowsNone() throws Exception {
        MainActivity main = JobsHIJ.startOnline(temp.newFolder("music"));
        JobsHIJ.click(main, "genre_rock");
        JobsHIJ.waitFor("the genre's tracks", () -> JobsHIJ.screen(main).toString().contains("of Rock"));

        PowerSavingHelper.showPlaylistDetails(main, new Category(99, "Nothing", new ArrayList<>()));
        JobsHIJ.waitFor("the empty state", () -> JobsHIJ.screen(main).contains(main.getString(R.string.state_no_data)));
        assertFalse(JobsHIJ.screen(main).toString().contains("Sample song"));
    }

    /** With online music off (the default) the pager starts with the library tabs. */
    @Test
    public void withOnlineMusicOffThereIsNoOnlineTab() throws Exception {
        MainActivity main = JobsHIJ.start(temp.newFolder("music"));
        android.support.design.widget.TabLayout tabs = main.findViewById(R.id.tabs);
        assertTrue(main.getString(R.string.songs).contentEquals(tabs.getTabAt(0).getText()));
        assertFalse(JobsHIJ.screen(main).contains(main.getString(R.string.online)));
    }
}
