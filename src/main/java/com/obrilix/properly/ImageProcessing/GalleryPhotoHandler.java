package com.obrilix.properly.ImageProcessing;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.obrilix.properly.MainActivity.App;

import java.io.IOException;

/**
 * The cleaner's verification photo: taken with the camera or chosen from the gallery.
 */
public class GalleryPhotoHandler {

    /**
     * Where the camera writes its photo. A camera result carries no Uri, so this is read instead.
     */
    private static Uri cameraUri;

    /**
     * Opens a chooser between the camera and the gallery. context must be an Activity; the result
     * comes back to its onActivityResult with requestCode.
     */
    public static void openMediaSelector(Context context, int requestCode) {
        cameraUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        camera.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);

        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
        gallery.setType("image/*");

        Intent chooser = Intent.createChooser(gallery, null);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        ((Activity) context).startActivityForResult(chooser, requestCode);
    }

    /**
     * Returns the chosen or taken photo as JPEG bytes, or null when it cannot be read or decoded.
     */
    public static byte[] activityResultBitmapByteArray(int requestCode, int resultCode, Intent data) {
        Uri uri = (data != null && data.getData() != null) ? data.getData() : cameraUri;
        try {
            byte[] byteBMP = BitmapProcessing.readBytes(App.getContext().getContentResolver().openInputStream(uri));
            Bitmap bmp = BitmapProcessing.getBitmap(byteBMP, uri.toString(), BitmapProcessing.BITMAP_LIMITATION_LOWRES);
            if (bmp == null) {
                return null;
            }
            return BitmapProcessing.getByteArrayForParse(bmp, BitmapProcessing.JPEG_QUALITY_MEDIUM);
        } catch (IOException e) {
            return null;
        }
    }
}
