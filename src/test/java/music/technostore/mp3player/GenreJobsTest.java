/*
 * Starts the app over three songs, selects the Genres tab, taps the Jazz row and checks the
 * fragment container. Third Song is the only song tagged Jazz, so it must be listed while First
 * Song, tagged Rock, must not.
 */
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

/** The Genres tab opens a genre with its songs only. */
@RunWith(RobolectricTestRunner.class)
public class GenreJobsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void genresTabOpensAGenre() throws Exception {
        MainActivity activity = Jobs.start(Jobs.threeSongs(temp.newFolder("music")));
        Jobs.selectTab(activity, "Genres");

        // clickRow waits for a list row showing Jazz, clicks that text or its nearest clickable
        // parent, then settles.
        Jobs.clickRow(activity, "Jazz");

        // Only visible texts under the fragment container are read, so the tab bar and drawer do
        // not count.
        List<String> texts = Jobs.texts(activity.findViewById(R.id.fragment_container));
        assertTrue(texts.toString(), texts.contains("Third Song"));
        assertFalse(texts.toString(), texts.contains("First Song"));
    }
}
