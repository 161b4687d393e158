package com.obrilix.properly.ImageProcessing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.HashMap;

/**
 * ImageView that draws its bitmap scaled to the view width and positioned against a 16:9 band of
 * height width*0.5625, e.g. 607.5 for a width of 1080.
 */
public class CropImageTo16_9 extends ImageView {
    public CropImageTo16_9(Context context) {
        super(context);
    }

    public CropImageTo16_9(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CropImageTo16_9 (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Drawable drawable = getDrawable();

        if (drawable == null) return; // Checking if image is there?

        if (getWidth() == 0 || getHeight() == 0) return; // Checking if size is not zero?

        // Only BitmapDrawable is supported; any other drawable throws ClassCastException here.
        Bitmap b = ((BitmapDrawable)drawable).getBitmap();
        // A fresh RGB_565 copy is made on every draw.
        Bitmap bitmap = b.copy(Bitmap.Config.RGB_565, true);

        int w = getWidth();
        int h = getHeight();

        HashMap cropInfo= getCroppedBitmap(bitmap, w, h);

        Bitmap cropBitmap= (Bitmap) cropInfo.get("bitmap");



        //y: half of the remaining space distributes it equally between top and bottom,
        //plus half of the space left by a 16:9 area centers the crop vertically
        if((Boolean)cropInfo.get("portrait")) {

            canvas.drawBitmap(cropBitmap, 0, (getHeight()-cropBitmap.getHeight())/2 + (getHeight()-w*0.5625f)/2.0f, null);

        } else {

            // shouldShift means the scaled image is taller than the view, so it is centered first
            // and then the 16:9 offset is added.
            if ((Boolean) cropInfo.get("shouldShift")) {
                canvas.drawBitmap(cropBitmap, 0, (getHeight() - cropBitmap.getHeight()) + (cropBitmap.getHeight() - getHeight()) / 2 + (getHeight() - w * 0.5625f) / 2.0f, null);
            } else {
                // Bottom-aligns the image in the view.
                canvas.drawBitmap(cropBitmap, 0, (getHeight() - cropBitmap.getHeight()), null);
            }

        }

    }

    /**
     * Returns keys "bitmap", "shouldShift" and "portrait". factor maps source width to view width:
     * 4000x3000 into 1080 gives factor 3.70 and height 810.
     */
    public static HashMap getCroppedBitmap(Bitmap bmp, int w, int h) {

        HashMap hashMap= new HashMap<String, Object>();
        float factor= (float)bmp.getWidth()/w;
        Bitmap sbmp;
        boolean shouldShift= false;
        boolean portrait= false; //portrait means the photo was taken in portrait mode

        // Square images take the portrait branch.
        if(bmp.getWidth() > bmp.getHeight()) { //wants to be normal in screen landscape orientation

            if(bmp.getWidth() != w) { //photo is in horizontal orientation and needs to be scaled: compensate width size of screen and height according to image factor
                // Both branches scale the same way; only the shouldShift flag differs.
                if((int)(bmp.getHeight()/factor)>h) {
                    sbmp = Bitmap.createScaledBitmap(bmp, w, (int) (bmp.getHeight() / factor), false);
                    shouldShift= true;
                } else {
                    sbmp = Bitmap.createScaledBitmap(bmp, w, (int) (bmp.getHeight() / factor), false);
                }

            } else { //correct size of image: no bitmap processing or scaling: just managed shifting

                sbmp= bmp;
            }

        } else { //scaled to the view width, keeping the aspect ratio

            sbmp= Bitmap.createScaledBitmap(bmp, w, (int) (bmp.getHeight()/ factor), false);
            portrait= true;
        }

        hashMap.put("bitmap", sbmp);
        hashMap.put("shouldShift", shouldShift);
        hashMap.put("portrait", portrait);
        return hashMap;
    }
}
