// Stand-in for com.annimon.stream.LongStream (named com.a.a.f after its obfuscated neighbours): a() is toArray().
package com.a.a;

import com.annimon.stream.LongStream;

public final class f {
    private final LongStream stream;

    f(LongStream stream) {
        this.stream = stream;
    }

    /** toArray */
    public long[] a() {
        return stream.toArray();
    }
}
