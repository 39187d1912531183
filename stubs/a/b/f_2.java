// Stand-in for io.reactivex.Flowable (obfuscated name a.b.f_2): hands on to the real class.
package a.b;

import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Unlike io.reactivex.Flowable, this stub is not a Publisher, so it cannot be handed to library
 * code directly; each operator wraps the library's result in a new instance, and library calls
 * take the source field instead.
 */
public class f_2<T> {
    /** The real Flowable this stand-in hands on to. */
    public final Flowable<T> source;

    public f_2(Flowable<T> source) {
        this.source = source;
    }

    /** defer */
    public static <T> f_2<T> a(final Callable<? extends f_2<? extends T>> supplier) {
        return new f_2<T>(Flowable.defer(() -> supplier.call().source));
    }

    /** interval */
    public static f_2<Long> a(long period, TimeUnit unit) {
        return new f_2<Long>(Flowable.interval(period, unit));
    }

    /** take */
    public final f_2<T> a(long count) {
        return new f_2<T>(source.take(count));
    }

    /** map */
    public final <R> f_2<R> b(Function<? super T, ? extends R> mapper) {
        return new f_2<R>(source.map(mapper));
    }

    /** onBackpressureLatest */
    public final f_2<T> b() {
        return new f_2<T>(source.onBackpressureLatest());
    }

    /** share */
    public final f_2<T> g() {
        return new f_2<T>(source.share());
    }

    /** subscribeOn */
    public final f_2<T> b(Scheduler scheduler) {
        return new f_2<T>(source.subscribeOn(scheduler));
    }

    /** observeOn */
    public final f_2<T> a(Scheduler scheduler) {
        return new f_2<T>(source.observeOn(scheduler));
    }

    /** ofType */
    public final <U> f_2<U> b(Class<U> clazz) {
        return new f_2<U>(source.ofType(clazz));
    }

    /** filter */
    public final f_2<T> a(Predicate<? super T> predicate) {
        return new f_2<T>(source.filter(predicate));
    }

    /** debounce */
    public final f_2<T> b(long timeout, TimeUnit unit) {
        return new f_2<T>(source.debounce(timeout, unit));
    }

    /** first */
    public final u<T> b(T defaultItem) {
        return new u<T>(source.first(defaultItem));
    }

    /** subscribe */
    public final a.b.b.b_2 a(Consumer<? super T> onNext) {
        return a.b.b.b_2.wrap(source.subscribe(onNext));
    }

    /** subscribe */
    public final a.b.b.b_2 a(Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
        return a.b.b.b_2.wrap(source.subscribe(onNext, onError));
    }

    /** The real name, as some callers write it: the same as a(onNext, onError). */
    public final a.b.b.b_2 subscribe(Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
        return a(onNext, onError);
    }
}
