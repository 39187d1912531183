/*
 * Wraps a downstream subscriber so that each emitted query is run, its cursor is read row by row
 * through the mapper into a list, and that list is passed on. The operator's a method only builds
 * a CursorListSubscriber; all reading, closing and error routing happens in that subscriber's a_.
 */
package music.technostore.mp3player.data;

import a.b.c.b_2;
import a.b.e.g;
import a.b.p;
import a.b.s;

import android.database.Cursor;

import com.squareup.a.e_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Operator which runs each emitted query and maps its cursor to {@code List<T>}, using the given
 * Function to turn Cursor rows into T instances. The cursor is closed after it has been read.
 *
 * @param <T> the type of object each row is mapped to.
 */
public final class CursorListOperator<T> implements p<List<T>, e_2.c_2> {

    /**
     * Called once per row, with the cursor already moved to that row.
     */
    private final g<Cursor, T> mapper;

    CursorListOperator(g<Cursor, T> mapper) {
        this.mapper = mapper;
    }

    @Override
    public s<? super e_2.c_2> a(
            s<? super List<T>> subscriber) {
        return new CursorListSubscriber<T>(subscriber, mapper);
    }

    final static class CursorListSubscriber<T> extends a.b.g.a_2<e_2.c_2> {
        private final s<? super List<T>> downstream;
        private final g<Cursor, T> cursorMapper;

        CursorListSubscriber(s<? super List<T>> downstream,
                             g<Cursor, T> cursorMapper) {
            this.downstream = downstream;
            this.cursorMapper = cursorMapper;
        }

        @Override
        protected void c() {
            downstream.a(this);
        }

        @Override
        public void a_(e_2.c_2 query) {
            try {
                // A null cursor emits nothing for this query, and the subscriber stays in place
                // for later ones.
                Cursor cursor = query.a();
                if (cursor == null) {
                    return;
                }

                // When v_() is true before reading, the cursor is still closed so it is not left
                // open.
                if (v_()) {
                    cursor.close();
                    return;
                }

                // The list is presized to the cursor's row count.
                List<T> list = new ArrayList<T>(cursor.getCount());
                try {
                    while (cursor.moveToNext()) {
                        list.add(cursorMapper.a(cursor));
                    }
                } finally {
                    cursor.close();
                }

                if (!v_()) {
                    downstream.a_(list);
                }
            } catch (Throwable t) {
                // Any failure, from query.a() or from the mapper, goes to this object's
                // a(Throwable), which forwards it downstream or to a.b.h.a_2 depending on v_().
                b_2.b(t);
                a(t);
            }
        }

        @Override
        public void t_() {
            if (!v_()) {
                downstream.t_();
            }
        }

        @Override
        public void a(Throwable throwable) {
            if (v_()) {
                a.b.h.a_2.a(throwable);
            } else {
                downstream.a(throwable);
            }
        }
    }
}
