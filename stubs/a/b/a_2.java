// Stand-in for io.reactivex.BackpressureStrategy (obfuscated name a.b.a_2): its LATEST constant is the real one.
package a.b;

import io.reactivex.BackpressureStrategy;

public final class a_2 {
    private a_2() {
    }

    public static final BackpressureStrategy LATEST = BackpressureStrategy.LATEST;
}
