// Stand-in for io.reactivex.Observer (obfuscated name a.b.s): a(d) onSubscribe, a_(t) onNext, a(e) onError, t_() onComplete.
package a.b;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public interface s<T> extends Observer<T> {
    void a(a.b.b.b_2 d);

    void a_(T t);

    void a(Throwable e);

    void t_();

    @Override
    default void onSubscribe(Disposable d) {
        a(a.b.b.b_2.wrap(d));
    }

    @Override
    default void onNext(T t) {
        a_(t);
    }

    @Override
    default void onError(Throwable e) {
        a(e);
    }

    @Override
    default void onComplete() {
        t_();
    }
}
