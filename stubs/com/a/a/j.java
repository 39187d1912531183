// Stand-in for com.annimon.stream.Stream (obfuscated name com.a.a.j): hands on to the real class.
package com.a.a;

import com.annimon.stream.IntPair;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.annimon.stream.function.Function;
import com.annimon.stream.function.IndexedFunction;
import com.annimon.stream.function.IndexedPredicate;
import com.annimon.stream.function.Predicate;
import com.annimon.stream.function.ToLongFunction;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

public final class j<T> {
    private final Stream<T> stream;

    private j(Stream<T> stream) {
        this.stream = stream;
    }

    /** of */
    public static <T> j<T> a(Iterable<? extends T> iterable) {
        return new j<T>(Stream.<T>of(iterable));
    }

    /** of */
    @SafeVarargs
    public static <T> j<T> a(T... items) {
        return new j<T>(Stream.<T>of(items));
    }

    /** filter */
    public j<T> a(Predicate<? super T> predicate) {
        return new j<T>(stream.filter(predicate));
    }

    /** filterNot */
    public j<T> b(Predicate<? super T> predicate) {
        return new j<T>(stream.filterNot(predicate));
    }

    /** distinctBy */
    public <K> j<T> b(Function<? super T, ? extends K> classifier) {
        return new j<T>(stream.distinctBy(classifier));
    }

    /** forEach */
    public void a(Consumer<? super T> action) {
        stream.forEach(action);
    }

    /** map */
    public <R> j<R> a(Function<? super T, ? extends R> mapper) {
        return new j<R>(stream.<R>map(mapper));
    }

    /** mapIndexed */
    public <R> j<R> a(IndexedFunction<? super T, ? extends R> mapper) {
        return new j<R>(stream.<R>mapIndexed(mapper));
    }

    /** mapToLong */
    public f a(ToLongFunction<? super T> mapper) {
        return new f(stream.mapToLong(mapper));
    }

    /** sorted */
    public j<T> a(Comparator<? super T> comparator) {
        return new j<T>(stream.sorted(comparator));
    }

    /** sortBy */
    public <R extends Comparable<? super R>> j<T> c(Function<? super T, ? extends R> keyExtractor) {
        return new j<T>(stream.sortBy(keyExtractor));
    }

    /** groupBy */
    public <K> j<Map.Entry<K, List<T>>> d(Function<? super T, ? extends K> classifier) {
        return new j<Map.Entry<K, List<T>>>(stream.<K>groupBy(classifier));
    }

    /** findIndexed */
    public h<d<T>> a(IndexedPredicate<? super T> predicate) {
        Optional<IntPair<T>> found = stream.findIndexed(predicate);
        // The library's IntPair gives both the index and the element, but the d wrapped here only
        // exposes the index through a(), not the element.
        return new h<d<T>>(found.map(d::new));
    }

    /** findFirst */
    public h<T> e() {
        return new h<T>(stream.findFirst());
    }

    /** max */
    public h<T> b(Comparator<? super T> comparator) {
        return new h<T>(stream.max(comparator));
    }

    /** toList */
    public List<T> c() {
        return stream.toList();
    }

    /** anyMatch */
    public boolean c(Predicate<? super T> predicate) {
        return stream.anyMatch(predicate);
    }

    /** count */
    public long d() {
        return stream.count();
    }

    /** noneMatch */
    public boolean d(Predicate<? super T> predicate) {
        return stream.noneMatch(predicate);
    }
}
