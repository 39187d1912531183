// Stand-in for com.jakewharton.rxbinding2.view.RxView (obfuscated name com.c.a.b.b_2): a(view) clicks, b(view) layoutChanges.
package com.c.a.b;

import android.view.View;

import com.jakewharton.rxbinding2.view.RxView;

public final class b_2 {
    private b_2() {
    }

    /** clicks */
    public static a.b.m<Object> a(View view) {
        return new a.b.m<Object>(RxView.clicks(view));
    }

    /** layoutChanges */
    public static a.b.m<Object> b(View view) {
        return new a.b.m<Object>(RxView.layoutChanges(view));
    }
}
