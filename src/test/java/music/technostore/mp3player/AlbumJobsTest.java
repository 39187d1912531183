/*
 * Robolectric tests that start the main activity over a fresh temporary music folder, switch to
 * the Albums tab and open the "Album One" row. The first test checks that the album screen lists
 * only that album's songs. The second test reads the album toolbar's menu titles and fires the Z
 * to A item, then the A to Z item. After each it checks the stored sort order, the row order or
 * the adapter's section index. Each test gets its own folder from the TemporaryFolder rule, so no
 * files pass between tests.
 */
package music.technostore.mp3player;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import music.technostore.mp3player.activities.MainActivity;
import music.technostore.mp3player.adapters.AlbumSongsAdapter;
import music.technostore.mp3player.utils.AppPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Albums tab opens an album with its songs only. */
@RunWith(RobolectricTestRunner.class)
public class AlbumJobsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void albumsTabOpensAnAlbum() throws Exception {
        MainActivity activity = Jobs.start(Jobs.threeSongs(temp.newFolder("music")));
        Jobs.selectTab(activity, "Albums");

        Jobs.clickRow(activity, "Album One");

        // Only texts under fragment_container are read, so a song is found only if the album
        // screen shows it; "Third Song" missing shows the list is filtered to the album.
        List<String> texts = Jobs.texts(activity.findViewById(R.id.fragment_container));
        assertTrue(texts.toString(), texts.contains("First Song"));
        assertTrue(texts.toString(), texts.contains("Second Song"));
        assertFalse(texts.toString(), texts.contains("Third Song"));
    }

    /**
     * The album screen's menu offers the sort orders; picking one keeps it for the album screen,
     * reorders the songs and turns the index on for A to Z only.
     */
    @Test
    public void albumMenuOffersTheSortOrders() throws Exception {
        MainActivity activity = Jobs.start(Jobs.threeSongs(temp.newFolder("music")));
        Jobs.selectTab(activity, "Albums");
        Jobs.clickRow(activity, "Album One");

        // The album fragment's own view scopes the toolbar and recyclerview lookups to the album
        // screen.
        View screen = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        List<String> items = new ArrayList<>();
        // Titles are gathered by index; containsAll lets the menu carry other items besides the
        // three sort orders.
        for (int i = 0; i < toolbar.getMenu().size(); i++) {
            items.add(toolbar.getMenu().getItem(i).getTitle().toString());
        }
        assertTrue(items.toString(), items.containsAll(Arrays.asList("Sort A to Z", "Sort Z to A", "Sort by year")));

        // Fires the menu item as if the user picked it, with no flags.
        toolbar.getMenu().performIdentifierAction(R.id.menu_sort_by_za, 0);
        Jobs.settle();
        // The preference keeps the raw ordering clause, so Z to A is stored as "title_key DESC".
        assertEquals("title_key DESC", AppPreferences.getInstance(activity).getAlbumSongSortOrder());
        // The new order is polled for rather than checked once. The contains guard matters: if
        // "Second Song" were missing, indexOf would give -1, which is below any real index and
        // would pass.
        assertTrue(Jobs.settleUntil(() -> {
            List<String> rows = Jobs.texts(screen);
            return rows.contains("Second Song") && rows.indexOf("Second Song") < rows.indexOf("First Song");
        }));

        toolbar.getMenu().performIdentifierAction(R.id.menu_sort_by_az, 0);
        Jobs.settle();
        RecyclerView songs = screen.findViewById(R.id.recyclerview);
        assertTrue(((AlbumSongsAdapter) songs.getAdapter()).getSectionsEnabled());
    }
}
