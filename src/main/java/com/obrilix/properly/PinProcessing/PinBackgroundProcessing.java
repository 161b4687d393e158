/*
 * Chooses the pin drawable from two flags: active pins get a "checked" image, and pins with notes
 * get a "wnote" one.
 */
package com.obrilix.properly.PinProcessing;

import com.obrilix.properly.R;

public class PinBackgroundProcessing {
    public static int setPinImageResource(boolean activePin, boolean hasNotes) {
        return (!activePin && hasNotes) ? R.drawable.pinwnote : (!activePin) ? R.drawable.pin : (activePin && hasNotes) ? R.drawable.pinwnotechecked : R.drawable.pinchecked;
    }
}
