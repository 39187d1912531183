// Stand-in for io.reactivex.functions.Function (obfuscated name a.b.e.g): a(t) is apply(t).
package a.b.e;

public interface g<T, R> extends io.reactivex.functions.Function<T, R> {
    R a(T t) throws Exception;

    @Override
    default R apply(T t) throws Exception {
        return a(t);
    }
}
