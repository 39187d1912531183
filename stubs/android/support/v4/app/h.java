// Stand-in for android.support.v4.app.DialogFragment (obfuscated name android.support.v4.app.h): the real class, onCreateDialog handed on to a(Bundle).
package android.support.v4.app;

import android.app.Dialog;
import android.os.Bundle;

public class h extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return a(savedInstanceState);
    }

    /** onCreateDialog. */
    public Dialog a(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    /** show(manager, tag). */
    public void a(FragmentManager manager, String tag) {
        show(manager, tag);
    }
}
