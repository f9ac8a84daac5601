package com.ralsanex.pantstime.myUI;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import com.ralsanex.pantstime.MainActivity;

import java.util.Calendar;

/**
 * Time picker dialog for the activation and deactivation times; the time set goes back to
 * MainActivity with the code it was opened for.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    private MainActivity mainActivity;
    private String code;

    /**
     * Call this before the dialog is shown. The code goes back with the picked time to tell
     * MainActivity which time was set.
     */
    public void setContext(MainActivity mainActivity, String code) {
        this.mainActivity = mainActivity;
        this.code = code;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog opens on the current time, in 12- or 24-hour form as the device is set.
        Calendar c = Calendar.getInstance();
        return new TimePickerDialog(getActivity(), this, c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.MINUTE), DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        mainActivity.newTimePicked(hourOfDay, minute, code);
    }
}
