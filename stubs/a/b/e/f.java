// Stand-in for io.reactivex.functions.Consumer (obfuscated name a.b.e.f): a(t) is accept(t).
package a.b.e;

public interface f<T> extends io.reactivex.functions.Consumer<T> {
    void a(T t) throws Exception;

    @Override
    default void accept(T t) throws Exception {
        a(t);
    }
}
