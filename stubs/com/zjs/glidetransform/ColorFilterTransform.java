// Stand-in for the vendor's Glide 3 ColorFilterTransform (com.zjs.glidetransform): the same colour overlay as ColorFilterTransformation.
package com.zjs.glidetransform;

import android.content.Context;

public class ColorFilterTransform extends ColorFilterTransformation {

    public ColorFilterTransform(Context context, int color) {
        super(context, color);
    }
}
