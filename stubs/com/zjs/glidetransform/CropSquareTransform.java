// Stand-in for the vendor's Glide 3 CropSquareTransform (com.zjs.glidetransform): cuts the centre square out of the bitmap at the given size.
package com.zjs.glidetransform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public class CropSquareTransform extends com.b.a.d.d.a.d_2 {

    private final int size;

    public CropSquareTransform(Context context, int size) {
        super(context);
        this.size = size;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int side = Math.min(toTransform.getWidth(), toTransform.getHeight());
        int left = (toTransform.getWidth() - side) / 2;
        int top = (toTransform.getHeight() - side) / 2;
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        new Canvas(result).drawBitmap(toTransform, new Rect(left, top, left + side, top + side),
                new Rect(0, 0, size, size), new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    @Override
    public String getId() {
        return "CropSquareTransform(size=" + size + ")";
    }
}
