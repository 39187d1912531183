// Stand-in for android.support.v4.view.animation.LinearOutSlowInInterpolator (obfuscated name android.support.v4.view.b.c_2): the real class.
package android.support.v4.view.b;

import android.support.v4.view.animation.LinearOutSlowInInterpolator;

public class c_2 extends LinearOutSlowInInterpolator {
}
