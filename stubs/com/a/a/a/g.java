// Stand-in for com.annimon.stream.function.IndexedPredicate (obfuscated name com.a.a.a.g): a(index, t) is test(index, t).
package com.a.a.a;

public interface g<T> extends com.annimon.stream.function.IndexedPredicate<T> {
    boolean a(int index, T value);

    @Override
    default boolean test(int index, T value) {
        return a(index, value);
    }
}
