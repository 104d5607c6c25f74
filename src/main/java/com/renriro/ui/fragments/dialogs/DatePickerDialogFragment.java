/*
 * Shows a DatePickerDialog seeded from the arguments. Before the date is set, the caller must
 * supply the arguments and call setTargetView; without a target, picking does nothing. The month
 * argument is passed as is, so it is zero-based, as DatePickerDialog expects. If another field in
 * the same row already holds a Calendar tag, its hour and minute are copied, so picking the date
 * after the time keeps that time.
 */
package com.renriro.ui.fragments.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * Date picker seeded from the "day", "month" and "year" arguments. The picked date goes to the
 * target view: its text shows it and its tag holds it as a Calendar at the start of that day, or,
 * on a datetime row whose time is picked, at that time.
 */
public class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    private View targetView;

    public void setTargetView(View view) {
        targetView = view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();

        return new DatePickerDialog(
                requireActivity(),
                this,
                args.getInt("year"),
                args.getInt("month"),
                args.getInt("day")
        );
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        if (targetView == null) {
            return;
        }

        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every field, so the tag starts at midnight; picking 3 March gives
        // 00:00:00.000, not the current clock time.
        calendar.clear();
        calendar.set(year, month, dayOfMonth);
        // siblingCalendar returns the first Calendar tag in the parent that does not belong to
        // this view.
        Calendar time = TimePickerDialogFragment.siblingCalendar(targetView);
        if (time != null) {
            calendar.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
            calendar.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
        }

        // A target that is not a TextView gets only the tag.
        if (targetView instanceof TextView) {
            ((TextView) targetView).setText(DateFormat.getDateFormat(targetView.getContext()).format(calendar.getTime()));
        }

        targetView.setTag(calendar);
    }
}
