// Stand-in for io.reactivex.functions.Predicate (obfuscated name a.b.e.j): a(t) is test(t).
package a.b.e;

public interface j<T> extends io.reactivex.functions.Predicate<T> {
    boolean a(T t) throws Exception;

    @Override
    default boolean test(T t) throws Exception {
        return a(t);
    }
}
