/*
 * Draws a bitmap as an oval by filling an oval with a paint whose shader is the bitmap. draw
 * rescales that shader to the current bounds on each call. The shader exists only when the bitmap
 * is non-null, and draw returns early otherwise, so getShader is never null when it is used.
 */
package com.obrilix.properly.Misc;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap clipped to the oval of the drawable's bounds, a circle for square bounds. A null
 * bitmap draws nothing.
 */
public class RoundImage extends Drawable {

    private final Bitmap mBitmap;
    private final Paint mPaint;

    public RoundImage(Bitmap bitmap) {
        mBitmap = bitmap;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        if (bitmap != null) {
            mPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (mBitmap == null) {
            return;
        }
        Rect bounds = getBounds();
        // The bitmap is stretched over the bounds before the oval is cut out of it.
        Matrix matrix = new Matrix();
        // The two axes are scaled separately, so the image is stretched, not cropped: a 200x100
        // bitmap in 100x100 bounds gets scales 0.5 and 1.0.
        matrix.setScale((float) bounds.width() / mBitmap.getWidth(), (float) bounds.height() / mBitmap.getHeight());
        matrix.postTranslate(bounds.left, bounds.top);
        // The same shader is reused, so its matrix is set again on every draw to follow changed
        // bounds.
        mPaint.getShader().setLocalMatrix(matrix);
        canvas.drawOval(new RectF(bounds), mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because the pixels outside the oval stay transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 tells the caller the drawable has no intrinsic size.
        return mBitmap == null ? -1 : mBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap == null ? -1 : mBitmap.getHeight();
    }
}
