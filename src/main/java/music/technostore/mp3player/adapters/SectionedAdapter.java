/*
 * Base adapter that builds index scroller sections from the subclass's items through
 * IndexScrollerUtils and maps a section back to its adapter position. Subclasses supply items, may
 * add a position offset and may react after each rebuild.
 */
package music.technostore.mp3player.adapters;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import music.technostore.mp3player.widgets.indexScroller.IndexScrollerUtils;
import music.technostore.mp3player.widgets.indexScroller.IndexedItem;
import music.technostore.mp3player.widgets.indexScroller.SectionedAdapterInterface;

public abstract class SectionedAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T>
        implements SectionedAdapterInterface {
    private boolean sectionsEnabled =true;
    /**
     * Passed to IndexScrollerUtils.buildSections on each getSections call and read by
     * getPositionForSection.
     */
    private ArrayList<Integer> sectionPositions = new ArrayList<Integer>();

    public void setSectionsEnabled(boolean enabled)
    {
        sectionsEnabled = enabled;
    }

    public boolean getSectionsEnabled()
    {
        return sectionsEnabled;
    }

    @Override
    public Object[] getSections() {
        if (getSectionsEnabled()) {
            // Returns null when sections are disabled; onSectionsChanged runs after each rebuild.
            final Object[] sections =  IndexScrollerUtils.buildSections(getItems(), sectionPositions, getSectionOffset());
            onSectionsChanged();
            return sections;
        } else
            return null;
    }

    @Override
    public int getPositionForSection(int section) {
        // With positions [0, 4, 9], section 1 gives 4 and section 3 gives -1; before getSections
        // runs, the list is empty and every section gives -1.
        return section < 0 || section >= sectionPositions.size() ?
                -1 : sectionPositions.get(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        // Always 0 for every position.
        return 0;
    }

    protected void onSectionsChanged()
    {

    }

    protected abstract List<? extends IndexedItem> getItems();

    /**
     * Offset given to buildSections; defaults to 0.
     */
    protected int getSectionOffset() {
        return 0;
    }
}
