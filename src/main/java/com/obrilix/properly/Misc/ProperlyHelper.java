/*
 * Reads the default display's current size in pixels into static fields, logs it, then loads the
 * fonts. The getters return 0 until initVars runs, and App.getContext() must be set before it
 * does.
 */
package com.obrilix.properly.Misc;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.obrilix.properly.MainActivity.App;

/**
 * Basic definition of helper
 */
public class ProperlyHelper {

    private static int screenWidthPortraitPx, screenHeightPortraitPx;
	
	public static void initVars() {
		
		WindowManager wm = (WindowManager) App.getContext().getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();
		Display display = wm.getDefaultDisplay();
		display.getSize(size);
		// Stores the size at call time, so a call made in landscape stores landscape values
		// despite the Portrait names.
		screenHeightPortraitPx = size.y;
		screenWidthPortraitPx = size.x;

		Log.i("HELPER", "Screen width in Pixels: " + screenWidthPortraitPx);
		Log.i("HELPER", "Screen height in Pixels: " + screenHeightPortraitPx);
        // set fontstyle
        Fonts.initFonts();
    }

    // GETTER
    public static int getScreenWidthPortraitPx() {
        return screenWidthPortraitPx;
    }

    public static int getScreenHeightPortraitPx() {
        return screenHeightPortraitPx;
    }

}
