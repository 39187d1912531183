// Stand-in for com.squareup.sqlbrite2.SqlBrite (obfuscated name com.squareup.a.e_2): hands on to the real class.
package com.squareup.a;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.squareup.sqlbrite2.SqlBrite;

import io.reactivex.Scheduler;

public final class e_2 {
    private final SqlBrite sqlBrite;

    private e_2(SqlBrite sqlBrite) {
        this.sqlBrite = sqlBrite;
    }

    /** wrapDatabaseHelper */
    public b_2 a(SQLiteOpenHelper helper, Scheduler scheduler) {
        return new b_2(sqlBrite.wrapDatabaseHelper(helper, scheduler));
    }

    /** Stand-in for SqlBrite.Builder (obfuscated name e_2.a_2): a() is build(). */
    public static final class a_2 {
        private final SqlBrite.Builder builder = new SqlBrite.Builder();

        /** build */
        public e_2 a() {
            return new e_2(builder.build());
        }
    }

    /** Stand-in for SqlBrite.Query (obfuscated name e_2.c_2): a() is run(). */
    public static final class c_2 {
        private final SqlBrite.Query query;

        c_2(SqlBrite.Query query) {
            this.query = query;
        }

        /** run */
        public Cursor a() {
            return query.run();
        }
    }
}
