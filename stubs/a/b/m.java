// Stand-in for io.reactivex.Observable (obfuscated name a.b.m): hands on to the real class.
package a.b;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function3;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.concurrent.TimeUnit;

/**
 * Unlike io.reactivex.Observable, this stub is not an ObservableSource, so library code needs its
 * source field; each operator builds a new instance around the library's result.
 */
public class m<T> {
    /** The real Observable this stand-in hands on to. */
    public final Observable<T> source;

    public m(Observable<T> source) {
        this.source = source;
    }

    /** combineLatest */
    public static <T1, T2, R> m<R> a(m<? extends T1> source1, m<? extends T2> source2,
                                     BiFunction<? super T1, ? super T2, ? extends R> combiner) {
        return new m<R>(Observable.combineLatest(source1.source, source2.source, combiner));
    }

    /** combineLatest */
    public static <T1, T2, T3, R> m<R> a(m<? extends T1> source1, m<? extends T2> source2, m<? extends T3> source3,
                                         Function3<? super T1, ? super T2, ? super T3, ? extends R> combiner) {
        return new m<R>(Observable.combineLatest(source1.source, source2.source, source3.source, combiner));
    }

    /** interval */
    public static m<Long> a(long period, TimeUnit unit) {
        return new m<Long>(Observable.interval(period, unit));
    }

    /** just */
    public static <T> m<T> b(T item) {
        return new m<T>(Observable.just(item));
    }

    /** subscribeOn */
    public final m<T> b(Scheduler scheduler) {
        return new m<T>(source.subscribeOn(scheduler));
    }

    /** observeOn */
    public final m<T> a(Scheduler scheduler) {
        return new m<T>(source.observeOn(scheduler));
    }

    /** filter */
    public final m<T> a(Predicate<? super T> predicate) {
        return new m<T>(source.filter(predicate));
    }

    /** map */
    public final <R> m<R> e(Function<? super T, ? extends R> mapper) {
        return new m<R>(source.map(mapper));
    }

    /** flatMap */
    public final <R> m<R> c(final Function<? super T, ? extends m<? extends R>> mapper) {
        return new m<R>(source.flatMap(t -> mapper.apply(t).source));
    }

    /** switchMap */
    public final <R> m<R> f(final Function<? super T, ? extends m<? extends R>> mapper) {
        return new m<R>(source.switchMap(t -> mapper.apply(t).source));
    }

    /** flatMapSingle */
    public final <R> m<R> d(final Function<? super T, ? extends u<? extends R>> mapper) {
        return new m<R>(source.flatMapSingle(t -> mapper.apply(t).source));
    }

    /** first */
    public final u<T> d(T defaultItem) {
        return new u<T>(source.first(defaultItem));
    }

    /** blockingFirst */
    public final T f() {
        return source.blockingFirst();
    }

    /** blockingFirst */
    public final T c(T defaultItem) {
        return source.blockingFirst(defaultItem);
    }

    /** distinctUntilChanged */
    public final m<T> g() {
        return new m<T>(source.distinctUntilChanged());
    }

    /** retry */
    public final m<T> a(long times) {
        return new m<T>(source.retry(times));
    }

    /** debounce */
    public final m<T> b(long timeout, TimeUnit unit) {
        return new m<T>(source.debounce(timeout, unit));
    }

    /** throttleFirst */
    public final m<T> c(long windowDuration, TimeUnit unit) {
        return new m<T>(source.throttleFirst(windowDuration, unit));
    }

    /** doOnNext */
    public final m<T> b(Consumer<? super T> onNext) {
        return new m<T>(source.doOnNext(onNext));
    }

    /** toFlowable */
    public final f_2<T> a(BackpressureStrategy strategy) {
        return new f_2<T>(source.toFlowable(strategy));
    }

    /** The real name, as some callers write it: the same as a(strategy). */
    public final f_2<T> toFlowable(BackpressureStrategy strategy) {
        return a(strategy);
    }

    /** subscribe */
    public final a.b.b.b_2 a(Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
        return a.b.b.b_2.wrap(source.subscribe(onNext, onError));
    }
}
