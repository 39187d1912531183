// Stand-in for android.support.v7.util.DiffUtil (obfuscated name android.support.v7.d.c_2, with a_2 = Callback and b_2 = DiffResult): hands on to the real classes.
package android.support.v7.d;

import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;

public final class c_2 {
    private c_2() {
    }

    /** calculateDiff(callback). */
    public static b_2 a(DiffUtil.Callback callback) {
        return new b_2(DiffUtil.calculateDiff(callback));
    }

    /** DiffUtil.Callback; the real methods hand on to a() / b() / a(int, int) / b(int, int). */
    public abstract static class a_2 extends DiffUtil.Callback {

        @Override
        public int getOldListSize() {
            return a();
        }

        @Override
        public int getNewListSize() {
            return b();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return a(oldItemPosition, newItemPosition);
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return b(oldItemPosition, newItemPosition);
        }

        /** getOldListSize. */
        public abstract int a();

        /** getNewListSize. */
        public abstract int b();

        /** areItemsTheSame. */
        public abstract boolean a(int oldItemPosition, int newItemPosition);

        /** areContentsTheSame. */
        public abstract boolean b(int oldItemPosition, int newItemPosition);
    }

    /** DiffUtil.DiffResult. */
    public static class b_2 {
        private final DiffUtil.DiffResult result;

        b_2(DiffUtil.DiffResult result) {
            this.result = result;
        }

        /** dispatchUpdatesTo(adapter). */
        public void a(RecyclerView.Adapter adapter) {
            result.dispatchUpdatesTo(adapter);
        }
    }
}
