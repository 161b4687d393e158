package com.obrilix.properly.DateTimeSelecting;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Shows a date picker that starts on today. The picked date goes to the listener set last, with a
 * 0-based month and the start flag given to chooseDate.
 */
public class DateHandler {

    private static DateListener listener;
    private static boolean isSettingStartDate;

    public static void setListener(DateListener dateListener) {
        listener = dateListener;
    }

    public static void chooseDate(FragmentManager fragmentManager, boolean isStartDate) {
        isSettingStartDate = isStartDate;
        new DatePickerFragment().show(fragmentManager, "datePicker");
    }

    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Calendar calendar = Calendar.getInstance();
            return new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            listener.DateSelected(year, month, day, isSettingStartDate);
        }
    }
}
