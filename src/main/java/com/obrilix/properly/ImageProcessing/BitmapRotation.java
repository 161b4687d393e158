/*
 * Decodes an image file at full size, turns it upright by its EXIF orientation and writes it to a
 * new stream as JPEG. Every targetOperation decodes the same way. Only JOB_FRAME adds a step: the
 * upright bitmap is cut to a 16:9 band by CropImage_JobFrame.transform. Any exception is reported
 * and the stream is returned as it stands, which may be empty.
 */
package com.obrilix.properly.ImageProcessing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.obrilix.properly.Misc.AppTryCatchCallBack;

import java.io.ByteArrayOutputStream;

public class BitmapRotation {

    /**
     * Operation codes for normalizeRotation; of these, only JOB_FRAME changes its output.
     */
    public static final int REPORT_PROBLEM= 0;
    public static final int TASK_NOTE= 1;
    public static final int JOB_FRAME= 2;
    public static final int PROFILE_PIC=3;
    public static final int PROPERTY_PIC=4;


    /**
     * quality is the JPEG quality, 0 to 100.
     */
    public static ByteArrayOutputStream normalizeRotation(String path, int quality, int targetOperation) {
        Bitmap bmp;
        ByteArrayOutputStream bOut= new ByteArrayOutputStream();
        switch(targetOperation) {
            case REPORT_PROBLEM:
                bmp= BitmapFactory.decodeFile(path);
                break;
            case TASK_NOTE:
                bmp= BitmapFactory.decodeFile(path);
                break;
            case JOB_FRAME:
                bmp= BitmapFactory.decodeFile(path);
                // The 16:9 crop runs after rotation, on the upright pixels, in the try below.
                break;
            default:
                bmp= BitmapFactory.decodeFile(path);
                break;
        }

        try {
            // The orientation is read from the same path after decoding, because decodeFile
            // returns the pixels as stored, ignoring EXIF rotation.
            ExifInterface exif= new ExifInterface(path);
            int orientation= exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch(orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    // transform recycles the bitmap it is given, so bmp must be reassigned to its
                    // result. The later bmp.recycle() then frees the crop.
                    if(targetOperation == JOB_FRAME) bmp= CropImage_JobFrame.transform(bmp, false);
                    bmp.compress(Bitmap.CompressFormat.JPEG, quality, bOut);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    Matrix matrix1= new Matrix();
                    matrix1.postRotate(90);
                    // Rotating a 4000x3000 photo by 90 degrees gives a 3000x4000 copy. The decoded
                    // source stays alive until the bmp.recycle() after the switch.
                    Bitmap rotatedBitmap1= Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix1, true);
                    if(targetOperation == JOB_FRAME) rotatedBitmap1= CropImage_JobFrame.transform(rotatedBitmap1, false);
                    rotatedBitmap1.compress(Bitmap.CompressFormat.JPEG, quality, bOut);
                    rotatedBitmap1.recycle();
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    Matrix matrix2= new Matrix();
                    matrix2.postRotate(180);
                    Bitmap rotatedBitmap2= Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix2, true);
                    if(targetOperation == JOB_FRAME) rotatedBitmap2= CropImage_JobFrame.transform(rotatedBitmap2, false);
                    rotatedBitmap2.compress(Bitmap.CompressFormat.JPEG, quality, bOut);
                    rotatedBitmap2.recycle();
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    Matrix matrix3= new Matrix();
                    matrix3.postRotate(270);
                    Bitmap rotatedBitmap3= Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix3, true);
                    if(targetOperation == JOB_FRAME) rotatedBitmap3= CropImage_JobFrame.transform(rotatedBitmap3, false);
                    rotatedBitmap3.compress(Bitmap.CompressFormat.JPEG, quality, bOut);
                    rotatedBitmap3.recycle();
                    break;
                // Other orientation values, such as flips, transposes and undefined, are encoded
                // without rotation.
                default:
                    if(targetOperation == JOB_FRAME) bmp= CropImage_JobFrame.transform(bmp, false);
                    bmp.compress(Bitmap.CompressFormat.JPEG, quality, bOut);
                    break;
            }
            bmp.recycle();
        } catch(Exception e) {
            AppTryCatchCallBack.parseCallBack("BitmapRotation", "normalizeRotation", e.toString());
        }
        return bOut;
    }



    }
