/*
 * Loads the regular and medium typefaces from assets into public static fields. The fields stay
 * null until initFonts runs, which ProperlyHelper.initVars calls, and App.getContext() must be set
 * first.
 */
package com.obrilix.properly.Misc;

import android.graphics.Typeface;
import android.util.Log;

import com.obrilix.properly.MainActivity.App;

public class Fonts {

    // Font Type
    public static Typeface fontRegular;
    public static Typeface fontMedium;

    public static void initFonts() {
        Log.d("OwnerMain", "initFonts");
        fontRegular = Typeface.createFromAsset(App.getContext().getAssets(), "fonts/graphikapp_regular.ttf");
        fontMedium = Typeface.createFromAsset(App.getContext().getAssets(), "fonts/graphikapp_medium.ttf");
    }
}
