/*
 * Places pin containers on screen and converts pin positions between stored parse coordinates and
 * device pixels. Both directions split on position: near the left edge, near the right edge, near
 * the top, or elsewhere, each branch with its own fixed shift. Both directions scale height by
 * getKappa and add getOffset. Intermediate int casts truncate, so a round trip can drift by a
 * unit.
 */
package com.obrilix.properly.PinProcessing;

import android.graphics.Point;
import android.widget.RelativeLayout;

import com.obrilix.properly.MainActivity.App;
import com.obrilix.properly.Misc.CoordinateConversion;
import com.obrilix.properly.R;
import com.obrilix.properly.SingletonCache.ScreenDimension;

public class PinPositionProcessing {

    /**
     * Example: with a pin-with-options width of 60 px, Px = 500 puts the container's left at 440;
     * since the container is 120 px wide, it is centered on Px.
     */
    public static RelativeLayout setPinPosition( RelativeLayout rlContainer, int Px, int Py){
        rlContainer.setX(Px - CoordinateConversion.getRLPinWidthWithOptionPx());
        rlContainer.setY(Py - CoordinateConversion.getRLPinHeightWithOptionPx());
        return rlContainer;
    }

    // Parse coordinates use a 568 x 320 reference space
    public static Point convertParseCoordinateToLocalCoordinate(double parseX, double parseY) {
        // Worked example on a 1136 x 640 phone, last branch: (284, 160) gives Px = 568. For Py,
        // 143 / 320 * 640 + 0.095 * 640 = 346.8, truncated to 346, times kappa 0.9835 gives 340,
        // plus offset 1 gives 341.
        int Px;
        int Py;
        // Near the left edge the scaled x is shifted 18 reference units right; for example, parseX
        // = 20 on a 1136 px wide screen gives 40 + 36 = 76. The right-edge branch shifts left by
        // the same amount.
        if (parseX < 32.0) {
            Px = (int) (parseX / 568.0 * CoordinateConversion.getDEVICE_WIDTH() + 18.0 * CoordinateConversion.getDEVICE_WIDTH() / 568.0);
            Py = (int) ((int) ((18.0 + parseY - 35.0) / 320.0 * CoordinateConversion.getDEVICE_HEIGHT() + 0.095 * CoordinateConversion.getDEVICE_HEIGHT() + 18.0 * CoordinateConversion.getDEVICE_HEIGHT() / 320.0) * getKappa()) + getOffset();
        } else if (parseX > 536.0) {
            Px = (int) (parseX / 568.0 * CoordinateConversion.getDEVICE_WIDTH() - 18.0 * CoordinateConversion.getDEVICE_WIDTH() / 568.0);
            Py = (int) ((int) ((18.0 + parseY - 35.0) / 320.0 * CoordinateConversion.getDEVICE_HEIGHT() + 0.095 * CoordinateConversion.getDEVICE_HEIGHT() + 18.0 * CoordinateConversion.getDEVICE_HEIGHT() / 320.0) * getKappa()) + getOffset();
        } else if (parseY < 60.0) {
            Px = (int) (parseX / 568.0 * CoordinateConversion.getDEVICE_WIDTH());
            Py = (int) ((int) ((18.0 + parseY - 35.0) / 320.0 * CoordinateConversion.getDEVICE_HEIGHT() + 0.095 * CoordinateConversion.getDEVICE_HEIGHT() + 36.0 * CoordinateConversion.getDEVICE_HEIGHT() / 320.0) * getKappa()) + getOffset();
        } else {
            Px = (int) (parseX / 568.0 * CoordinateConversion.getDEVICE_WIDTH());
            Py = (int) ((int) ((18.0 + parseY - 35.0) / 320.0 * CoordinateConversion.getDEVICE_HEIGHT() + 0.095 * CoordinateConversion.getDEVICE_HEIGHT()) * getKappa()) + getOffset();
        }
        return new Point(Px,Py);
    }

    public static Point convertLocalCoordinateToParseCoordinate( double Px, double Py) {
        int parseX;
        int parseY;
        // Each branch undoes its forward shift. Forward y uses parseY - 17, plus 18 at the sides
        // or 36 at the top, so the inverse subtracts 1, subtracts 19 or adds 17. Reversing (568,
        // 341) through the last branch yields (284, 159), one below the original because of
        // truncation.
        if (Px < CoordinateConversion.getPinWidthPx()) {
            parseX = (int) (568.0 / CoordinateConversion.getDEVICE_WIDTH() * Px) - 18;
            parseY = (int) (((Py - getOffset()) / getKappa() - CoordinateConversion.getDEVICE_HEIGHT() * 0.095) * (320.0 / CoordinateConversion.getDEVICE_HEIGHT())) - 1;
        } else if (Px > CoordinateConversion.getDEVICE_WIDTH() - CoordinateConversion.getPinWidthPx()) {
            parseX = (int) (568.0 / CoordinateConversion.getDEVICE_WIDTH() * Px) + 18;
            parseY = (int) (((Py - getOffset()) / getKappa() - CoordinateConversion.getDEVICE_HEIGHT() * 0.095) * (320.0 / CoordinateConversion.getDEVICE_HEIGHT())) - 1;
        } else if (Py < 60.0 * (CoordinateConversion.getDEVICE_HEIGHT() / 320.0) + CoordinateConversion.getDEVICE_HEIGHT() * 0.095) {
            parseX = (int) (568.0 / CoordinateConversion.getDEVICE_WIDTH() * Px);
            parseY = (int) (((Py - getOffset()) / getKappa() - CoordinateConversion.getDEVICE_HEIGHT() * 0.095) * (320.0 / CoordinateConversion.getDEVICE_HEIGHT())) - 19;
        } else {
            parseX = (int) (568.0 / CoordinateConversion.getDEVICE_WIDTH() * Px);
            parseY = (int) (((Py - getOffset()) / getKappa() - CoordinateConversion.getDEVICE_HEIGHT() * 0.095) * (320.0 / CoordinateConversion.getDEVICE_HEIGHT())) + 17;
        }
       return new Point(parseX,parseY);
    }

    // Vertical scale factor derived from the screen's aspect ratio
    private static double getKappa(){
        // Example: a 16:9 screen (height/width 0.5625) gives 0.9845, and a 4:3 screen (0.75) gives
        // 0.7601. The float cast keeps the ratio from being integer-divided.
        return  -1.1966 * ((float) CoordinateConversion.getDEVICE_HEIGHT()/CoordinateConversion.getDEVICE_WIDTH()) + 1.6576;
    }

    // Offset is used to counteract the size difference between screen heights given the value of screen width
    private static int getOffset() {
        // Example: a phone 2340 px wide and 1080 px tall gets 1080 - 1316 = -236, and a 1920 x
        // 1080 screen gets 0. On tablets the status bar height is added.
        boolean isTablet = App.getContext().getResources().getBoolean(R.bool.isTablet);
        return (isTablet) ? CoordinateConversion.getDEVICE_HEIGHT() - (int) (CoordinateConversion.getDEVICE_WIDTH()*.5625f) + ScreenDimension.getSTATUS_BAR_HEIGHT() : CoordinateConversion.getDEVICE_HEIGHT() - (int) (CoordinateConversion.getDEVICE_WIDTH()*.5625f);
    }


}
