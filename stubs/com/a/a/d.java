// Stand-in for com.annimon.stream.IntPair (named com.a.a.d after its obfuscated neighbours): a() is getFirst().
package com.a.a;

import com.annimon.stream.IntPair;

public final class d<T> {
    private final IntPair<T> pair;

    d(IntPair<T> pair) {
        this.pair = pair;
    }

    /** getFirst */
    public int a() {
        return pair.getFirst();
    }
}
