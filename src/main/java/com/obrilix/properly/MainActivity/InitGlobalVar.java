/*
 * Measures the given activity's display and stores its width and height both in
 * CoordinateConversion's static fields and in ScreenDimension, together with the status bar and
 * navigation bar heights read from the platform's "android" dimen resources. Code that later reads
 * those statics needs this to have run first, as LoginMain.onCreate does.
 */
package com.obrilix.properly.MainActivity;

import android.app.Activity;
import android.graphics.Point;
import android.view.Display;

import com.obrilix.properly.Misc.CoordinateConversion;
import com.obrilix.properly.SingletonCache.ScreenDimension;

public class InitGlobalVar {

    public static void getScreenDimension(Activity context){

        // The returned instance is not used; only the setters below store values.
        ScreenDimension.getInstance();
        int statusBarHeightResourceIdentifier, controlBarHeightResourceIdentifier;

        Display display = context.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // getIdentifier returns 0 when the platform defines no resource with that name.
        statusBarHeightResourceIdentifier = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        controlBarHeightResourceIdentifier = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");

        CoordinateConversion.DEVICE_WIDTH = size.x;
        CoordinateConversion.DEVICE_HEIGHT = size.y;

        ScreenDimension.setSTATUS_BAR_HEIGHT(context.getResources().getDimensionPixelSize(statusBarHeightResourceIdentifier));
        ScreenDimension.setCONTROL_BAR_HEIGHT(context.getResources().getDimensionPixelSize(controlBarHeightResourceIdentifier));

        ScreenDimension.setSCREEN_WIDTH(size.x);
        ScreenDimension.setSCREEN_HEIGHT(size.y);
    }
}
