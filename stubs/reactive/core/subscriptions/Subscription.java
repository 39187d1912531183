// Stand-in for an RxJava 1 style Subscription (made-up package reactive.core.subscriptions): hands on to a real Disposable.
package reactive.core.subscriptions;

import io.reactivex.disposables.Disposable;

public interface Subscription extends Disposable {
    /** isDisposed */
    default boolean isUnsubscribed() {
        return isDisposed();
    }

    /** dispose */
    default void unsubscribe() {
        dispose();
    }
}
