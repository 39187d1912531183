// Stand-in for the vendor's Glide 3 BlurTransform (com.zjs.glidetransform): the same blur as BlurTransformation.
package com.zjs.glidetransform;

import android.content.Context;

public class BlurTransform extends BlurTransformation {

    public BlurTransform(Context context, int radius, int sampling) {
        super(context, radius, sampling);
    }
}
