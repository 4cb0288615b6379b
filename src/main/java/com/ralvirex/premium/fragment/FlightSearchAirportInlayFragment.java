/*
 * Shows the airports configured in `TaxiProApp` as a list. When one is picked, its code becomes
 * the model's arrival airport and the parent screen moves on. Each configured pair holds the text
 * to show first and the code to store second.
 */
package com.ralvirex.premium.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvirex.premium.R;
import com.ralvirex.premium.TaxiProApp;

import java.util.ArrayList;
import java.util.List;

public class FlightSearchAirportInlayFragment extends FlightSearchInlayFragment{

    /**
     * Read once, when the fragment is constructed. The click handler indexes this same list by row
     * position.
     */
    List<Pair<String, String>> mAirports = TaxiProApp.getConfig().AIRPORTS;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_fligth_search_airport_select_inlay, container, false);

        // Copied in the same order as `mAirports`, so row i always matches pair i.
        List<String> airports = new ArrayList<>();
        for (Pair<String, String> p : mAirports) {
            airports.add(p.first);
        }
        AirportAdapter airportAdapter = new AirportAdapter(getActivity(), airports);


        ListView airportList = (ListView) root.findViewById(R.id.list_aiport_selection);
        airportList.setAdapter(airportAdapter);
        airportList.setOnItemClickListener(mAirportSelectedHandler);
        return root;
    }

    /**
     * Plain adapter over the display strings; each item id is simply its position.
     */
    class AirportAdapter extends BaseAdapter {
        private Context mContext;

        private List<String> dataSet;

        public AirportAdapter(Context context, List<String> data) {
            mContext = context;
            dataSet = data;
        }


        @Override
        public int getCount() {
            return dataSet.size();
        }

        @Override
        public String getItem(int position) {
            return dataSet.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = convertView;
            ViewHolder holder;
            // A holder is made only for a freshly inflated row; recycled rows reuse the one in
            // their tag.
            if (v == null) {
                holder = new ViewHolder();
                v = inflater.inflate(R.layout.list_item_airport_selection, parent, false);
                holder.airportLabel = (TextView) v.findViewById(R.id.lbl_airport);
                v.setTag(holder);

            }
            holder = (ViewHolder) v.getTag();
            holder.airportLabel.setText(dataSet.get(position));
            return v;
        }

        class ViewHolder {
            public TextView airportLabel;
        }
    }

    AdapterView.OnItemClickListener mAirportSelectedHandler = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Relies on the adapter rows keeping the order of `mAirports` to map the tapped row to
            // its code.
            getParent().getModel().setArrivalAirportCode(mAirports.get(position).second);

            getParent().proceed();

        }
    };
}
