// Stand-in for io.reactivex.SingleEmitter (named a.b.v after its obfuscated neighbours): a(t) is onSuccess(t).
package a.b;

import io.reactivex.SingleEmitter;

public class v<T> {
    private final SingleEmitter<T> emitter;

    public v(SingleEmitter<T> emitter) {
        this.emitter = emitter;
    }

    /** onSuccess */
    public void a(T value) {
        emitter.onSuccess(value);
    }
}
