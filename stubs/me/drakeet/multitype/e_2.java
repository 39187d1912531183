// Stand-in for me.drakeet.multitype.MultiTypeAdapter (obfuscated name me.drakeet.multitype.e_2): the real class.
package me.drakeet.multitype;

import java.util.List;

public class e_2 extends MultiTypeAdapter {

    /** getItems(). */
    public List<?> a() {
        return getItems();
    }

    /** register(clazz, binder). */
    public <T> void a(Class<? extends T> clazz, ItemViewBinder<T, ?> binder) {
        register(clazz, binder);
    }

    /** setItems(items). */
    public void a(List<?> items) {
        setItems(items);
    }
}
