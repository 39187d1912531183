// Stand-in for io.reactivex.disposables.CompositeDisposable under the name a.b.b.CompositeDisposable: hands on to the real class.
package a.b.b;

import io.reactivex.disposables.Disposable;

public class CompositeDisposable implements b_2 {
    private final io.reactivex.disposables.CompositeDisposable disposables =
            new io.reactivex.disposables.CompositeDisposable();

    /** add */
    public boolean a(Disposable disposable) {
        return disposables.add(disposable);
    }

    /** remove */
    public boolean b(Disposable disposable) {
        return disposables.remove(disposable);
    }

    /** clear */
    public void c() {
        disposables.clear();
    }

    @Override
    public void dispose() {
        disposables.dispose();
    }

    @Override
    public boolean isDisposed() {
        return disposables.isDisposed();
    }
}
