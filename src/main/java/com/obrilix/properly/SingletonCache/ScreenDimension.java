/*
 * Holds screen measurements as static fields that other code stores through setters and reads back
 * through getters, plus the display density read once from the app's resources. The four measured
 * sizes start at zero and stay so until their setters run, so any read must come after the code
 * that records them. The two fixed width and height constants are returned unchanged, and the
 * instance from getInstance() carries no data, as every member is static.
 */
package com.obrilix.properly.SingletonCache;

import com.obrilix.properly.MainActivity.App;

public class ScreenDimension {
    private static int SCREEN_WIDTH;

    private static int SCREEN_HEIGHT;

    private static int STATUS_BAR_HEIGHT;

    private static int CONTROL_BAR_HEIGHT;

    private static final int IPHONE_WIDTH = 667;

    private static final int IHPNOE_HEIGHT = 375;

    /**
     * Read once when the class is first loaded, so App.getContext() must already be usable by
     * then; density is the pixels-per-dp factor, e.g. 2.0 turns 10 dp into 20 px.
     */
    private static final float scale = App.getContext().getResources().getDisplayMetrics().density;

    private static ScreenDimension reference = null;



    public static ScreenDimension getInstance(){
        if (reference == null) {
            synchronized (ScreenDimension.class) {
                if (reference == null) {
                    reference = new ScreenDimension();
                }
            }
        }
        return reference;
    }

    public static float getScale() {
        return scale;
    }

    public static int getSCREEN_WIDTH() {
        return SCREEN_WIDTH;
    }

    public static void setSCREEN_WIDTH(int SCREEN_WIDTH) {
        ScreenDimension.SCREEN_WIDTH = SCREEN_WIDTH;
    }

    public static int getSCREEN_HEIGHT() {
        return SCREEN_HEIGHT;
    }

    public static void setSCREEN_HEIGHT(int SCREEN_HEIGHT) {
        ScreenDimension.SCREEN_HEIGHT = SCREEN_HEIGHT;
    }

    public static int getSTATUS_BAR_HEIGHT() {
        return STATUS_BAR_HEIGHT;
    }

    public static void setSTATUS_BAR_HEIGHT(int STATUS_BAR_HEIGHT) {
        ScreenDimension.STATUS_BAR_HEIGHT = STATUS_BAR_HEIGHT;
    }

    public static int getCONTROL_BAR_HEIGHT() {
        return CONTROL_BAR_HEIGHT;
    }

    public static void setCONTROL_BAR_HEIGHT(int CONTROL_BAR_HEIGHT) {
        ScreenDimension.CONTROL_BAR_HEIGHT = CONTROL_BAR_HEIGHT;
    }

    public static int getIPHONE_WIDTH() {
        return IPHONE_WIDTH;
    }

    public static int getIHPNOE_HEIGHT() {
        return IHPNOE_HEIGHT;
    }
}
