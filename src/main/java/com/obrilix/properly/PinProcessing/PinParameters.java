/*
 * Builds the layout parameters for the views that make up a pin: an outer container, a
 * horizontally centered pin box, the pin image at its bottom, a mark aligned to the pin's top, and
 * delete and edit buttons at the left and right. Pixel sizes come from CoordinateConversion, and
 * fixed dp sizes are converted with the display density.
 */
package com.obrilix.properly.PinProcessing;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obrilix.properly.MainActivity.App;
import com.obrilix.properly.Misc.CoordinateConversion;

public class PinParameters {
    /**
     * Read once when the class loads, from App.getContext(), so that context must exist before any
     * method here is first called, and later density changes are not seen.
     */
    private static final float SCALE =  App.getContext().getResources().getDisplayMetrics().density;
    private static final int PIN_DELETE_EDIT_DIMENSION = 35;

    public static RelativeLayout.LayoutParams getPinContainerParams(){
        RelativeLayout.LayoutParams paramsPIN = new RelativeLayout.LayoutParams(
                CoordinateConversion.getRLPinWidthWithOptionPx(),
                CoordinateConversion.getRLPinHeightWithOptionPx());
        paramsPIN.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        return paramsPIN;
    }

    public static RelativeLayout.LayoutParams getPinParams(){
        RelativeLayout.LayoutParams paramsPin = new RelativeLayout.LayoutParams(
                CoordinateConversion.getPinWidthPx(),
                CoordinateConversion.getPinHeightPx());
        paramsPin.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        paramsPin.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        return paramsPin;
    }

    public static RelativeLayout.LayoutParams getMarkParams(int alignPin){
        RelativeLayout.LayoutParams paramsMark = new RelativeLayout.LayoutParams(
                CoordinateConversion.getMarkWidthPx(),
                CoordinateConversion.getMarkHeightPx());

        // alignPin is the ID of the pin view the mark is anchored to, so that view must share the
        // mark's RelativeLayout parent.
        paramsMark.addRule(RelativeLayout.ALIGN_TOP, alignPin);
        paramsMark.addRule(RelativeLayout.CENTER_HORIZONTAL, alignPin);
        // Converts 7 dp to pixels with +0.5 rounding: at density 2.0 this is (int) 14.5 = 14 px,
        // and at 1.5 it is 11 px.
        paramsMark.topMargin = (int) (7 * SCALE + 0.5f);
        return paramsMark;
    }

    /**
     * Twice the pin-with-options size in each direction; PinPositionProcessing.setPinPosition
     * subtracts one such width and height, so the target point falls at the container's center.
     */
    public static ViewGroup.LayoutParams getRlContainerParams(){
        return new ViewGroup.LayoutParams(CoordinateConversion.getRLPinWidthWithOptionPx() * 2,
                CoordinateConversion.getRLPinHeightWithOptionPx() * 2);
    }

    /**
     * A 35 dp square; at density 3.0 that is (int) 105.5 = 105 px per side.
     */
    public static RelativeLayout.LayoutParams getDeleteParams(){
        RelativeLayout.LayoutParams paramsDelete = new RelativeLayout.LayoutParams(
                (int) (PIN_DELETE_EDIT_DIMENSION * SCALE + 0.5f),
                (int) (PIN_DELETE_EDIT_DIMENSION * SCALE + 0.5f));
        paramsDelete.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        return paramsDelete;
    }

    public static RelativeLayout.LayoutParams getEditParams(){
        RelativeLayout.LayoutParams paramsEdit = new RelativeLayout.LayoutParams(
                (int) (PIN_DELETE_EDIT_DIMENSION * SCALE + 0.5f),
                (int) (PIN_DELETE_EDIT_DIMENSION * SCALE + 0.5f));
        paramsEdit.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        return paramsEdit;
    }
}
