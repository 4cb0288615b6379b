/*
 * Lets the user pick a date from a scrolling list of months and hands it over when the done button
 * is pressed. newInstance sets the callback and the starting date, and setYearRange has to be
 * called before the view is created, because the month adapter built in onCreateView reads the
 * minimum and maximum years to size its list. Picking a day or a year writes to the one Calendar,
 * then refreshes the header and notifies every registered OnDateChangedListener. The month adapter
 * registers itself as one of these listeners so that its highlight follows the selection.
 */
package com.ralvirex.premium.widget.datetimepicker.date;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvirex.premium.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A date picker dialog: a scrolling list of months (SimpleMonthAdapter) from the first day of the
 * minimum year to the last of the maximum one, the chosen date shown above it. Its button hands
 * the chosen date to the OnDateSetListener and closes the dialog.
 */
public class DatePickerDialog extends DialogFragment implements DatePickerController, View.OnClickListener {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }

    public interface OnDateChangedListener {
        void onDateChanged();
    }

    /**
     * Holds the selected date for the whole dialog: every selection writes it and getSelectedDay
     * reads it. It starts at the current moment until newInstance sets it.
     */
    private final Calendar mCalendar = Calendar.getInstance();
    /**
     * Filled by the adapters made in onCreateView, which register themselves through
     * registerOnDateChangedListener.
     */
    private final List<OnDateChangedListener> mListeners = new ArrayList<>();
    private OnDateSetListener mCallBack;
    private int mMinYear;
    private int mMaxYear;
    private TextView mHeader;

    public static DatePickerDialog newInstance(OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.mCallBack = callBack;
        // The month counts from 0, as in Calendar, and the time-of-day fields keep their current
        // values.
        dialog.mCalendar.set(year, monthOfYear, dayOfMonth);
        return dialog;
    }

    public void setYearRange(int minYear, int maxYear) {
        mMinYear = minYear;
        mMaxYear = maxYear;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.date_picker_dialog, container, false);

        mHeader = (TextView) root.findViewById(R.id.date_picker_header);
        root.findViewById(R.id.date_picker_done).setOnClickListener(this);

        // Emptied before the new adapter registers, so a view that is created again does not keep
        // notifying the adapter of the previous view.
        mListeners.clear();
        SimpleMonthAdapter adapter = new SimpleMonthAdapter(getActivity(), this);
        ListView months = (ListView) root.findViewById(R.id.date_picker_month_list);
        months.setAdapter(adapter);
        // getPosition clamps the row, so a date outside the year range opens at the first or last
        // month.
        months.setSelection(adapter.getPosition(getSelectedDay()));

        updateHeader();
        return root;
    }

    private void updateHeader() {
        // Shows the short weekday, the day, the short month and the four-digit year in the default
        // locale.
        mHeader.setText(new SimpleDateFormat("EEE d MMM yyyy").format(mCalendar.getTime()));
    }

    private void updatePickers() {
        updateHeader();
        for (OnDateChangedListener listener : mListeners) {
            listener.onDateChanged();
        }
    }

    @Override
    public void onClick(View v) {
        tryVibrate();
        // The callback is null when the dialog is built without newInstance, and then the button
        // only closes it.
        if (mCallBack != null) {
            mCallBack.onDateSet(this, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                    mCalendar.get(Calendar.DAY_OF_MONTH));
        }
        dismiss();
    }

    @Override
    public void registerOnDateChangedListener(OnDateChangedListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void onDayOfMonthSelected(int year, int month, int day) {
        // The month comes from the adapter's CalendarDay and counts from 0.
        mCalendar.set(year, month, day);
        updatePickers();
        tryVibrate();
    }

    /**
     * Keeps the month and the day, the day cut to the month's length in that year (29 February
     * becomes the 28th).
     */
    @Override
    public void onYearSelected(int year) {
        int day = mCalendar.get(Calendar.DAY_OF_MONTH);
        // Setting day 1 first keeps the year change from rolling over into the next month. With 29
        // February selected and a year without a leap day, getActualMaximum then returns 28 and
        // the day becomes min(29, 28) = 28.
        mCalendar.set(Calendar.DAY_OF_MONTH, 1);
        mCalendar.set(Calendar.YEAR, year);
        mCalendar.set(Calendar.DAY_OF_MONTH, Math.min(day, mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        updatePickers();
        tryVibrate();
    }

    @Override
    public SimpleMonthAdapter.CalendarDay getSelectedDay() {
        return new SimpleMonthAdapter.CalendarDay(mCalendar);
    }

    @Override
    public int getMinYear() {
        return mMinYear;
    }

    @Override
    public int getMaxYear() {
        return mMaxYear;
    }

    @Override
    public int getFirstDayOfWeek() {
        // Follows the default locale, and the adapter lays out its weeks from it.
        return mCalendar.getFirstDayOfWeek();
    }

    /**
     * A short haptic tick through the dialog's view, which needs no vibrate permission.
     */
    @Override
    public void tryVibrate() {
        // getView is null before the view is created and after it is destroyed, and then no
        // feedback is given.
        if (getView() != null) {
            getView().performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
    }
}
