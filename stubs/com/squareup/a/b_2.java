// Stand-in for com.squareup.sqlbrite2.BriteDatabase (obfuscated name com.squareup.a.b_2): hands on to the real class.
package com.squareup.a;

import android.content.ContentValues;
import android.database.Cursor;

import com.squareup.sqlbrite2.BriteDatabase;

public final class b_2 {
    private final BriteDatabase database;

    b_2(BriteDatabase database) {
        this.database = database;
    }

    /** newTransaction */
    public c_2 c() {
        return new c_2(database.newTransaction());
    }

    /** createQuery */
    public c a(String table, String sql, String... args) {
        return new c(database.createQuery(table, sql, args));
    }

    /** query */
    public Cursor a(String sql, String... args) {
        return database.query(sql, args);
    }

    /** insert */
    public long a(String table, ContentValues values) {
        return database.insert(table, values);
    }

    /** insert */
    public long a(String table, ContentValues values, int conflictAlgorithm) {
        return database.insert(table, values, conflictAlgorithm);
    }

    /** update */
    public int a(String table, ContentValues values, String whereClause, String... whereArgs) {
        return database.update(table, values, whereClause, whereArgs);
    }

    /** update */
    public int a(String table, ContentValues values, int conflictAlgorithm, String whereClause, String... whereArgs) {
        return database.update(table, values, conflictAlgorithm, whereClause, whereArgs);
    }

    /** delete */
    public int b(String table, String whereClause, String... whereArgs) {
        return database.delete(table, whereClause, whereArgs);
    }

    /** Stand-in for BriteDatabase.Transaction (obfuscated name b_2.c_2): a() markSuccessful, b() end. */
    public static final class c_2 {
        /**
         * Unlike BriteDatabase.Transaction, which is Closeable, this has no close or
         * yieldIfContendedSafely, so it cannot go in try-with-resources and b() must be called to
         * end it.
         */
        private final BriteDatabase.Transaction transaction;

        c_2(BriteDatabase.Transaction transaction) {
            this.transaction = transaction;
        }

        /** markSuccessful */
        public void a() {
            transaction.markSuccessful();
        }

        /** end */
        public void b() {
            transaction.end();
        }
    }
}
