package com.obrilix.properly.ImageProcessing;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.obrilix.properly.SingletonCache.ScreenDimension;

/**
 * Cuts a vertically centred band whose height is 9/16 of the width out of a bitmap, then scales
 * the band either to the screen or to 2208x1242. The static fields hold the sizes for the current
 * call and are overwritten on each call.
 */
public class CropImage_JobFrame {

    private static int SourceWidth;
    private static int SourceHeight;
    private static int CropWidth;
    private static int CropHeight;
    private static int border;


    public static Bitmap transform(Bitmap source, boolean isLocalDisplay) {

        Paint paint= new Paint();
        paint.setAntiAlias(true);
        // The shader makes drawRect paint source pixels. CLAMP repeats edge pixels wherever the
        // band lies outside the source, which happens when the source is wider than 16:9 and
        // border turns negative.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        SourceWidth= source.getWidth();
        SourceHeight= source.getHeight();

        CropWidth= SourceWidth;
        CropHeight= (int) (CropWidth * 9/16f);
        // Example: a 1080x1920 source gives CropHeight 607 and border (1920-607)/2 = 656, and a
        // 1920x1080 source gives border 0.
        border= (SourceHeight-CropHeight)/2;

        // Create a 16:9 canvas for the vertically centered crop
        Bitmap output= Bitmap.createBitmap(CropWidth, CropHeight, Bitmap.Config.RGB_565);
        Canvas canvas= new Canvas(output);
        Matrix matrix= new Matrix();
        // Shifting up by border moves source row border to output row 0, so the rectangle drawn
        // below lands exactly on the output.
        matrix.setTranslate(0, -border);
        canvas.setMatrix(matrix);

        // Draw the middle band of the source onto the canvas
        canvas.drawRect(0, border, CropWidth, border + CropHeight, paint);

        // The source is freed here, so callers must use only the returned bitmap.
        source.recycle();


        // Scale to the screen size for local display, otherwise to a fixed size
        output= (isLocalDisplay)
                ? Bitmap.createScaledBitmap(output, ScreenDimension.getSCREEN_WIDTH(), ScreenDimension.getSCREEN_HEIGHT(), false)
                : Bitmap.createScaledBitmap(output, 2208, 1242, false);

        return output;
    }
}
