package com.obrilix.properly.ImageProcessing;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that divides each side by 10, e.g. 1000x750 becomes 100x75, and recycles
 * the source; its cache key is "4x".
 */
public class PicassoDownScale4X implements Transformation {
    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap output = Bitmap.createScaledBitmap(source, source.getWidth() / 10, source.getHeight() / 10, false);
        source.recycle();
        return output;
    }

    @Override
    public String key() {
        return "4x";
    }

}
