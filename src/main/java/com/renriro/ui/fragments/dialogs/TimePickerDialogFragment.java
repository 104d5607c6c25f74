/*
 * Shows a TimePickerDialog seeded from the "hour" and "minute" arguments, using the device's 12 or
 * 24 hour setting. setTargetView must be called before the time is set, or picking does nothing.
 * After storing its own tag, it changes in place the hour and minute of the sibling's Calendar
 * tag. The date picker uses siblingCalendar the other way round, so the two pickers of a row stay
 * in step whichever is picked first.
 */
package com.renriro.ui.fragments.dialogs;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * Time picker seeded from the "hour" and "minute" arguments. The picked time goes to the target
 * view: its text shows it and its tag holds it as a Calendar of today at that time. On a datetime
 * row the picked date beside it takes that time too, since its tag is the row's answer.
 */
public class TimePickerDialogFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    private View targetView;

    public void setTargetView(View view) {
        targetView = view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();

        return new TimePickerDialog(
                requireActivity(),
                this,
                args.getInt("hour"),
                args.getInt("minute"),
                DateFormat.is24HourFormat(requireActivity())
        );
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (targetView == null) {
            return;
        }

        // getInstance starts from now, so the date part is today in the default time zone. Seconds
        // and milliseconds are zeroed, so picking 14:30 gives exactly 14:30:00.000.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        if (targetView instanceof TextView) {
            ((TextView) targetView).setText(DateFormat.getTimeFormat(targetView.getContext()).format(calendar.getTime()));
        }

        targetView.setTag(calendar);
        Calendar date = siblingCalendar(targetView);
        if (date != null) {
            // The sibling's Calendar object is changed directly, so its tag updates without a
            // setTag call. Its shown date text stays right, because only the hour and minute
            // change.
            date.set(Calendar.HOUR_OF_DAY, hourOfDay);
            date.set(Calendar.MINUTE, minute);
        }
    }

    /**
     * The Calendar tag of another field beside the view (the other picker of a datetime row), or null.
     */
    static Calendar siblingCalendar(View view) {
        // The view must have a ViewGroup parent. If more than one sibling has a Calendar tag, the
        // first in child order wins.
        ViewGroup row = (ViewGroup) view.getParent();
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) != view && row.getChildAt(i).getTag() instanceof Calendar) {
                return (Calendar) row.getChildAt(i).getTag();
            }
        }
        return null;
    }
}
