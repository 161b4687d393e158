/*
 * Converts fixed dp sizes for pins, marks and a buffer into pixels using the display density, and
 * holds the device dimensions set by callers. Each pixel getter multiplies by SCALE, adds 0.5 and
 * truncates, which rounds to the nearest pixel. The device getters return the larger stored side
 * as width and the smaller as height, whichever setter received which value.
 */
package com.obrilix.properly.Misc;

import com.obrilix.properly.MainActivity.App;

/**
 * Pixels and DPI conversion
 */
public class CoordinateConversion {
	public static int DEVICE_WIDTH;
	public static int DEVICE_HEIGHT;
	/**
	 * Read once when the class loads, so App.getContext() must already return a context before any
	 * member of this class is first used.
	 */
	public static final float SCALE = App.getContext().getResources().getDisplayMetrics().density;

    public static final double TOP_MARGIN_PERCENTAGE = 0.095;

    public static final int IPHONE_HEIGHT = 320;
    public static final int IPHONE_WIDTH = 568;
	
	// RL_Pin
	private static final int RL_PIN_WIDTH_WITH_OPTION_DP = 132;
	private static final int RL_PIN_HEIGHT_WITH_OPTION_DP = 106;
	// Mark
	private static final int MARK_HEIGHT_DP = 53;
	private static final int MARK_WIDTH_DP = 53;
    // Pin
    private static final int PIN_WIDTH_DP = 68;
    private static final int PIN_HEIGHT_DP = 77;
    // Dragging Pin
    private static final int DRAGGING_PIN_WIDTH_DP = 108;
    private static final int DRAGGING_PIN_HEIGHT_DP = 126;
	// Pin Buffer
	private static final int PIN_BUFFER = 10;

	
	// RL_Pin
	// with option
	public static int getRLPinWidthWithOptionPx(){
		// Example: at density 1.5, 53 dp gives 79.5 + 0.5 = 80.0, which truncates to 80 px; at
		// density 2.0, 132 dp gives 264.5, which truncates to 264 px.
		return (int) (RL_PIN_WIDTH_WITH_OPTION_DP * SCALE + 0.5f);
	}
	public static int getRLPinHeightWithOptionPx(){
		return (int) (RL_PIN_HEIGHT_WITH_OPTION_DP * SCALE + 0.5f);
	}

	// Mark
	public static int getMarkWidthPx(){
		return (int) (MARK_WIDTH_DP * SCALE + 0.5f);
	}
	public static int getMarkHeightPx(){
		return (int) (MARK_HEIGHT_DP * SCALE + 0.5f);
	}

	// ================ Pin =====================
    // Pin
    public static int getPinWidthPx(){
        return (int) (PIN_WIDTH_DP * SCALE + 0.5f);
    }
    public static int getPinHeightPx(){
        return (int) (PIN_HEIGHT_DP * SCALE + 0.5f);
    }

    // ================ Dragging Pin =====================
    // Dragging Pin
    public static int getDraggingPinWidthPx(){
        return (int) (DRAGGING_PIN_WIDTH_DP * SCALE + 0.5f);
    }
    public static int getDraggingPinHeightPx(){
        return (int) (DRAGGING_PIN_HEIGHT_DP * SCALE + 0.5f);
    }

    // ================ Buffer =====================
	// Buffer
	public static int getPinBuffer(){
		return (int) (PIN_BUFFER * SCALE + 0.5f);
	}
	
	
	// ================ Devices =====================
	// getWidth
	public static int getDEVICE_WIDTH() {
		// Returns the longer side, so the width is the landscape width in either orientation. When
		// both sides are equal, DEVICE_HEIGHT is returned, which is the same value.
		if(DEVICE_WIDTH>DEVICE_HEIGHT)
			return DEVICE_WIDTH;
		return DEVICE_HEIGHT;
	}
	// setWidth
	public static void setDEVICE_WIDTH(int dEVICE_WIDTH) {
		DEVICE_WIDTH = dEVICE_WIDTH;
	}
	// getHeight
	public static int getDEVICE_HEIGHT() {
		// Returns the shorter side, mirroring getDEVICE_WIDTH.
		if(DEVICE_WIDTH>DEVICE_HEIGHT)
			return DEVICE_HEIGHT;
		return DEVICE_WIDTH;
	}
	// setHeight
	public static void setDEVICE_HEIGHT(int dEVICE_HEIGHT) {
		DEVICE_HEIGHT = dEVICE_HEIGHT;
	}

}
