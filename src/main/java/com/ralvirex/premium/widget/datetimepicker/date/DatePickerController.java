/*
 * Contract a date picker exposes to its views: selection callbacks, the selected day, year bounds,
 * week start and vibration feedback.
 */
package com.ralvirex.premium.widget.datetimepicker.date;

public interface DatePickerController {

    void registerOnDateChangedListener(DatePickerDialog.OnDateChangedListener listener);

    void onDayOfMonthSelected(int year, int month, int day);

    void onYearSelected(int year);

    SimpleMonthAdapter.CalendarDay getSelectedDay();

    int getMinYear();

    int getMaxYear();

    int getFirstDayOfWeek();

    void tryVibrate();
}
