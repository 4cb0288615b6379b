/*
 * Lists the top-level points of interest from the DAL. A tapped row is reported with the
 * coordinates passed in the arguments. The tap goes to the parent fragment if it implements
 * QuickPickActionHandler, and otherwise to the activity if it does. On resume the popup title is
 * set to the points-of-interest label.
 */
package com.ralvirex.premium.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralvirex.premium.R;
import com.ralvirex.premium.TaxiPro;
import com.ralvirex.premium.taxipro.model.DAL;
import com.ralvirex.premium.view.POILevel1Adapter;

public class Level1POIFragment extends Fragment implements AdapterView.OnItemClickListener {

    private View rootView = null;
    private double latitude;
    private double longitude;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_quick_pick, container, false);
        // Arguments must be present. The coordinates are read only when LATITUDE is given, and
        // otherwise both stay 0.0.
        if(getArguments().containsKey("LATITUDE")){
            latitude = getArguments().getDouble("LATITUDE");
            longitude = getArguments().getDouble("LONGITUDE");
        }

        POILevel1Adapter adapter = new POILevel1Adapter(getActivity(), R.layout.list_item_quick_pick_poi, DAL.getLevel1POIs());
        ListView lv = (ListView) rootView.findViewById(R.id.lstPickList);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
        if (getParentFragment() != null && getParentFragment() instanceof QuickPickFragment.QuickPickActionHandler) {
            ((QuickPickFragment.QuickPickActionHandler) getParentFragment()).onPOILevel1Selected(latitude, longitude, (int) id);
        } else if (getActivity() instanceof QuickPickFragment.QuickPickActionHandler) {
            ((QuickPickFragment.QuickPickActionHandler) getActivity()).onPOILevel1Selected(latitude, longitude, (int) id);
        }
    }

    /**
     * The popup title is set again on every resume, so it is restored when returning to this list.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((TaxiPro) getActivity()).setPopupTitle(getString(R.string.points_of_interest));
    }
}
