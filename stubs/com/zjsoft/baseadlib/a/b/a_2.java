// Stand-in for the vendor ad SDK's ad listener (obfuscated name com.zjsoft.baseadlib.a.b.a_2): hears an ad loaded, failed or closed.
package com.zjsoft.baseadlib.a.b;

import android.content.Context;
import android.view.View;

import com.zjsoft.baseadlib.a.b_2;

public abstract class a_2 {

    /**
     * The ad loaded; view shows it.
     */
    public abstract void a(Context context, View view);

    /**
     * The ad did not load.
     */
    public abstract void a(Context context, b_2 error);

    /**
     * The ad was closed: the user opened it and came back.
     */
    public abstract void c(Context context);
}
