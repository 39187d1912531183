package music.technostore.mp3player.widgets.indexScroller;

import java.util.List;

/**
 * Prepares a list for the index scroller before it is shown.
 */
public class IndexHelper {

    public static void prepare(List<? extends IndexedItem> items) {
        IndexScrollerUtils.updateIndex(items);
    }
}
