package music.technostore.mp3player.widgets;

/**
 * An adapter whose rows the index scroller can label. Adapters override getSectionName or
 * getSectionTitle; the scroller asks getSectionName, which falls back to getSectionTitle.
 */
public interface IndexScrollable {

    default String getSectionName(int position) {
        return getSectionTitle(position);
    }

    default String getSectionTitle(int position) {
        return "";
    }
}
