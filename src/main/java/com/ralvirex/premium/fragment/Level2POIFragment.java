/*
 * Lists the second-level points of interest under the level-1 POI given by the POI_ID argument.
 * The popup title is that POI's name. A tapped row reports the coordinates from the arguments
 * together with the item's server POI name. The tap goes to the parent fragment if it implements
 * QuickPickActionHandler, and otherwise to the activity.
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
import com.ralvirex.premium.taxipro.model.entities.Level2POI;
import com.ralvirex.premium.view.POILevel2Adapter;

public class Level2POIFragment extends Fragment implements AdapterView.OnItemClickListener {

    private View rootView = null;
    private int poiId;
    private double latitude;
    private double longitude;
    private String name;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_quick_pick, container, false);

        ListView lv = (ListView) rootView.findViewById(R.id.lstPickList);
        // The click listener is attached before the adapter, so it is in place even when no
        // adapter is set.
        lv.setOnItemClickListener(this);

        // Without POI_ID the list gets no adapter, the coordinates stay 0.0 and name stays null.
        if (getArguments().containsKey("POI_ID")) {
            poiId = getArguments().getInt("POI_ID");
            // The title comes from the parent level-1 POI's name, looked up by its id.
            name = DAL.getLevel1POIName(poiId);
            latitude = getArguments().getDouble("LATITUDE");
            longitude = getArguments().getDouble("LONGITUDE");

            POILevel2Adapter adapter = new POILevel2Adapter(getActivity(), R.layout.list_item_quick_pick_poi,
                    DAL.getLevel2POIs(poiId));
            lv.setAdapter(adapter);
        }
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
        // The item is taken from the list's own adapter at the tapped position. Its server name,
        // not the row id, is what gets reported.
        Level2POI item = (Level2POI) listView.getAdapter().getItem(position);

        // The same routing as the level-1 list: the parent fragment first, then the activity, and
        // nothing if neither handles it.
        if (getParentFragment() != null && getParentFragment() instanceof QuickPickFragment.QuickPickActionHandler) {
            ((QuickPickFragment.QuickPickActionHandler) getParentFragment()).onPOILevel2Selected(latitude, longitude, item.getServerPOIName());
        } else if (getActivity() instanceof QuickPickFragment.QuickPickActionHandler) {
            ((QuickPickFragment.QuickPickActionHandler) getActivity()).onPOILevel2Selected(latitude, longitude, item.getServerPOIName());
        }
    }

    /**
     * The title is re-applied on each resume and is null when no POI_ID was supplied.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((TaxiPro) getActivity()).setPopupTitle(name);
    }
}
