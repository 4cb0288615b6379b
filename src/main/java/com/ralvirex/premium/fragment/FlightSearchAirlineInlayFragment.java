/*
 * Lists the airline results held by the parent's model and, when one is tapped, stores that
 * airline's code on the model and starts a flight search. The adapter builds an index from each
 * first letter to a position for fast scrolling through the list.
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
import com.ralvirex.premium.taxipro.model.entities.AirlineResponseData;
import com.ralvirex.premium.view.SectionIndexerAdapter;

import java.util.List;
import java.util.Locale;

public class FlightSearchAirlineInlayFragment extends FlightSearchInlayFragment{

    private AirlineAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_flight_search_airline_select_inlay, container, false);

        // The adapter wraps the airline list that the model holds when the view is created.
        mAdapter = new AirlineAdapter(getActivity(), getParent().getModel().getAirlineResults());

        ListView airlineList = (ListView) root.findViewById(R.id.list_airlines);
        // The list shows the `android.R.id.empty` view whenever the adapter has no rows.
        airlineList.setEmptyView(root.findViewById(android.R.id.empty));
        airlineList.setAdapter(mAdapter);
        airlineList.setOnItemClickListener(mAirlineItemClickHandler);
        return root;
    }

    class AirlineAdapter extends SectionIndexerAdapter<AirlineResponseData>  {
        class ViewHolder {
            TextView mAirlineLabel;
        }

        public AirlineAdapter(Context context, List<AirlineResponseData> dataSet) {
            super(context, dataSet);
        }

        @Override
        public void setupSections() {
            // Walks from the end toward the start, so for each letter the last put is the smallest
            // position. If airlines at 3 and 5 both start with "B", "B" ends at 3, provided
            // `mapIndex` keeps the latest value per key.
            for (int i = dataSet.size() - 1 ; i >= 0 ; i--) {
                AirlineResponseData airline = dataSet.get(i);
                String ch = airline.getAirlineName().substring(0,1);
                // A fixed locale keeps the uppercasing the same whatever the device language is.
                ch = ch.toUpperCase(Locale.UK);
                mapIndex.put(ch, i);
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = convertView;
            ViewHolder vh;
            // A new holder is made only for a freshly inflated row; recycled rows reuse the holder
            // in their tag.
            if (v == null) {
                v = inflater.inflate(R.layout.list_item_airport_selection, parent, false);
                vh = new ViewHolder();
                vh.mAirlineLabel = (TextView) v.findViewById(R.id.lbl_airport);
                v.setTag(vh);
            }
            vh = (ViewHolder) v.getTag();
            AirlineResponseData airline = dataSet.get(position);
            // Each row reads "name (code)".
            vh.mAirlineLabel.setText(airline.getAirlineName() + " (" + airline.getAirlineCode() + ")");
            return v;


        }
    }



    AdapterView.OnItemClickListener mAirlineItemClickHandler = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Looks up the tapped airline by its list position in the adapter, then searches with
            // its code.
            AirlineResponseData airline = mAdapter.getItem(position);
            getParent().getModel().setAirlineCode(airline.getAirlineCode());
            getParent().getModel().searchFlights();
        }
    };


}
