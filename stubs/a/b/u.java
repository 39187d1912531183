// Stand-in for io.reactivex.Single (obfuscated name a.b.u): hands on to the real class.
package a.b;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.concurrent.Callable;

public class u<T> {
    /** The real Single this stand-in hands on to. */
    public final Single<T> source;

    public u(Single<T> source) {
        this.source = source;
    }

    /** fromCallable */
    public static <T> u<T> b(Callable<? extends T> callable) {
        return new u<T>(Single.fromCallable(callable));
    }

    /** create */
    public static <T> u<T> a(final x<T> onSubscribe) {
        return new u<T>(Single.create(onSubscribe));
    }

    /** subscribeOn */
    public final u<T> b(Scheduler scheduler) {
        return new u<T>(source.subscribeOn(scheduler));
    }

    /** observeOn */
    public final u<T> a(Scheduler scheduler) {
        return new u<T>(source.observeOn(scheduler));
    }

    /** map */
    public final <R> u<R> a(Function<? super T, ? extends R> mapper) {
        return new u<R>(source.map(mapper));
    }

    /** map, under the second name some callers write (the same as a(mapper)). */
    public final <R> u<R> e(Function<? super T, ? extends R> mapper) {
        return a(mapper);
    }

    /** onErrorReturnItem */
    public final u<T> d(T item) {
        return new u<T>(source.onErrorReturnItem(item));
    }

    /** filter */
    public final k<T> a(Predicate<? super T> predicate) {
        return new k<T>(source.filter(predicate));
    }

    /** blockingGet */
    public final T f() {
        return source.blockingGet();
    }

    /** subscribe */
    public final a.b.b.b_2 a(Consumer<? super T> onSuccess, Consumer<? super Throwable> onError) {
        return a.b.b.b_2.wrap(source.subscribe(onSuccess, onError));
    }

    /** The real name, as some callers write it: the same as a(onSuccess, onError). */
    public final a.b.b.b_2 subscribe(Consumer<? super T> onSuccess, Consumer<? super Throwable> onError) {
        return a(onSuccess, onError);
    }
}
