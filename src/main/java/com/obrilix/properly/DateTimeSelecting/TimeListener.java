/*
 * Callback that receives a chosen hour and minute, with startDateTime telling which end of a
 * range.
 */
package com.obrilix.properly.DateTimeSelecting;

public interface TimeListener {
    public void TimeSelected(int hour, int minutes, boolean startDateTime);
}
