// Stand-in for retrofit2.Call (obfuscated name e.b_2): what a callback hears its answer for; callers use nothing of it.
package e;

public final class b_2<T> {
}
