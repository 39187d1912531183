// Stand-in for android.support.v4.util.Pair (obfuscated name android.support.v4.g.j, fields a / b = first / second): the real class.
package android.support.v4.g;

import android.support.v4.util.Pair;

public class j<F, S> extends Pair<F, S> {
    public final F a;
    public final S b;

    public j(F first, S second) {
        super(first, second);
        this.a = first;
        this.b = second;
    }

    /** create(first, second). */
    public static <A, B> j<A, B> a(A first, B second) {
        return new j<>(first, second);
    }
}
