// Stand-in for com.annimon.stream.OptionalInt (obfuscated name com.a.a.i): b() is getAsInt(), c() is isPresent().
package com.a.a;

import com.annimon.stream.OptionalInt;

public final class i {
    private final OptionalInt optional;

    i(OptionalInt optional) {
        this.optional = optional;
    }

    /** getAsInt */
    public int b() {
        return optional.getAsInt();
    }

    /** isPresent */
    public boolean c() {
        return optional.isPresent();
    }
}
