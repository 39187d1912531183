// Stand-in for io.reactivex.exceptions.Exceptions (obfuscated name a.b.c.b_2): b(t) is throwIfFatal(t).
package a.b.c;

import io.reactivex.exceptions.Exceptions;

public final class b_2 {
    private b_2() {
    }

    public static void b(Throwable t) {
        Exceptions.throwIfFatal(t);
    }
}
