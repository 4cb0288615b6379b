/*
 * Shows the controller's year range as one list row per month and builds every row from scratch in
 * getView. A row is a vertical LinearLayout holding a title, the weekday initials and week rows of
 * equal-width day cells. Position maps to minYear + position / 12 and month position % 12, and
 * getPosition reverses that mapping. The adapter registers itself with the controller when it is
 * constructed and redraws on every date change. Tapping a cell sends its year, month and day back
 * through onDayOfMonthSelected.
 */
package com.ralvirex.premium.widget.datetimepicker.date;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvirex.premium.R;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * One row a month, from January of the controller's minimum year to December of its maximum
 * one. Each row is the month's name, the weekday initials and its days in weeks starting on the
 * controller's first day of the week; the selected day is highlighted and tapping a day selects
 * it through the controller.
 */
public class SimpleMonthAdapter extends BaseAdapter implements DatePickerDialog.OnDateChangedListener {

    private static final int DAYS_IN_WEEK = 7;

    private final Context mContext;
    private final DatePickerController mController;

    public SimpleMonthAdapter(Context context, DatePickerController controller) {
        mContext = context;
        mController = controller;
        controller.registerOnDateChangedListener(this);
    }

    @Override
    public int getCount() {
        // Twelve rows per year, both ends included: a three-year range gives 36 rows.
        return (mController.getMaxYear() - mController.getMinYear() + 1) * 12;
    }

    @Override
    public CalendarDay getItem(int position) {
        // Position 14 is February (month 1) of minYear + 1, day 1.
        return new CalendarDay(mController.getMinYear() + position / 12, position % 12, 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The row of the day's month, kept within the list.
     */
    public int getPosition(CalendarDay day) {
        int position = (day.year - mController.getMinYear()) * 12 + day.month;
        // Clamped to 0 .. getCount() - 1, so a day outside the range still gives a valid row.
        return Math.max(0, Math.min(position, getCount() - 1));
    }

    @Override
    public void onDateChanged() {
        // Rows are rebuilt, so the highlighted cell moves to the newly selected day.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused: each call makes a new view tree.
        final CalendarDay month = getItem(position);
        final CalendarDay selected = mController.getSelectedDay();
        final int firstDay = mController.getFirstDayOfWeek();

        Calendar cal = Calendar.getInstance();
        // clear resets every field, including the time of day, so set fixes midnight on the first
        // of the month and DAY_OF_WEEK depends only on that date.
        cal.clear();
        cal.set(month.year, month.month, 1);
        // Counts the blank cells before day 1. With Monday first (2) and a month starting on
        // Sunday (1), (1 - 2 + 7) % 7 = 6 blanks; adding 7 keeps the left side from going
        // negative.
        int offset = (cal.get(Calendar.DAY_OF_WEEK) - firstDay + DAYS_IN_WEEK) % DAYS_IN_WEEK;
        int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

        LinearLayout view = new LinearLayout(mContext);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setPadding(0, 16, 0, 16);

        TextView title = new TextView(mContext);
        title.setText(new SimpleDateFormat("MMMM yyyy").format(cal.getTime()));
        title.setGravity(Gravity.CENTER);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        view.addView(title);

        String[] weekdays = new DateFormatSymbols().getShortWeekdays();
        LinearLayout row = newWeek(view);
        for (int i = 0; i < DAYS_IN_WEEK; i++) {
            // getShortWeekdays is indexed 1 to 7 by Calendar's day constants. With firstDay 2 and
            // i 6, (2 - 1 + 6) % 7 + 1 = 1, so Sunday is placed last.
            String name = weekdays[(firstDay - 1 + i) % DAYS_IN_WEEK + 1];
            addCell(row, name.substring(0, 1));
        }

        row = newWeek(view);
        for (int i = 0; i < offset; i++) {
            addCell(row, "");
        }
        for (int day = 1; day <= days; day++) {
            // A new week row starts when the cell index offset + day - 1 is a multiple of 7. Day 1
            // is excluded so that it stays in the row already holding the blanks; with offset 0
            // the first row would otherwise be left empty.
            if ((offset + day - 1) % DAYS_IN_WEEK == 0 && day > 1) {
                row = newWeek(view);
            }
            TextView cell = addCell(row, String.valueOf(day));
            // A final copy of the loop counter, captured by the click listener.
            final int dayOfMonth = day;
            if (month.year == selected.year && month.month == selected.month && day == selected.day) {
                cell.setBackgroundColor(mContext.getResources().getColor(R.color.primary_background_colour));
                cell.setTextColor(Color.WHITE);
            }
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mController.onDayOfMonthSelected(month.year, month.month, dayOfMonth);
                }
            });
        }
        // Pads the last week to seven cells. With offset 6 and 31 days, 37 % 7 = 2, so i runs from
        // 2 to 6 and adds 5 blanks. When the remainder is 0 the last week is already full and the
        // loop does not run.
        for (int i = (offset + days) % DAYS_IN_WEEK; i > 0 && i < DAYS_IN_WEEK; i++) {
            addCell(row, "");
        }
        return view;
    }

    private LinearLayout newWeek(LinearLayout month) {
        LinearLayout week = new LinearLayout(mContext);
        week.setOrientation(LinearLayout.HORIZONTAL);
        month.addView(week);
        return week;
    }

    private TextView addCell(LinearLayout week, String text) {
        TextView cell = new TextView(mContext);
        cell.setText(text);
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(0, 12, 0, 12);
        // Zero width with weight 1 gives each of the seven cells an equal share of the row.
        week.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return cell;
    }

    /**
     * A day of a month; month counts from 0, as Calendar's does.
     */
    public static class CalendarDay {
        int year;
        int month;
        int day;

        public CalendarDay(Calendar calendar) {
            this(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }

        public CalendarDay(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }
    }
}
