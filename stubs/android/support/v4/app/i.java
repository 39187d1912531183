// Stand-in for android.support.v4.app.Fragment (obfuscated name android.support.v4.app.i): the real class.
package android.support.v4.app;

public class i extends Fragment {
}
