// Stand-in for the vendor's Glide 3 blur transformation (obfuscated name com.zjs.glidetransform.b_2): the same blur as BlurTransformation, sampling 1.
package com.zjs.glidetransform;

import android.content.Context;

public class b_2 extends BlurTransformation {

    public b_2(Context context, int radius) {
        super(context, radius);
    }
}
