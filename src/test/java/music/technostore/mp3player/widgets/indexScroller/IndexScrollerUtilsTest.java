/*
 * Checks that IndexScrollerUtils.buildSections turns a list of index titles into section labels
 * and fills a list with the position where each section starts. Item is a minimal IndexedItem that
 * returns the given title.
 */
package music.technostore.mp3player.widgets.indexScroller;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IndexScrollerUtilsTest {

    @Test
    public void sectionsStartWhereTheFirstLetterChanges() {
        List<Item> albums = Arrays.asList(new Item("99 Luftballons"), new Item("abba"), new Item("Abbey Road"),
                new Item("Beatles"), new Item(""));
        ArrayList<Integer> positions = new ArrayList<>();

        // Worked case: "99 Luftballons" at index 0 starts "#", "abba" at 1 starts "A", "Abbey
        // Road" at 2 joins "A" despite the case difference, "Beatles" at 3 starts "B", and the
        // empty title at 4 starts "#" again. Each recorded position is the item's index plus the 1
        // passed as the last argument.
        Object[] sections = IndexScrollerUtils.buildSections(albums, positions, 1);

        assertArrayEquals(new Object[]{"#", "A", "B", "#"}, sections);
        // "#" appears twice because a section starts wherever the label changes from the previous
        // item's; labels that are not next to each other are not merged.
        assertEquals(Arrays.asList(1, 2, 4, 5), positions);
    }

    /**
     * The smallest IndexedItem buildSections needs: only its index title.
     */
    private static class Item extends IndexedItem {
        private final String title;

        Item(String title) {
            this.title = title;
        }

        @Override
        public String getIndexTitle() {
            return title;
        }
    }
}
