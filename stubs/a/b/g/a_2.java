// Stand-in for io.reactivex.observers.DisposableObserver (obfuscated name a.b.g.a_2): c() onStart, a_() onNext, a(e) onError, t_() onComplete.
package a.b.g;

import io.reactivex.observers.DisposableObserver;

public abstract class a_2<T> extends DisposableObserver<T> implements a.b.s<T>, a.b.b.b_2 {

    /** onStart */
    protected void c() {
    }

    @Override
    protected final void onStart() {
        c();
    }

    @Override
    public final void a(a.b.b.b_2 d) {
        onSubscribe(d);
    }

    @Override
    public final void onNext(T t) {
        a_(t);
    }

    @Override
    public final void onError(Throwable e) {
        a(e);
    }

    @Override
    public final void onComplete() {
        t_();
    }
}
