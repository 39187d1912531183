package music.technostore.mp3player.widgets.indexScroller;

import java.io.Serializable;

/**
 * An item the index scroller can file under a section: its title or name gives the section.
 * section is filled in by {@link IndexScrollerUtils} off the main thread, before the list is
 * shown, so binding a row never works it out again.
 */
public abstract class IndexedItem implements Serializable {

    /** The item's section label, or null until IndexScrollerUtils has run over its list. */
    public transient String section;

    /**
     * The text the item is filed under.
     */
    public abstract String getIndexTitle();
}
