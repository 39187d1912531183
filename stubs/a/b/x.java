// Stand-in for io.reactivex.SingleOnSubscribe (obfuscated name a.b.x): a(emitter) is subscribe(emitter).
package a.b;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

public interface x<T> extends SingleOnSubscribe<T> {
    void a(v<T> emitter) throws Exception;

    @Override
    default void subscribe(SingleEmitter<T> emitter) throws Exception {
        a(new v<T>(emitter));
    }
}
