/*
 * Decodes the whole byte array into a Bitmap and wraps it in a RoundImage returned as a Drawable.
 * data must not be null.
 */
package com.obrilix.properly.Misc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

/**
 *	Cropping the photo into round shape
 */
public class CropPhoto {
	
	public static Drawable CropUserPhoto(byte[] data){
	    // If the bytes are not a decodable image, BitmapFactory returns null, and that null is
	    // passed to RoundImage.
	    Bitmap bmp= BitmapFactory.decodeByteArray(data, 0, data.length);
		RoundImage roundedImage = new RoundImage(bmp);

	    return roundedImage;
	}
}
