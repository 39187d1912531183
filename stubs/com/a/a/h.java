// Stand-in for com.annimon.stream.Optional (obfuscated name com.a.a.h): b() is get(), c() is isPresent().
package com.a.a;

import com.annimon.stream.Optional;

public final class h<T> {
    private final Optional<T> optional;

    h(Optional<T> optional) {
        this.optional = optional;
    }

    /** get */
    public T b() {
        return optional.get();
    }

    /** isPresent */
    public boolean c() {
        return optional.isPresent();
    }
}
