/*
 * Callback that receives a chosen calendar date, with startDateTime telling which end of a range.
 */
package com.obrilix.properly.DateTimeSelecting;

public interface DateListener {
    public void DateSelected(int year, int month, int day, boolean startDateTime);
}
