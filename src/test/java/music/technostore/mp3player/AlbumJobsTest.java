package music.technostore.mp3player;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import music.technostore.mp3player.activities.MainActivity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** B3, B4: the Albums tab opens an album with its songs only. */
@RunWith(RobolectricTestRunner.class)
public class AlbumJobsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void albumsTabOpensAnAlbum() throws Exception {
        MainActivity activity = JobsABCF.start(JobsABCF.threeSongs(temp.newFolder("music")));
        JobsABCF.selectTab(activity, "Albums");

        JobsABCF.clickRow(activity, "Album One");

        List<String> texts = JobsABCF.texts(activity.findViewById(R.id.fragment_container));
        assertTrue(texts.toString(), texts.contains("First Song"));
        assertTrue(texts.toString(), texts.contains("Second Song"));
        assertFalse(texts.toString(), texts.contains("Third Song"));
    }
}
