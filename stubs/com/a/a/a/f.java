// Stand-in for com.annimon.stream.function.IndexedFunction (obfuscated name com.a.a.a.f): a(index, t) is apply(index, t).
package com.a.a.a;

public interface f<T, R> extends com.annimon.stream.function.IndexedFunction<T, R> {
    R a(int index, T value);

    @Override
    default R apply(int index, T value) {
        return a(index, value);
    }
}
