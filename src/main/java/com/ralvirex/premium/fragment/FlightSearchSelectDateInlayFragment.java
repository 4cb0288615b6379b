/*
 * Keeps its own copy of the date in mDate, which onDateSet changes and showDate displays; the
 * model only sees it when search is pressed. Copies are cloned both ways, so the model's calendar
 * and the fragment's are never the same object.
 */
package com.ralvirex.premium.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvirex.premium.R;
import com.ralvirex.premium.widget.datetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The date step of the flight search. The arrival date starts at today (or the one chosen before)
 * and can be changed in the date picker; searching hands it to the model, whose airline search
 * moves the flight search on once it returns.
 */
public class FlightSearchSelectDateInlayFragment extends FlightSearchInlayFragment
        implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    private Calendar mDate;
    private TextView mDateLbl;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_flight_search_select_date_inlay, container, false);

        Calendar chosen = getParent().getModel().getArrivalDate();
        // Cloned so picker changes do not alter the model's date until search; with no earlier
        // choice the date starts at now.
        mDate = (chosen != null) ? (Calendar) chosen.clone() : Calendar.getInstance();

        mDateLbl = (TextView) root.findViewById(R.id.lbl_flight_date);
        root.findViewById(R.id.btn_flight_date_change).setOnClickListener(this);
        root.findViewById(R.id.btn_flight_date_search).setOnClickListener(this);
        showDate();

        return root;
    }

    private void showDate() {
        // Formatted with the device's default locale, so day and month names follow the system
        // language.
        mDateLbl.setText(new SimpleDateFormat("EEE d MMM yyyy").format(mDate.getTime()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_flight_date_change:
                // The picker allows only this year and the next, counted from the current date,
                // not from mDate.
                int year = Calendar.getInstance().get(Calendar.YEAR);
                DatePickerDialog dialog = DatePickerDialog.newInstance(this, mDate.get(Calendar.YEAR),
                        mDate.get(Calendar.MONTH), mDate.get(Calendar.DAY_OF_MONTH));
                dialog.setYearRange(year, year + 1);
                dialog.show(getFragmentManager(), FlightSearchFragment.DATEPICKER_TAG);
                break;
            case R.id.btn_flight_date_search:
                // A clone again, so later picker changes here cannot alter the date the search
                // used.
                getParent().getModel().setArrivalDate((Calendar) mDate.clone());
                getParent().getModel().searchAirlines();
                break;
        }
    }

    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int month, int day) {
        // Only year, month and day change; the time of day in mDate is kept. The month is
        // zero-based, as Calendar expects.
        mDate.set(year, month, day);
        showDate();
    }
}
