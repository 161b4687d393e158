package com.obrilix.properly.ImageProcessing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;

import net.yazeed44.imagepicker.PickerActivity;

/**
 * Launches the image picker for a result, passing the selection cap under "limitKey", and turns
 * returned file paths into bitmaps.
 */
public class PhotoPicker {

    public static void startImagePickerActivity(Activity parent, int limit, int requestCode) {
        Intent pickIntent= new Intent(parent, PickerActivity.class);
        pickIntent.putExtra("limitKey", limit);
        parent.startActivityForResult(pickIntent, requestCode);
    }

    public static ArrayList<Bitmap> getBitmapFromURI(String[] imageURIs) {
        ArrayList<Bitmap> images= new ArrayList<>();
        for(String uri: imageURIs) {
            BitmapFactory.Options options= new BitmapFactory.Options();
            // Decodes at reduced resolution. decodeFile returns null for unreadable paths, which
            // are skipped.
            options.inSampleSize= 3;
            // The decoder rounds a non-power-of-two inSampleSize down, so 3 acts as 2: a 4000x3000
            // photo decodes at about 2000x1500.
            Bitmap bmp= BitmapFactory.decodeFile(uri, options);
            if(bmp != null) images.add(Bitmap.createBitmap(bmp));
        }
        return images;
    }
}
