// Stand-in for io.reactivex.Maybe (named a.b.k after its obfuscated neighbours; Single's filter gives one): hands on to the real class.
package a.b;

import io.reactivex.Maybe;
import io.reactivex.Scheduler;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class k<T> {
    /** The real Maybe this stand-in hands on to. */
    public final Maybe<T> source;

    public k(Maybe<T> source) {
        this.source = source;
    }

    /** subscribeOn */
    public final k<T> b(Scheduler scheduler) {
        return new k<T>(source.subscribeOn(scheduler));
    }

    /** observeOn */
    public final k<T> a(Scheduler scheduler) {
        return new k<T>(source.observeOn(scheduler));
    }

    /** map */
    public final <R> k<R> a(Function<? super T, ? extends R> mapper) {
        return new k<R>(source.map(mapper));
    }

    /** subscribe */
    public final a.b.b.b_2 a(Consumer<? super T> onSuccess, Consumer<? super Throwable> onError) {
        return a.b.b.b_2.wrap(source.subscribe(onSuccess, onError));
    }
}
