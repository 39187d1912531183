package music.technostore.mp3player.widgets.indexScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Works out the index scroller's sections. An item's section is the upper-cased first letter of
 * its title; titles that start with anything else (a digit, a sign) or are empty go under "#".
 * Consecutive items with the same section make one section, so a list should be sorted by title
 * first.
 */
public class IndexScrollerUtils {

    static final String OTHER_SECTION = "#";

    static String sectionOf(String title) {
        if (title == null || title.isEmpty()) {
            return OTHER_SECTION;
        }
        char first = title.charAt(0);
        if (!Character.isLetter(first)) {
            return OTHER_SECTION;
        }
        return String.valueOf(Character.toUpperCase(first));
    }

    /**
     * Stores each item's section in it, so that binding and building sections later need not
     * work it out again.
     */
    public static void updateIndex(List<? extends IndexedItem> items) {
        if (items == null) {
            return;
        }
        for (IndexedItem item : items) {
            if (item != null) {
                item.section = sectionOf(item.getIndexTitle());
            }
        }
    }

    /**
     * {@link #updateIndex} for the album grid.
     */
    public static void a(List<? extends IndexedItem> albums) {
        updateIndex(albums);
    }

    /**
     * Stores each item's section in it and returns the list's sections.
     */
    public static Object[] buildSections(List<? extends IndexedItem> items) {
        updateIndex(items);
        return buildSections(items, new ArrayList<Integer>(), 0);
    }

    /**
     * Returns the labels of the list's sections in order and fills positions with the adapter
     * position where each starts (its index in items plus offset, for rows above the items).
     */
    public static Object[] buildSections(List<? extends IndexedItem> items, ArrayList<Integer> positions, int offset) {
        positions.clear();
        List<String> sections = new ArrayList<>();
        if (items == null) {
            return sections.toArray();
        }
        String last = null;
        for (int i = 0; i < items.size(); i++) {
            IndexedItem item = items.get(i);
            if (item == null) {
                continue;
            }
            String section = item.section != null ? item.section : sectionOf(item.getIndexTitle());
            if (!section.equals(last)) {
                sections.add(section);
                positions.add(i + offset);
                last = section;
            }
        }
        return sections.toArray();
    }
}
