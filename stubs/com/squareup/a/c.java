// Stand-in for com.squareup.sqlbrite2.QueryObservable (named com.squareup.a.c after its obfuscated neighbours): hands on to the real class.
package com.squareup.a;

import android.database.Cursor;

import com.squareup.sqlbrite2.QueryObservable;

import java.util.List;

public final class c extends a.b.m<e_2.c_2> {
    private final QueryObservable queries;

    c(QueryObservable queries) {
        super(queries.map(e_2.c_2::new));
        this.queries = queries;
    }

    /** mapToList */
    public <T> a.b.m<List<T>> a(a.b.e.g<Cursor, T> mapper) {
        return new a.b.m<List<T>>(queries.mapToList(mapper));
    }
}
