package music.technostore.mp3player.widgets.indexScroller;

/**
 * The section index of an adapter, as the index scroller reads it (like SectionIndexer).
 */
public interface SectionedAdapterInterface {

    Object[] getSections();

    int getPositionForSection(int section);

    int getSectionForPosition(int position);
}
