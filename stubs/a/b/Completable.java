// Stand-in for io.reactivex.Completable under the name a.b.Completable: the same as a.b.b_2, and its callers also use the real names.
package a.b;

import io.reactivex.functions.Action;

import java.util.concurrent.TimeUnit;

public class Completable extends b_2 {
    public Completable(io.reactivex.Completable source) {
        super(source);
    }

    public static b_2 fromAction(Action action) {
        return a(action);
    }

    public static b_2 timer(long delay, TimeUnit unit) {
        return a(delay, unit);
    }
}
