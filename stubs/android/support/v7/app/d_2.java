// Stand-in for android.support.v7.app.AppCompatDelegate (obfuscated name android.support.v7.app.d_2): hands on to the real class.
package android.support.v7.app;

public final class d_2 {
    private d_2() {
    }

    /** setCompatVectorFromResourcesEnabled(enabled). */
    public static void a(boolean enabled) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(enabled);
    }
}
