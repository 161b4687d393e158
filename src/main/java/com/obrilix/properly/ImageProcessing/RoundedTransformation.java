package com.obrilix.properly.ImageProcessing;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Rounds the corners with the given radius in pixels; a radius of half the side gives a circle.
 * A rotation of COUNTERCLOCKWISE (1) first turns the image 90 degrees, any other value leaves it
 * as it is.
 */
public class RoundedTransformation implements Transformation {

    private static final int COUNTERCLOCKWISE = 1;

    private final int radius;
    private final int rotation;

    public RoundedTransformation(int radius, int rotation) {
        this.radius = radius;
        this.rotation = rotation;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap image = source;
        if (rotation == COUNTERCLOCKWISE) {
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            image = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(image, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        Bitmap output = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawRoundRect(new RectF(0, 0, image.getWidth(), image.getHeight()), radius, radius, paint);

        if (image != source) {
            image.recycle();
        }
        source.recycle();
        return output;
    }

    @Override
    public String key() {
        return "rounded(radius=" + radius + ", rotation=" + rotation + ")";
    }
}
