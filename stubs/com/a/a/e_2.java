// Stand-in for com.annimon.stream.IntStream (obfuscated name com.a.a.e_2): hands on to the real class.
package com.a.a;

import com.annimon.stream.IntStream;
import com.annimon.stream.function.IntPredicate;

public final class e_2 {
    private final IntStream stream;

    private e_2(IntStream stream) {
        this.stream = stream;
    }

    /** range */
    public static e_2 a(int from, int to) {
        return new e_2(IntStream.range(from, to));
    }

    /** filter */
    public e_2 a(IntPredicate predicate) {
        return new e_2(stream.filter(predicate));
    }

    /** findFirst */
    public i b() {
        return new i(stream.findFirst());
    }
}
