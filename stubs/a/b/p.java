// Stand-in for io.reactivex.ObservableOperator (obfuscated name a.b.p): a(observer) is apply(observer).
package a.b;

import io.reactivex.ObservableOperator;
import io.reactivex.Observer;

public interface p<Downstream, Upstream> extends ObservableOperator<Downstream, Upstream> {
    s<? super Upstream> a(s<? super Downstream> observer) throws Exception;

    /**
     * In the library this method is abstract; this stub fills it in and routes it to a(s),
     * adapting a plain Observer first.
     */
    @Override
    default Observer<? super Upstream> apply(final Observer<? super Downstream> observer) throws Exception {
        if (observer instanceof s) {
            @SuppressWarnings("unchecked")
            s<? super Downstream> downstream = (s<? super Downstream>) observer;
            return a(downstream);
        }
        return a(new s<Downstream>() {
            @Override
            public void a(a.b.b.b_2 d) {
                observer.onSubscribe(d);
            }

            @Override
            public void a_(Downstream t) {
                observer.onNext(t);
            }

            @Override
            public void a(Throwable e) {
                observer.onError(e);
            }

            @Override
            public void t_() {
                observer.onComplete();
            }
        });
    }
}
