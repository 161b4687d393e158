/*
 * Loads and encodes images within size limits. readBytes turns a stream into a byte array, and
 * getBitmap decodes those bytes in two passes. The first pass reads only the bounds,
 * calculateInSampleSize picks a power-of-two downsample against one row of bitmapDimensions, and
 * the second pass decodes the pixels. The result is then rotated by the EXIF orientation read from
 * the file at targetUri. Undecodable data or running out of memory yields null and a dialog posted
 * to the main thread by postImageError. getByteArrayForParse re-encodes a bitmap as JPEG bytes,
 * normally at one of the JPEG_QUALITY levels.
 */
package com.obrilix.properly.ImageProcessing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obrilix.properly.MainActivity.App;
import com.obrilix.properly.Misc.AppTryCatchCallBack;
import com.obrilix.properly.Misc.StandardDialogHandler;
import com.obrilix.properly.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapProcessing {

    public static final int                 BITMAP_LIMITATION_LOWRES= 0;
    public static final int                 BITMAP_LIMITATION_qHD= 1;
    public static final int                 BITMAP_LIMITATION_HD= 2;
    public static final int                 BITMAP_LIMITATION_FULLHD= 3;
    public static final int                 BITMAP_LIMITATION_QHD= 4;
    public static final int                 JPEG_QUALITY_VERY_LOW= 20;
    public static final int                 JPEG_QUALITY_LOW= 40;
    public static final int                 JPEG_QUALITY_MEDIUM= 60;
    public static final int                 JPEG_QUALITY_HIGH= 80;
    public static final int                 JPEG_QUALITY_FULL= 100;

    /**
     * Row index is a BITMAP_LIMITATION value and column index is bITMAPDIMENSIONS_WIDTH_ID or
     * bITMAPDIMENSIONS_HEIGHT_ID, giving the bounding width and height in pixels.
     */
    private static final int[][] bitmapDimensions= {
            {720, 405},
            {960, 540},
            {1280, 800},
            {1920, 1080},
            {2560, 1440}
    }; //lowres, qHD, HD, fullhd, quadhd

    private static final int                bITMAPDIMENSIONS_WIDTH_ID =0;
    private static final int                bITMAPDIMENSIONS_HEIGHT_ID =1;


    /**
     * Copies the stream in 1024-byte chunks until read returns -1. The available() value only
     * sizes the first buffer, and the stream is left open for the caller.
     */
    public static byte[] readBytes(InputStream inputStream) throws IOException { //use to process bitmap when using InputStream object
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream(inputStream.available());
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }



    //Decodes the bitmap downsampled to the given dimension boundaries and rotated according to its EXIF orientation
    public static Bitmap getBitmap(byte[] byteBMP, String targetUri, int dimensionBoundaries) {
        Bitmap bmp;
        try {
            final BitmapFactory.Options options= new BitmapFactory.Options();
            options.inJustDecodeBounds= true;
            // With inJustDecodeBounds set, this call only fills outWidth and outHeight, which
            // calculateInSampleSize needs before the real decode.
            BitmapFactory.decodeByteArray(byteBMP, 0, byteBMP.length, options);
            options.inSampleSize= calculateInSampleSize(options, dimensionBoundaries);
            options.inJustDecodeBounds= false;
            Bitmap m= BitmapFactory.decodeByteArray(byteBMP, 0, byteBMP.length, options);

            // A failed decode returns null; throwing here sends it into the same catch as a null
            // byteBMP, so both show the "does not exist" dialog.
            if (m == null) {
                throw new NullPointerException();
            }

            // The pixels are decoded from the bytes, but the orientation comes from the file at
            // targetUri, so both must describe the same image. For 90 and 270 degrees createBitmap
            // swaps the width and height.
            bmp= Bitmap.createBitmap(m, 0, 0, m.getWidth(), m.getHeight(), getRotationMatrix(getExifRotation(targetUri)), true);

        } catch(NullPointerException np) {
            np.printStackTrace();
            Log.d("OwnerFragment_Job_JobDetail_IndividualProcess thread exception", np.toString()+" "+np.getStackTrace().toString());
            AppTryCatchCallBack.parseCallBack("OwnerFragment_Job_JobDetail_IndividualProcess", "processImageURI", np.toString());
            // Only the text after the last '/' goes into the message, e.g. "/sdcard/DCIM/a.jpg"
            // gives "a.jpg does not exist!".
            String[] uriSegments= targetUri.split("/");
            String errorMessage= uriSegments[uriSegments.length-1]+" does not exist!";
            bmp= null;
            postImageError(errorMessage);
        } catch(OutOfMemoryError oom) {
            Log.d("OwnerFragment_Job_JobDetail_IndividualProcess thread exception", oom.toString()+" "+oom.getStackTrace().toString());
            String[] uriSegments= targetUri.split("/");
            String errorMessage= uriSegments[uriSegments.length-1]+" could not be loaded! Image too big!";
            bmp= null;
            postImageError(errorMessage);
        }
        return bmp;
    }



    /**
     * options must already hold the bounds from a decode pass, and requiredHeigthID must be 0 to 4
     * or the array lookup throws. Doubling stops once either half-dimension would fall to the
     * limit. For example, a 4000x3000 image with HD (1280x800) has halves 2000x1500: at 1,
     * 1500>800 and 2000>1280, so the value becomes 2; at 2, 750 is not above 800, so it returns 2
     * and the image decodes at about 2000x1500. Images already inside the bounds keep 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int requiredHeigthID) {
        // Raw height and width of image
        final int height= options.outHeight;
        final int width= options.outWidth;
        int inSampleSize= 1;
        final int reqWidth= bitmapDimensions[requiredHeigthID][bITMAPDIMENSIONS_WIDTH_ID];
        final int reqHeight= bitmapDimensions[requiredHeigthID][bITMAPDIMENSIONS_HEIGHT_ID];

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight= height/2;
            final int halfWidth= width/2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight/inSampleSize) > reqHeight
                    && (halfWidth/inSampleSize) > reqWidth) {
                inSampleSize*= 2;
            }
        }
        return inSampleSize;
    }



    /**
     * jpeg_quality is the JPEG compression quality, 0 to 100.
     */
    public static byte[] getByteArrayForParse(Bitmap bmp, int jpeg_quality) {
        ByteArrayOutputStream stream= new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, jpeg_quality, stream);
        return stream.toByteArray();
    }




    /**
     * Only the four plain rotation codes turn the image. Flips, transposes, undefined and 0 all
     * give an identity matrix.
     */
    private static Matrix getRotationMatrix(int rotation) {
        Matrix mat= new Matrix();
        switch(rotation) {
            case ExifInterface.ORIENTATION_NORMAL:
                mat.setRotate(0);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                mat.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                mat.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                mat.setRotate(270);
                break;
            default:
                mat.setRotate(0);
                break;
        }
        return mat;
    }

    /**
     * Returns ORIENTATION_NORMAL when the tag is missing, and 0 when the file cannot be read.
     * getRotationMatrix treats 0 as no rotation.
     */
    private static int getExifRotation(String targetUri) {

        int exifRotation= 0;

        try {
            ExifInterface exifInterface= new ExifInterface(targetUri);
            exifRotation= exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION
                    , ExifInterface.ORIENTATION_NORMAL
            ); // The second argument is the ExifInterface default value
        } catch(Exception e) {
            //do nothing....
        }
        return exifRotation;
    }


    private static void postImageError(final String errorMessage) {
        Log.e("IMAGE-ERROR", errorMessage);
        // Posting to the main looper shows the dialog on the UI thread, whichever thread called
        // getBitmap.
        Handler mainThread= new Handler(Looper.getMainLooper());
        mainThread.post(new Runnable() {
            @Override
            public void run() {

                StandardDialogHandler.setDialog(
                        App.getContext().getResources().getString(R.string.oops_sorry)
                        , null
                        , errorMessage
                        , App.getContext().getResources().getString(R.string.Okay)
                        , null
                        , null
                );
            }
        });
    }

}
