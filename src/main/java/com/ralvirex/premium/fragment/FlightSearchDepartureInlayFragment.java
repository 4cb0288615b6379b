/*
 * Shows the departure airports from the shared flight-search model as a list whose rows are
 * indexed by the first letter of the city name. When a row is tapped, the airport is stored on the
 * model and the parent wizard moves on one step. It reads and writes the host through getParent(),
 * so the parent must be set before the view is created.
 */
package com.ralvirex.premium.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvirex.premium.R;
import com.ralvirex.premium.taxipro.model.entities.FlightsResponseAirportData;
import com.ralvirex.premium.view.SectionIndexerAdapter;

import java.util.List;
import java.util.Locale;

public class FlightSearchDepartureInlayFragment extends FlightSearchInlayFragment {

    private DepartureAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_flight_search_departure_select_inlay,
                                     container,
                                     false);

        // The adapter wraps the model's own departure results list, so it shows whatever that list
        // holds when the view is built.
        mAdapter = new DepartureAdapter(getActivity(), getParent().getModel().getDepartureResults());

        ListView departureList = root.findViewById(R.id.list_departure_cities);
        departureList.setOnItemClickListener(mDepartureSelectedHandler);
        departureList.setAdapter(mAdapter);

        return root;
    }

    private AdapterView.OnItemClickListener mDepartureSelectedHandler = new
            AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Records the chosen airport on the shared model before proceed(), so the next
                    // step, the flight list, can rely on it being set.
                    getParent().getModel().setDepartureAirport(mAdapter.getItem(position));
                    getParent().proceed();
                }
            };


    class DepartureAdapter extends SectionIndexerAdapter<FlightsResponseAirportData> {

        public DepartureAdapter(Context context, List<FlightsResponseAirportData> dataSet) {
            super(context, dataSet);
        }

        @Override
        public void setupSections() {
            // Walking backwards makes the lowest index win for each letter. With Aberdeen at 0 and
            // Amsterdam at 1, "A" maps to 1 and is then overwritten with 0, so each letter points
            // at its first row. Every city name must be non-empty, because substring(0, 1) throws
            // on an empty string.
            for (int i = dataSet.size()-1; i >= 0; i--) {
                FlightsResponseAirportData departure = dataSet.get(i);

                String ch = departure.getCityName().substring(0, 1);
                // A fixed locale keeps the section letters the same whatever the device's locale
                // is.
                ch = ch.toUpperCase(Locale.UK);

                mapIndex.put(ch, i);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater;
            inflater =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View v = convertView;
            ViewHolder vh;

            // A new row gets its holder stored as the view tag. A recycled row reuses that holder
            // and skips the lookup.
            if (v == null) {
                v = inflater.inflate(R.layout.list_item_airport_selection, parent, false);

                vh = new ViewHolder();
                vh.mDepartureLabel = v.findViewById(R.id.lbl_airport);

                v.setTag(vh);
            }
            else {
                vh = (ViewHolder) v.getTag();
            }

            FlightsResponseAirportData departure = dataSet.get(position);
            // Rows read as city name then the code in brackets, for example "London (LHR)".
            vh.mDepartureLabel.setText(departure.getCityName() + " (" + departure.getCode() + ")");
            return v;
        }

        class ViewHolder {
            TextView mDepartureLabel;
        }
    }
}
