/*
 * Picks a date and time from three scrolling columns: days from today through the next 364, hours
 * 0 to 23, and minutes 0 to 59. Each column has a blank row at each end, and each row is one third
 * of the list high. The middle of the three visible rows therefore holds the value, and the first
 * visible position equals that value's index. A preset from setSelectedDate positions the columns
 * when the view is built. OK reads the columns back, ASAP takes the current moment, and either one
 * passes the result to the listener and closes the dialog.
 */
package com.ralvirex.premium.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvirex.premium.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class DateTimePickerFragment extends DialogFragment implements AbsListView.OnScrollListener, View.OnClickListener
{
    private DateSelectedListener    onDateSelectedListener;
    private View                    rootView = null;
    /**
     * Holds 367 entries after onCreateView: a blank, one entry per day, and another blank.
     */
    private List<CalendarEntity<Calendar>> dates = new ArrayList<>();
    /**
     * Like dates, hours (26 entries) and minutes (62 entries) carry a blank row at each end.
     */
    private List<CalendarEntity<Integer>> hours = new ArrayList<>();
    private List<CalendarEntity<Integer>> minutes = new ArrayList<>();
    private Calendar                selectedDate = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.rootView = inflater.inflate(R.layout.calendar, container, false);

        dates.clear();
        // The leading blank is added here rather than in setupDatesList, so clearing and refilling
        // on a rebuilt view keeps exactly one blank at the top.
        dates.add(new CalendarEntity());

        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);

        // With no preset, the columns open on the current hour and minute.
        int selectedMinute = (selectedDate == null)? minute: selectedDate.get(Calendar.MINUTE);
        int selectedHour = (selectedDate == null)? hour: selectedDate.get(Calendar.HOUR_OF_DAY);

        setupDatesList();
        setupHourList(hour, selectedHour);
        setupMinuteList(minute, selectedMinute);

        rootView.findViewById(R.id.btnASAP).setOnClickListener(this);
        rootView.findViewById(R.id.btnOK).setOnClickListener(this);

        // Posted so that the scroll to the preset starts only after onCreateView has returned the
        // view.
        if (this.selectedDate != null)
            this.rootView.post(new Runnable() {
                @Override
                public void run() {
                    updateCalendarView();
                }
            });

        return rootView;
    }

    private void setupDatesList()
    {
        SimpleDateFormat fmt = new SimpleDateFormat("EEE MMM dd");

        // Each day is a fresh Calendar moved forward i days, so it also keeps the time of day at
        // which the list was built. Entry 0 is labelled with the today string and drawn
        // highlighted.
        for (int i = 0; i < 365; i++)
        {
            Calendar date = Calendar.getInstance();
            date.add(Calendar.DATE, i);

            dates.add(new CalendarEntity<>(((i == 0)? getString(R.string.today): fmt.format(date.getTime())), date, (i == 0)));
        }
        dates.add(new CalendarEntity());

        ListView dateList = (ListView)rootView.findViewById(R.id.listDates);
        CalendarAdapter<Calendar> adapter = new CalendarAdapter<>(getActivity(), dates, true);
        dateList.setAdapter(adapter);
        // Without a preset, position 0 puts today in the middle row, just below the leading blank.
        dateList.setSelection((this.selectedDate == null)? 0: findDate(this.selectedDate));
        dateList.setOnScrollListener(this);
    }

    private void setupHourList(int hour, int selectedHour)
    {
        hours.clear();
        hours.add(new CalendarEntity());
        for (int i = 0; i < 24; i++)
            hours.add(new CalendarEntity<>(((i < 10)? "0": "") + String.valueOf(i), i, (i == hour)));

        hours.add(new CalendarEntity());

        ListView hourList = (ListView)rootView.findViewById(R.id.listHours);
        CalendarAdapter<Integer> adapter = new CalendarAdapter<>(getActivity(), hours, true);
        hourList.setAdapter(adapter);
        // Making the hour itself the first visible row puts it in the middle. For 9 the rows show
        // 08, 09 and 10; for 23 they show 22, 23 and the trailing blank.
        hourList.setSelection(selectedHour);
        hourList.setOnScrollListener(this);
    }

    private void setupMinuteList(int minute, int selectedMinute)
    {
        minutes.clear();
        minutes.add(new CalendarEntity());
        for (int i = 0; i < 60; i++)
            minutes.add(new CalendarEntity<>(((i < 10)? "0": "") + String.valueOf(i), i, (i == minute)));

        minutes.add(new CalendarEntity());

        ListView minuteList = (ListView)rootView.findViewById(R.id.listMinutes);
        CalendarAdapter<Integer> adapter = new CalendarAdapter<>(getActivity(), minutes, true);
        minuteList.setAdapter(adapter);
        // Uses the same scheme as the hours, so for minute 0 the rows show the blank, 00 and 01.
        minuteList.setSelection(selectedMinute);
        minuteList.setOnScrollListener(this);
    }

    // Returns the list position that shows the given day in the middle row (the list starts with a blank entry)
    private int findDate(Calendar entry)
    {
        // Blank rows have a null value and are skipped, and only year, month and day are compared.
        // Example: a match at index 5 returns 4, which as the first visible row centres that day.
        // Returns -1 when no day matches, such as a preset before today or beyond the list.
        for (int index = 0; index < dates.size(); index++)
        {
            Calendar date = dates.get(index).getValue();
            if (date != null)
                if ((date.get(Calendar.YEAR) == entry.get(Calendar.YEAR)) && (date.get(Calendar.MONTH) == entry.get(Calendar.MONTH)) && (date.get(Calendar.DATE) == entry.get(Calendar.DATE)))
                    return (index - 1);
        }

        return -1;
    }

    private void updateCalendarView()
    {
        int date = findDate(this.selectedDate);
        // Hour and minute need no lookup, since their first visible position already equals the
        // value.
        int hour = this.selectedDate.get(Calendar.HOUR_OF_DAY);
        int minute = this.selectedDate.get(Calendar.MINUTE);

        ListView dateList = (ListView)rootView.findViewById(R.id.listDates);
        dateList.smoothScrollToPosition(dates.size(), date);

        ListView hourList = (ListView)rootView.findViewById(R.id.listHours);
        hourList.smoothScrollToPosition(hours.size(), hour);

        ListView minuteList = (ListView)rootView.findViewById(R.id.listMinutes);
        minuteList.smoothScrollToPosition(minutes.size(), minute);
    }

    private void updateSelectedDate() {
        ListView dateList = (ListView)rootView.findViewById(R.id.listDates);
        // The first visible row sits one above the middle row, hence the +1 used for dates below;
        // hours and minutes map directly.
        int date = dateList.getFirstVisiblePosition();

        ListView hourList = (ListView)rootView.findViewById(R.id.listHours);
        int hour = hourList.getFirstVisiblePosition();

        ListView minuteList = (ListView)rootView.findViewById(R.id.listMinutes);
        int minute = minuteList.getFirstVisiblePosition();

        // The Calendar handed on is the object stored in the list, with its hour and minute
        // overwritten. Its seconds stay as they were when the list was built.
        this.selectedDate = dates.get(date + 1).getValue();
        this.selectedDate.set(Calendar.HOUR_OF_DAY, hour);
        this.selectedDate.set(Calendar.MINUTE, minute);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    // When scrolling stops, snap the list so that a whole row is aligned
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // Compares the offsets of the first two rows and snaps by whichever is smaller in
        // magnitude. The y != 0 test ends the cycle: once the snap scroll stops, the offset is
        // zero and no further scroll is posted.
        if (view.getChildCount() > 0) {
            Point offset = new Point();
            Rect rect = new Rect();
            Point offset1 = new Point();
            Rect rect1 = new Rect();

            view.getChildVisibleRect(view.getChildAt(0), rect, offset);
            view.getChildVisibleRect(view.getChildAt(1), rect1, offset1);

            int y = (Math.abs(offset.y) > Math.abs(offset1.y))? offset1.y: offset.y;

            if ((y != 0) && (scrollState == SCROLL_STATE_IDLE)) {

                final int finalY = y;

                view.post(new Runnable() {
                    @Override
                    public void run() {
                        // The snap scroll takes 1000 ms.
                        view.smoothScrollBy(finalY, 1000);
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.btnASAP:
                this.selectedDate = Calendar.getInstance();
                break;
            case R.id.btnOK:
                updateSelectedDate();
                break;
        }

        // The listener is optional; the dialog closes either way.
        if (this.onDateSelectedListener != null)
            this.onDateSelectedListener.onDateSelected(this.selectedDate);
        this.dismiss();
    }

    public interface DateSelectedListener {
        void onDateSelected(Calendar selectedDate);
    }

    private static class CalendarEntity <T>
    {
        /**
         * Entities built with the no-argument constructor are the blank padding rows: a single
         * space, a null value, and never highlighted.
         */
        public String description = " ";
        public T value = null;
        public boolean selected;

        public CalendarEntity() {
        }

        public CalendarEntity(String description, T value, boolean selected) {
            this.description = description;
            this.value = value;
            this.selected = selected;
        }

        public String getDescription() {
            return this.description;
        }

        public T getValue() {
            return this.value;
        }

        public boolean isSelected() {
            return this.selected;
        }
    }

    private class CalendarAdapter <T> extends ArrayAdapter<CalendarEntity<T>>
    {
        private List<CalendarEntity<T>> list;

        public CalendarAdapter(Context context, List<CalendarEntity<T>> dates, boolean large) {
            super(context, android.R.layout.simple_list_item_1, dates);
            list = dates;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            TextView txt = (TextView)convertView;

            // Reapplied each time a row is drawn, so a touch outside the dialog never closes it.
            if (DateTimePickerFragment.this.getDialog() != null)
                DateTimePickerFragment.this.getDialog().setCanceledOnTouchOutside(false);

            if (txt == null)
                txt = (TextView)View.inflate(getContext(), R.layout.calendar_list_item, null);

            txt.setTextColor(list.get(position).isSelected() ? Color.BLUE : Color.BLACK);
            // Each row is a third of the list's height, which gives the three-row view that the
            // selection math depends on.
            txt.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parent.getHeight() / 3));
            txt.setText(list.get(position).getDescription());

            return txt;
        }
    }

    public Calendar getSelectedDate()
    {
        // Returns the last preset or confirmed value, or null if neither has happened.
        return this.selectedDate;
    }

    public void setSelectedDate(Calendar selectedDate)
    {
        this.selectedDate = selectedDate;
    }

    public void setOnDateSelectedListener(DateSelectedListener onDateSelectedListener) {
        this.onDateSelectedListener = onDateSelectedListener;
    }
}
