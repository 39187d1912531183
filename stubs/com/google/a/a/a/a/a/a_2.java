// Stand-in for com.google.devtools.build.android.desugar.runtime.ThrowableExtension (obfuscated name com.google.a.a.a.a.a.a_2): a(t) prints the stack trace.
package com.google.a.a.a.a.a;

public final class a_2 {
    private a_2() {
    }

    /** printStackTrace */
    public static void a(Throwable throwable) {
        throwable.printStackTrace();
    }
}
