/*
 * Rotates a pin container by 0, 90, -90 or 180 degrees depending on which screen edge it is near,
 * and turns the trash and edit icons the same way. Each call first resets to upright, then checks
 * top, right and left in that order, so a later match overrides an earlier one: a pin near both
 * the top and left edges ends in left mode. The pin modes also rotate the container's mark so that
 * its net rotation on screen is always upright.
 */
package com.obrilix.properly.PinProcessing;

import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obrilix.properly.Misc.CoordinateConversion;

public class PinRotationProcessing {

    /**
     * Measures with the dragging pin size. Example with a buffer of 20 px and a dragging width of
     * 80 px: Px = 50 gives 50 - 40 = 10, which is below 20, so the pin switches to left mode.
     */
    public static RelativeLayout setDraggingPinRotation(RelativeLayout rl, int Px, int Py) {
        rl = pinNormalMode(rl);
        if(Py - CoordinateConversion.getDraggingPinHeightPx() < CoordinateConversion.getPinBuffer()){
            rl = pinTopMode(rl);
        }
        if(Py > CoordinateConversion.getDEVICE_WIDTH()){
        }
        if(Px + CoordinateConversion.getDraggingPinWidthPx()/2 > ( CoordinateConversion.getDEVICE_WIDTH() - CoordinateConversion.getPinBuffer())){
            rl = pinRightMode(rl);
        }
        if(Px - CoordinateConversion.getDraggingPinWidthPx()/2 < CoordinateConversion.getPinBuffer()){
            rl = pinLeftMode(rl);
        }
        return rl;
    }

    /**
     * Runs the same tests as setDraggingPinRotation, measured with the placed pin's width and
     * height instead of the dragging ones.
     */
    public static RelativeLayout setPinRotation(RelativeLayout rl, int Px, int Py) {
        rl = pinNormalMode(rl);
        if(Py - CoordinateConversion.getPinHeightPx() < CoordinateConversion.getPinBuffer()){
            rl = pinTopMode(rl);
        }
        if(Py > CoordinateConversion.getDEVICE_WIDTH()){
        }
        if(Px + CoordinateConversion.getPinWidthPx()/2 > (CoordinateConversion.getDEVICE_WIDTH() - CoordinateConversion.getPinBuffer() )){
            rl = pinRightMode(rl);
        }
        if(Px - CoordinateConversion.getPinWidthPx()/2 < CoordinateConversion.getPinBuffer()){
            rl = pinLeftMode(rl);
        }
        return rl;
    }

    /**
     * Resets to upright first, like the pins. Later checks override earlier ones: left (270) beats
     * right (90), which beats top (180).
     */
    public static ImageView setTrashEditRotation(ImageView trashEditRotation, int screenX, int screenY){
        trashEditRotation.setRotation(0);
        if(screenY - CoordinateConversion.getDraggingPinHeightPx() < CoordinateConversion.getPinBuffer()){
            trashEditRotation.setRotation(180);
        }
        if(screenY > CoordinateConversion.getDEVICE_HEIGHT()){

        }
        if(screenX + CoordinateConversion.getDraggingPinWidthPx()/2 > ( CoordinateConversion.getDEVICE_WIDTH() - CoordinateConversion.getPinBuffer() )){
            trashEditRotation.setRotation(90);
        }
        if(screenX - CoordinateConversion.getDraggingPinWidthPx()/2 < CoordinateConversion.getPinBuffer()){
            trashEditRotation.setRotation(270);
        }
        return trashEditRotation;
    }

    /**
     * The mark is looked up as child 1 of the container. If that is missing, getChildAt returns
     * null and setRotation throws, so it tries child 1 of a RelativeLayout at child 0. A failure
     * there is swallowed and only the container is reset.
     */
    private static RelativeLayout pinNormalMode(RelativeLayout rl){
        rl.setRotation(0);
        try {
            rl.getChildAt(1).setRotation(0);
        } catch (Exception e) {
            // Fall back to the mark inside a nested container
            try {
                RelativeLayout inner = (RelativeLayout) rl.getChildAt(0);
                inner.getChildAt(1).setRotation(0);
            } catch (Exception p) {
            }
        }
        return rl;
    }

    /**
     * Container -90 and mark +90 cancel, so the mark's net rotation is 0.
     */
    private static RelativeLayout pinRightMode(RelativeLayout rl){
        rl.setRotation(-90);
        try {
            rl.getChildAt(1).setRotation(90);
        } catch (Exception e) {
            // Fall back to the mark inside a nested container
            try {
                RelativeLayout inner = (RelativeLayout) rl.getChildAt(0);
                inner.getChildAt(1).setRotation(90);
            } catch (Exception p) {
            }
        }
        return rl;
    }

    /**
     * Container +90 and mark -90 cancel out for the mark.
     */
    private static RelativeLayout pinLeftMode(RelativeLayout rl){
        rl.setRotation(90);
        try {
            rl.getChildAt(1).setRotation(-90);
        } catch (Exception e) {
            // Fall back to the mark inside a nested container
            try {
                RelativeLayout inner = (RelativeLayout) rl.getChildAt(0);
                inner.getChildAt(1).setRotation(-90);
            } catch (Exception p) {
            }
        }
        return rl;
    }

    /**
     * Both are turned 180, so the mark's net turn is 360 and it reads upright.
     */
    private static RelativeLayout pinTopMode(RelativeLayout rl){
        rl.setRotation(180);
        try {
            rl.getChildAt(1).setRotation(180);
        } catch (Exception e) {
            // Fall back to the mark inside a nested container
            try {
                RelativeLayout inner = (RelativeLayout) rl.getChildAt(0);
                inner.getChildAt(1).setRotation(180);
            } catch (Exception p) {
            }
        }
        return rl;
    }

}
