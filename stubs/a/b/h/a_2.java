// Stand-in for io.reactivex.plugins.RxJavaPlugins (obfuscated name a.b.h.a_2): a(t) is onError(t).
package a.b.h;

import io.reactivex.plugins.RxJavaPlugins;

public final class a_2 {
    private a_2() {
    }

    public static void a(Throwable error) {
        RxJavaPlugins.onError(error);
    }
}
