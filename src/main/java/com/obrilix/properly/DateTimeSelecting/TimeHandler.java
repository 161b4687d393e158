/*
 * Lets a caller pick a time of day through a dialog. chooseTime stores the start flag in a static
 * field and shows a TimePickerFragment, and onTimeSet passes the chosen time and that flag to the
 * static listener. setListener must have been called before the user sets a time, because
 * onTimeSet calls the listener without a null check. The flag and listener are shared by every
 * caller, so a second chooseTime replaces the first one's flag.
 */
package com.obrilix.properly.DateTimeSelecting;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Shows a time picker that starts on the current time. The picked hour (0-23) and minute go to
 * the listener set last, with the start flag given to chooseTime.
 */
public class TimeHandler {

    private static TimeListener listener;
    private static boolean isSettingStartTime;

    public static void setListener(TimeListener timeListener) {
        listener = timeListener;
    }

    public static void chooseTime(FragmentManager fragmentManager, boolean isStartTime) {
        isSettingStartTime = isStartTime;
        new TimePickerFragment().show(fragmentManager, "timePicker");
    }

    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Calendar calendar = Calendar.getInstance();
            // The dialog shows 24-hour or AM/PM form by the device setting, but onTimeSet always
            // receives hourOfDay as 0-23.
            return new TimePickerDialog(getActivity(), this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(getActivity()));
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            listener.TimeSelected(hourOfDay, minute, isSettingStartTime);
        }
    }
}
