/*
 * Shows a date picker dialog and writes the chosen date into a given TextView as day/month/year.
 * The caller passes a 1-based month and optional minimum and maximum limits in milliseconds, where
 * 0 means no limit. After the first selection it warns once if the date is later than now.
 */
package ae.gov.evtavik.fragments;

import ae.gov.evtavik.MainHomeActivity;
import ae.gov.evtavik.R;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

/**
 * class used to ask date from user enable edit text
 *
 */

@SuppressLint("ValidFragment")
public class DatePickerFragment extends DialogFragment implements
        DatePickerDialog.OnDateSetListener {
    int intYear = 0;
    int intMonth = 0;
    int intDay = 0;
    boolean isSelect = false;
    TextView mTextView;
    /**
     * Limits in epoch milliseconds; 0 leaves that side of the range open.
     */
    long mMaxDate=0,mMinDate=0;

    // Constructor taking the target text view, the date limits and the initial date

    public DatePickerFragment(TextView textview,long minDate,long maxDate,int year,int month,int day) {
        super();
        mTextView = textview;
        mMinDate = minDate;
        mMaxDate = maxDate;
        intDay = day;
        intMonth = month;
        intYear = year;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the current date as the default date in the picker

        if (intYear == 0) {
            // A year of 0 means the caller gave no date, so today is used.
            final Calendar c = Calendar.getInstance();
            intYear = c.get(Calendar.YEAR);
            intMonth = c.get(Calendar.MONTH);
            intDay = c.get(Calendar.DAY_OF_MONTH);
        } else {
            // The caller's month is 1-based, while DatePickerDialog expects 0-based; 12 becomes
            // 11.
            intMonth = intMonth - 1;
        }
        // Create a new instance of DatePickerDialog and return it
        mDatePickerDialog = new DatePickerDialog(getActivity(), this, intYear,
                intMonth, intDay);

        if (mMaxDate != 0){
            mDatePickerDialog.getDatePicker().setMaxDate(mMaxDate);
        }

        if (mMinDate != 0){
            mDatePickerDialog.getDatePicker().setMinDate(mMinDate);
        }
        return mDatePickerDialog;
    }

    DatePickerDialog mDatePickerDialog;

    /**
     * The selected calendar keeps the current time of day and changes only year, month and day.
     * Picking today is therefore not counted as future, since it is built before the comparison
     * instant.
     */
    public void isFutureDate(int year, int monthOfYear, int dayOfMonth) {

        Calendar mSelectedCalendar = Calendar.getInstance();
        mSelectedCalendar.set(Calendar.YEAR, year);
        mSelectedCalendar.set(Calendar.MONTH, monthOfYear);
        mSelectedCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        Calendar mCalendar = Calendar.getInstance();
        if (mSelectedCalendar.getTimeInMillis() > mCalendar.getTimeInMillis()) {
            MainHomeActivity mHomeActivity = (MainHomeActivity) getActivity();
            mHomeActivity.mAllMethods.alertDialogForValidation(getActivity(),
                    mHomeActivity.getTopTitle(),
                    getString(R.string.validation_contain_future_date), false);
        }
    }

    public void onDateSet(DatePicker view, int year, int monthOfYear,
            int dayOfMonth) {

        intDay = dayOfMonth;
        intMonth = monthOfYear;
        intYear = year;

        // The picker's month is 0-based, so monthOfYear 0 is shown as 1.
        mTextView.setText(intDay + "/" + (intMonth + 1) + "/" + intYear);
        // isSelect makes the future-date warning appear only for the first date set in this
        // fragment.
        if (!isSelect) {

            isFutureDate(year, monthOfYear, dayOfMonth);
            isSelect = true;
        }
    }

}
