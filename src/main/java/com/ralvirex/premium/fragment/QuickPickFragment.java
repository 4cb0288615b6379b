/*
 * Builds a list of quick-pick choices for a location: the session's favourites near the stored
 * latitude and longitude, followed by fixed navigation items, shown through QuickBookAdapter. The
 * owner sets the coordinates before display, and they are kept across recreation through the saved
 * instance state. A tapped row goes to a QuickPickActionHandler, which is the parent fragment if
 * it implements the interface and otherwise the activity. It is reported as an address selection
 * when the row is a NewFormatAddress, and as a navigation selection with the row id otherwise.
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
import com.ralvirex.premium.TaxiProApp;
import com.ralvirex.premium.taxipro.model.entities.NewFormatAddress;
import com.ralvirex.premium.view.QuickBookAdapter;
import com.ralvirex.premium.view.QuickPickItem;

import java.util.ArrayList;
import java.util.List;

public class QuickPickFragment extends Fragment implements AdapterView.OnItemClickListener {

    /***********************************************************************************************
     * Callback interface
     */
	private List<Object> list = new ArrayList<Object>();

	/**
	 * Of these callbacks, onItemClick in this class calls only onAddressSelected and
	 * onQuickNavigationSelected.
	 */
	public interface QuickPickActionHandler {
		void onQuickNavigationSelected(double latitude, double longitude, long id);
		void onPOILevel1Selected(double latitude, double longitude, int categoryID);
		void onPOILevel2Selected(double latitude, double longitude, String pickName);
		void onAddressSelected(NewFormatAddress addr, SelectionType selectionType);
	}

    /***********************************************************************************************
     * Selection type
     */
	public enum SelectionType{
		PICKUP,
		DROPOFF;
	}

    /***********************************************************************************************
     * View attributes
     */
	View rootView;

    /***********************************************************************************************
     * Data attributes
     */
	private double latitude;
	private double longitude;

    /***********************************************************************************************
     * Lifetime
     */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// LATITUDE is read whether or not it was saved, and Bundle.getDouble yields 0.0 for a
		// missing key. LONGITUDE is read only when present, so otherwise the current field value
		// is kept.
		if (savedInstanceState != null) {
			// Restore value of members from saved state
			latitude = savedInstanceState.getDouble("LATITUDE");
			if (savedInstanceState.containsKey("LONGITUDE"))
				longitude = savedInstanceState.getDouble("LONGITUDE");
		}

		// Filled only while empty. Recreating the view reuses the same items, so the favourites
		// reflect the coordinates at the first creation, and later setLatitude or setLongitude
		// calls do not rebuild them.
		if (list.size() == 0) {
			list.addAll(TaxiProApp.getSession().getFavouritesByLocation(latitude, longitude));
			// Each fixed item takes an icon, a title, a summary and an id. The current-location
			// item uses the R.id.qpCurrent resource id as its id.
			list.add(new QuickPickItem(R.drawable.unknown, getString(R.string.nearby_places), getString(R.string.nearby_places_summary), 2131623955L));
			list.add(new QuickPickItem(R.drawable.ic_action_search, getString(R.string.find_address), getString(R.string.find_address_summary), 2131623954L));
			list.add(new QuickPickItem(R.drawable.ic_action_not_important, getString(R.string.recents_favourites), getString(R.string.recents_favourites_summary), 2131623958L));
			list.add(new QuickPickItem(R.drawable.unknown, getString(R.string.points_of_interest), getString(R.string.points_of_interest_summary), 2131623956L));
			list.add(new QuickPickItem(R.drawable.previous_bookings, getString(R.string.previous_bookings), getString(R.string.previous_bookings_summary), 2131623957L));
			list.add(new QuickPickItem(R.drawable.ic_action_location_found, getString(R.string.current_location), getString(R.string.current_location_summary), R.id.qpCurrent));
		}

        // Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_quick_pick, container, false);

		// Bind adapter to listView
		QuickBookAdapter adapter = new QuickBookAdapter(getActivity(), R.layout.list_item_quick_pick_navigation, R.layout.list_item_quick_pick_navigation,
				list);
	    // The adapter is given the coordinates too, separately from the list contents.
	    adapter.setLatitude(latitude);
	    adapter.setLongitude(longitude);
	    
	    // create the list view
	    ListView lv = (ListView) rootView.findViewById(R.id.lstPickList);
	    lv.setAdapter(adapter);
	    lv.setOnItemClickListener(this);

		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the same keys that onCreateView reads when restoring.
		outState.putDouble("LATITUDE", latitude);
		outState.putDouble("LONGITUDE", longitude);
	}

	/***********************************************************************************************
	 * Latitude property
	 */
	public double getLatitude() {
		return latitude;
	}
	/**
	 * Unlike the favourites list, onItemClick always uses the current coordinates, so changes here
	 * reach the handler even after the list is built.
	 */
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	/***********************************************************************************************
	 * Longitude property
	 */
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	@Override
	/***********************************************************************************************
	 * Handle click events
	 */
	public void onItemClick(AdapterView<?> listView, View view, int position,
			long rowID) {
		// The item is taken from the list view's adapter at the clicked position, not read
		// straight from the list field.
		Object item = listView.getAdapter().getItem(position);
		// A parent fragment handler takes priority over the activity, as in the POI lists.
		Object handler = getParentFragment() instanceof QuickPickActionHandler ? getParentFragment() : getActivity();
		if(handler instanceof QuickPickActionHandler){
			// Addresses are always reported as DROPOFF. Every other row passes the current
			// coordinates and its rowID. If no handler implements the interface, the click is
			// ignored.
			if(item instanceof NewFormatAddress){
				((QuickPickActionHandler) handler).onAddressSelected((NewFormatAddress)item, SelectionType.DROPOFF);
			}
			else{
				((QuickPickActionHandler) handler).onQuickNavigationSelected(latitude, longitude, rowID);
			}
		}
	}
}
