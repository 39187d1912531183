package music.technostore.mp3player.youtube.fragment;

import android.support.design.widget.TabLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import music.technostore.mp3player.Jobs;
import music.technostore.mp3player.R;
import music.technostore.mp3player.activities.MainActivity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Online home: MainFragment clears the online switch before the pager is built, so the app
 * starts without the Online tab, and with it the chart and genre lists and all charts,
 * which only that tab opens.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineHomeFragmentTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void thePagerStartsWithoutTheOnlineTab() throws Exception {
        MainActivity main = Jobs.start(Jobs.twoSongs(temp.newFolder("music")));
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertTrue(main.getString(R.string.songs).contentEquals(tabs.getTabAt(0).getText()));
        for (int i = 0; i < tabs.getTabCount(); i++) {
            assertFalse(main.getString(R.string.online).contentEquals(tabs.getTabAt(i).getText()));
        }
    }
}
