// Stand-in for com.annimon.stream.function.Function (obfuscated name com.a.a.a.e_2): a(t) is apply(t).
package com.a.a.a;

public interface e_2<T, R> extends com.annimon.stream.function.Function<T, R> {
    R a(T value);

    @Override
    default R apply(T value) {
        return a(value);
    }
}
