// Stand-in for com.jakewharton.rxrelay2.BehaviorRelay (obfuscated name com.c.b.b_2): a() is create(), a(t) is accept(t).
package com.c.b;

import com.jakewharton.rxrelay2.BehaviorRelay;

public final class b_2<T> extends a.b.m<T> implements a.b.e.f<T> {
    private final BehaviorRelay<T> relay;

    private b_2(BehaviorRelay<T> relay) {
        super(relay);
        this.relay = relay;
    }

    /** create */
    public static <T> b_2<T> a() {
        return new b_2<T>(BehaviorRelay.<T>create());
    }

    /** accept */
    @Override
    public void a(T value) {
        relay.accept(value);
    }
}
