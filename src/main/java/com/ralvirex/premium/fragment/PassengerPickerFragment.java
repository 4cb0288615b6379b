/*
 * Presents a dialog for picking a passenger count from 1 to 8 on a list whose rows are each a
 * third of the list's height, so three rows are visible and the middle one is the pick. Blank
 * placeholder rows at both ends let 1 and 8 reach the middle. When a scroll comes to rest, the
 * list is smoothly nudged to align with the nearest row. Clicking OK reads the count from the
 * first visible position. The count is then passed to the registered listener before the dialog is
 * dismissed. setNumPassengers must be called before the view is built for the highlight and
 * starting position to use it.
 */
package com.ralvirex.premium.fragment;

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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PassengerPickerFragment extends DialogFragment implements AbsListView.OnScrollListener, View.OnClickListener {

    /***********************************************************************************************
     * Callback interface
     */
    public interface DateSelectedListener {
        public void onDateSelected(final Calendar date);
    }

    private OnNumberOfPassengersSelectedListener onNoPassengersSelectedListener;

    public interface OnNumberOfPassengersSelectedListener {
        public void onNumberOfPassengersSet(final int selectedNoPassengers);
    }

    /***********************************************************************************************
     * Drawing attributes
     */
    private View rootView = null;

    /***********************************************************************************************
     * Data attributes
     */
    private List<NumberEntity> numPassengers = new ArrayList<NumberEntity>();
    /**
     * Defaults to 1 and is both the starting position of the list and the value reported to the
     * listener.
     */
    private int selectedNumPassengers = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_passenger_number, container, false);
        setupPassengerList();
        rootView.findViewById(R.id.btnOK).setOnClickListener(this);
        return rootView;
    }

    private void setupPassengerList() {
        numPassengers.clear();

        // placeholder at the beginning
        numPassengers.add(new NumberEntity());

        // Builds ten entries: index 0 and index 9 are placeholders, and index n holds the number n
        // for 1 to 8. Only the entry equal to the current selection is flagged, and it is drawn
        // blue.
        for (int number = 1; number <= 8; number++) {
            numPassengers.add(new NumberEntity(String.valueOf(number), number == selectedNumPassengers));
        }

        // placeholder at the end
        numPassengers.add(new NumberEntity());

        ListView numberList = (ListView) rootView.findViewById(R.id.listNumber);
        NumberAdapter adapter = new NumberAdapter(getActivity(), numPassengers, true);

        numberList.setAdapter(adapter);
        // Puts the row one above the selected number at the top, which places the selected number
        // in the middle. For example, a selection of 3 puts "2" at the top and "3" in the middle;
        // a selection of 1 puts the placeholder at the top.
        numberList.setSelection(selectedNumPassengers - 1);
        numberList.setOnScrollListener(this);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

    @Override
    public void onScrollStateChanged(final AbsListView view, int scrollState) {
        // Takes the visible-rect offsets of the first two child rows and keeps the one closer to
        // zero. When the list is idle and that offset is non-zero, it scrolls by the offset over
        // 1000 ms. The scroll is posted so it runs after this callback returns.
        if (view.getChildCount() > 0) {

            Point offset1 = new Point();
            Rect rect1 = new Rect();
            Point offset2 = new Point();
            Rect rect2 = new Rect();

            view.getChildVisibleRect(view.getChildAt(0), rect1, offset1);
            view.getChildVisibleRect(view.getChildAt(1), rect2, offset2);

            // snap to the nearer of the first two items once scrolling has stopped
            int y = (Math.abs(offset1.y) <= Math.abs(offset2.y)) ? offset1.y : offset2.y;

            if (y != 0) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    final int finalY = y;
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            view.smoothScrollBy(finalY, 1000);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnOK:
                updateNumPassengers();
        }
        if(null != onNoPassengersSelectedListener){
            onNoPassengersSelectedListener.onNumberOfPassengersSet(selectedNumPassengers);
        }
        dismiss();
    }

    private void updateNumPassengers() {
        ListView numberList = (ListView) rootView.findViewById(R.id.listNumber);
        // The first visible position plus one is the number in the middle row. For example, first
        // visible position 4 shows rows 4, 5 and 6, and 5 is reported.
        selectedNumPassengers = numberList.getFirstVisiblePosition() + 1;
    }

    public int getNumPassengers() {
        return selectedNumPassengers;
    }

    /**
     * Affects the initial highlight and scroll position only when the list is next built in
     * onCreateView.
     */
    public void setNumPassengers(int numPassengers){
        this.selectedNumPassengers = numPassengers;
    }

    public void setOnNumberOfPassengersSelectedListener(OnNumberOfPassengersSelectedListener listener){
        this.onNoPassengersSelectedListener = listener;
    }

    /***********************************************************************************************
     * Number entity
     */
    private static class NumberEntity {
        public String description;
        public boolean selected;

        // placeholder
        public NumberEntity() {
            // A placeholder shows a single space so the row keeps its height, and it is never
            // flagged as selected.
            description = " ";
        }

        public NumberEntity(String description, boolean selected) {
            this.description = description;
            this.selected = selected;
        }

        public String getDescription() {
            return description;
        }

        public boolean isSelected() {
            return selected;
        }
    }

    /***********************************************************************************************
     * Number adapter
     */
    private class NumberAdapter extends ArrayAdapter<NumberEntity> {
        private List<NumberEntity> list;

        public NumberAdapter(Context context, List<NumberEntity> numbers, boolean isLarge) {
            super(context, android.R.layout.simple_list_item_1, numbers);
            list = numbers;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            TextView v = (TextView) view;

            // Runs on every row bind. It stops touches outside the dialog from closing it, so it
            // closes through onClick without reporting a count less often.
            PassengerPickerFragment.this.getDialog().setCanceledOnTouchOutside(false);

            if (null == v) {
                // Reuses the recycled row when one is given. New rows come from
                // calendar_list_item, whose root must be a TextView for this cast.
                v = (TextView) View.inflate(getContext(), R.layout.calendar_list_item, null);
            }

            v.setTextColor(list.get(position).isSelected() ? Color.BLUE : Color.BLACK);
            // Row height is a third of the list height, so three rows fill the list. For example,
            // a 300 px list gets 100 px rows.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, parent.getHeight() / 3);
            v.setLayoutParams(params);

            v.setText(list.get(position).getDescription());
            return v;
        }
    }
}
