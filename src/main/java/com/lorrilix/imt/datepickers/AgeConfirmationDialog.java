/*
 * Shows a DatePicker inside an alert dialog, starting at the date given to newInstance and capped
 * by an optional maximum date. OK reads the picked date and passes it to the listener; Cancel just
 * closes the dialog.
 */
package com.lorrilix.imt.datepickers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Asks for the user's date of birth before adult content; reports it through {@link OnDateSetListener}.
 */
public class AgeConfirmationDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(AgeConfirmationDialog view, int year, int monthOfYear, int dayOfMonth,
                       int yearEnd, int monthOfYearEnd, int dayOfMonthEnd);
    }

    private OnDateSetListener mCallBack;
    private int mYear, mMonth, mDay;
    private Calendar mMaxDate;
    private DatePicker mDatePicker;

    /**
     * monthOfYear is zero-based, as DatePicker expects, so January is 0.
     */
    public static AgeConfirmationDialog newInstance(OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        AgeConfirmationDialog dialog = new AgeConfirmationDialog();
        dialog.mCallBack = callBack;
        dialog.mYear = year;
        dialog.mMonth = monthOfYear;
        dialog.mDay = dayOfMonth;
        return dialog;
    }

    /**
     * Can be called before or after the dialog exists. The date is stored, applied at once if the
     * picker is already built, and applied again in onCreateDialog. A null date leaves the
     * picker's limit unchanged.
     */
    public void setMaxDate(Calendar maxDate) {
        mMaxDate = maxDate;
        if (mDatePicker != null && maxDate != null) {
            mDatePicker.setMaxDate(maxDate.getTimeInMillis());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mDatePicker = new DatePicker(getActivity());
        mDatePicker.init(mYear, mMonth, mDay, null);
        setMaxDate(mMaxDate);
        return new AlertDialog.Builder(getActivity())
                .setTitle("Enter your date of birth")
                .setView(mDatePicker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing focus commits a value that is still being typed into the picker
                        // before it is read.
                        mDatePicker.clearFocus();
                        int year = mDatePicker.getYear();
                        int month = mDatePicker.getMonth();
                        int day = mDatePicker.getDayOfMonth();
                        if (mCallBack != null) {
                            // The one picked date is passed as both the start and the end date.
                            // Nothing is reported when no listener was set.
                            mCallBack.onDateSet(AgeConfirmationDialog.this, year, month, day, year, month, day);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
