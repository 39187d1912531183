// Stand-in for io.reactivex.Completable (obfuscated name a.b.b_2): hands on to the real class.
package a.b;

import io.reactivex.Completable;
import io.reactivex.Scheduler;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class b_2 {
    /** The real Completable this stand-in hands on to. */
    public final Completable source;

    public b_2(Completable source) {
        this.source = source;
    }

    /** fromAction */
    public static b_2 a(Action action) {
        return new b_2(Completable.fromAction(action));
    }

    /** timer */
    public static b_2 a(long delay, TimeUnit unit) {
        return new b_2(Completable.timer(delay, unit));
    }

    /** timer */
    public static b_2 a(long delay, TimeUnit unit, Scheduler scheduler) {
        return new b_2(Completable.timer(delay, unit, scheduler));
    }

    /** subscribeOn */
    public final b_2 b(Scheduler scheduler) {
        return new b_2(source.subscribeOn(scheduler));
    }

    /** observeOn */
    public final b_2 a(Scheduler scheduler) {
        return new b_2(source.observeOn(scheduler));
    }

    /** andThen */
    public final b_2 b(b_2 next) {
        return new b_2(source.andThen(next.source));
    }

    /** subscribe */
    public final a.b.b.b_2 a(Action onComplete, Consumer<? super Throwable> onError) {
        return a.b.b.b_2.wrap(source.subscribe(onComplete, onError));
    }

    /** The real name, as some callers write it: the same as a(onComplete, onError). */
    public final a.b.b.b_2 subscribe(Action onComplete, Consumer<? super Throwable> onError) {
        return a(onComplete, onError);
    }
}
