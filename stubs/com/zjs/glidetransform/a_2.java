// Stand-in for the vendor's Glide 3 colour filter transformation (obfuscated name com.zjs.glidetransform.a_2): the same colour overlay as ColorFilterTransformation.
package com.zjs.glidetransform;

import android.content.Context;

public class a_2 extends ColorFilterTransformation {

    public a_2(Context context, int color) {
        super(context, color);
    }
}
