// Stand-in for butterknife.internal.DebouncingOnClickListener (obfuscated name butterknife.a.a_2): the real class, handing doClick on to a(View).
package butterknife.a;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

public abstract class a_2 extends DebouncingOnClickListener {

    @Override
    public final void doClick(View v) {
        a(v);
    }

    /** doClick. */
    public abstract void a(View v);
}
