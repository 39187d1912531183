// Stand-in for com.annimon.stream.function.Predicate (obfuscated name com.a.a.a.j): a(t) is test(t).
package com.a.a.a;

public interface j<T> extends com.annimon.stream.function.Predicate<T> {
    boolean a(T value);

    @Override
    default boolean test(T value) {
        return a(value);
    }
}
