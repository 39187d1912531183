/*
 * Compares an old and a new list of Genre entries for the diff base class it extends. a() and b()
 * give the old and new lengths, with a null list counting as zero. a(int, int) pairs entries whose
 * a fields are equal under ==, and b(int, int) then checks their contents with equals.
 */
package music.technostore.mp3player.diffcallbacks;

import java.util.List;

import music.technostore.mp3player.model.Genre;

public class EntryDiffCallback extends android.support.v7.d.c_2.a_2 {
    private List<Genre> oldItems;
    private List<Genre> newItems;

    public EntryDiffCallback(List<Genre> newItems, List<Genre> oldItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public int a() {
        return oldItems != null ? oldItems.size() : 0;
    }

    @Override
    public int b() {
        return newItems != null ? newItems.size() : 0;
    }

    @Override
    public boolean a(int oldItemPosition, int newItemPosition) {
        return oldItems.get(oldItemPosition).a == newItems.get(newItemPosition).a;
    }

    @Override
    public boolean b(int oldItemPosition, int newItemPosition) {
        return oldItems.get(oldItemPosition).equals(newItems.get(newItemPosition));
    }
}
