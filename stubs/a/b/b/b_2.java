// Stand-in for io.reactivex.disposables.Disposable (obfuscated name a.b.b.b_2): a() is dispose(), v_() is isDisposed().
package a.b.b;

import io.reactivex.disposables.Disposable;

public interface b_2 extends Disposable {
    default void a() {
        dispose();
    }

    default boolean v_() {
        return isDisposed();
    }

    /** Hands a real Disposable on as this stand-in. */
    static b_2 wrap(final Disposable disposable) {
        if (disposable instanceof b_2) {
            return (b_2) disposable;
        }
        return new b_2() {
            @Override
            public void dispose() {
                disposable.dispose();
            }

            @Override
            public boolean isDisposed() {
                return disposable.isDisposed();
            }
        };
    }
}
