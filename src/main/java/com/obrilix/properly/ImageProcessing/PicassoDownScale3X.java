package com.obrilix.properly.ImageProcessing;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that shrinks each side to a third using integer division, e.g. 1000x750
 * becomes 333x250, and recycles the source.
 */
public class PicassoDownScale3X implements Transformation {
    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap output = Bitmap.createScaledBitmap(source, source.getWidth() / 3, source.getHeight() / 3, false);
        source.recycle();
        return output;
    }

    @Override
    public String key() {
        return "3x";
    }

}
