// Stand-in for me.drakeet.multitype.ItemViewBinder (obfuscated name me.drakeet.multitype.c_2): the real class, handing its callbacks on to a(...).
package me.drakeet.multitype;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public abstract class c_2<T, VH extends RecyclerView.ViewHolder> extends ItemViewBinder<T, VH> {

    @Override
    protected VH onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return a(inflater, parent);
    }

    /** onCreateViewHolder; a binder overrides this or onCreateViewHolder. */
    protected VH a(LayoutInflater inflater, ViewGroup parent) {
        throw new UnsupportedOperationException(getClass().getName() + " creates no view holder");
    }

    @Override
    protected void onBindViewHolder(VH holder, T item) {
        a(holder, item);
    }

    /** onBindViewHolder; a binder overrides this or onBindViewHolder. */
    protected void a(VH holder, T item) {
        throw new UnsupportedOperationException(getClass().getName() + " binds no view holder");
    }

    /** getAdapter(). */
    protected final MultiTypeAdapter a() {
        return getAdapter();
    }
}
