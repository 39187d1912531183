// Stand-in for com.annimon.stream.function.ToLongFunction (obfuscated name com.a.a.a.m): a(t) is applyAsLong(t).
package com.a.a.a;

public interface m<T> extends com.annimon.stream.function.ToLongFunction<T> {
    long a(T value);

    @Override
    default long applyAsLong(T value) {
        return a(value);
    }
}
