package com.ralvirex.premium.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.ralvirex.premium.R;
import com.ralvirex.premium.TaxiPro;
import com.ralvirex.premium.TaxiProApp;
import com.ralvirex.premium.taxipro.model.DAL;
import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.entities.Address;
import com.ralvirex.premium.taxipro.model.entities.BookingDescription;
import com.ralvirex.premium.taxipro.model.entities.DistanceComparator;
import com.ralvirex.premium.taxipro.model.entities.NewFormatAddress;
import com.ralvirex.premium.taxipro.model.entities.NewFormatPointOfInterest;
import com.ralvirex.premium.taxipro.model.requests.GetNearestMapMarkersRequest;
import com.ralvirex.premium.taxipro.model.requests.MapMarkersRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.GetNearestMapMarkersResponse;
import com.ralvirex.premium.taxipro.model.respsonses.MapMarkersResponse;
import com.ralvirex.premium.util.AppStateController;
import com.ralvirex.premium.util.OverlayController;
import com.ralvirex.premium.view.SimpleModePlacesAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The address search overlay (SEARCH). Arguments: LATITUDE and LONGITUDE to search around,
 * SELECTION_MODE 1 for the pickup or 2 for the drop-off, RETURN_TO_PLACE_BOOKING. Before anything
 * is typed it shows the quick pick list (QuickPickFragment, whose rows list the nearby places,
 * the recents, the places of previous bookings or the level 1 and level 2 POI lists); typing
 * searches the recents, the popular places and the server's places around the point. A layout
 * without the quick pick container (SimpleDestinationSelection) lists the recent and nearby places
 * instead. The chosen place goes to TaxiPro.onAddressSelected.
 */
public class SearchFragment extends OverlayFragment implements QuickPickFragment.QuickPickActionHandler,
        AdapterView.OnItemClickListener, TextWatcher {

    /** Typed text shorter than this shows the quick pick lists instead of search results. */
    private static final int MIN_SEARCH_LENGTH = 3;
    private static final int NEARBY_MAXIMUM = 10;
    private static final int SEARCH_MAXIMUM = 50;
    /** The ids that QuickPickFragment gives its rows (the current location is R.id.qpCurrent). */
    private static final int QP_FIND = 2131623954, QP_NEARBY = 2131623955, QP_POI = 2131623956,
            QP_PREVIOUS = 2131623957, QP_RECENTS = 2131623958;

    protected double mLatitude;
    protected double mLongitude;
    protected QuickPickFragment.SelectionType mSelectionType;
    private boolean mReturnToPlaceBooking;
    private SimpleModePlacesAdapter mAdapter;
    private List<NewFormatPointOfInterest> mNearby = new ArrayList<>();
    /** Holds the quick pick list and the POI lists over it; null in a layout without it. */
    private View mPoiContainer;
    /** Counts the searches sent, so that a reply to an older one is dropped. */
    private int mSearchCount;

    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    /**
     * Called when the search results are shown (true) or the quick pick lists come back (false).
     */
    protected void onSearchShown(boolean shown) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutId(), container, false);
        Bundle args = getArguments();
        mLatitude = args.getDouble("LATITUDE");
        mLongitude = args.getDouble("LONGITUDE");
        mSelectionType = args.getInt("SELECTION_MODE", 2) == 1 ? QuickPickFragment.SelectionType.PICKUP : QuickPickFragment.SelectionType.DROPOFF;
        // A drop-off is always chosen for the booking being placed.
        mReturnToPlaceBooking = args.getBoolean("RETURN_TO_PLACE_BOOKING") || mSelectionType == QuickPickFragment.SelectionType.DROPOFF;

        mAdapter = new SimpleModePlacesAdapter(getActivity());
        mAdapter.setLatLong(mLatitude, mLongitude);
        ListView list = (ListView) root.findViewById(R.id.lstSearchResults);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        ((EditText) root.findViewById(R.id.txtSearch)).addTextChangedListener(this);

        mPoiContainer = root.findViewById(R.id.frgSearchPOI);
        if (mPoiContainer != null && getChildFragmentManager().findFragmentById(R.id.frgSearchPOI) == null) {
            QuickPickFragment quickPick = new QuickPickFragment();
            quickPick.setLatitude(mLatitude);
            quickPick.setLongitude(mLongitude);
            getChildFragmentManager().beginTransaction().add(R.id.frgSearchPOI, quickPick).commit();
        }

        showQuickPick();
        if (mPoiContainer == null) {
            findNearby(mLatitude, mLongitude, new Action<List<NewFormatPointOfInterest>>() {
                @Override
                public void run(List<NewFormatPointOfInterest> nearby) {
                    if (isAdded()) {
                        mNearby = nearby;
                        if (getSearchText().length() < MIN_SEARCH_LENGTH) {
                            showQuickPick();
                        }
                    }
                }
            });
        }
        return root;
    }

    private String getSearchText() {
        EditText search = getView() != null ? (EditText) getView().findViewById(R.id.txtSearch) : null;
        return search != null ? search.getText().toString().trim() : "";
    }

    private void showQuickPick() {
        if (mPoiContainer != null) {
            mPoiContainer.setVisibility(View.VISIBLE);
        } else {
            mAdapter.setShowingSearchResults(false);
            mAdapter.setData(TaxiProApp.getSession().getFavouritesByLocation(mLatitude, mLongitude), mNearby);
            mAdapter.notifyDataSetChanged();
        }
        onSearchShown(false);
    }

    private void showResults(List<NewFormatPointOfInterest> places) {
        if (mPoiContainer != null) {
            mPoiContainer.setVisibility(View.GONE);
        }
        mAdapter.setShowingSearchResults(true);
        mAdapter.setData(places);
        mAdapter.notifyDataSetChanged();
        onSearchShown(true);
        if (places.isEmpty()) {
            Toast.makeText(getActivity(), R.string.search_no_results, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        final int search = ++mSearchCount;
        String query = s.toString().trim();
        if (query.length() < MIN_SEARCH_LENGTH) {
            showQuickPick();
            return;
        }
        findPlaces(mLatitude, mLongitude, query, new Action<List<NewFormatPointOfInterest>>() {
            @Override
            public void run(List<NewFormatPointOfInterest> places) {
                if (isAdded() && search == mSearchCount) {
                    showResults(places);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getAdapter().getItem(position);
        if (item instanceof NewFormatAddress) {
            onAddressSelected((NewFormatAddress) item, mSelectionType);
        } else if (mSelectionType == QuickPickFragment.SelectionType.PICKUP) {
            // The airport row in airport mode opens the flight search, as the map's button does.
            OverlayController.INSTANCE.showOverlay(OverlayController.Overlays.FLIGHT_SEARCH, null, null, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        }
    }

    /* The quick pick and POI lists (QuickPickFragment, Level1POIFragment, Level2POIFragment) report here as their parent. */

    private Bundle poiArguments() {
        Bundle args = new Bundle();
        args.putDouble("LATITUDE", mLatitude);
        args.putDouble("LONGITUDE", mLongitude);
        return args;
    }

    private void showPOIList(Fragment list, Bundle args) {
        list.setArguments(args);
        getChildFragmentManager().beginTransaction().replace(R.id.frgSearchPOI, list)
                .addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
    }

    private void hidePOIList() {
        getChildFragmentManager().popBackStack(null, android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * The list rows open their lists here; the current location leaves the search and goes to
     * TaxiPro, which centres the map on the device.
     */
    @Override
    public void onQuickNavigationSelected(double latitude, double longitude, long id) {
        switch ((int) id) {
            case QP_FIND:
                getView().findViewById(R.id.txtSearch).requestFocus();
                break;
            case QP_NEARBY:
                findNearby(mLatitude, mLongitude, new Action<List<NewFormatPointOfInterest>>() {
                    @Override
                    public void run(List<NewFormatPointOfInterest> nearby) {
                        if (isAdded()) {
                            showResults(nearby);
                        }
                    }
                });
                break;
            case QP_POI:
                showPOIList(new Level1POIFragment(), poiArguments());
                break;
            case QP_PREVIOUS:
                List<NewFormatPointOfInterest> places = new ArrayList<>();
                if (TaxiProApp.getSession().LATEST_BOOKINGS != null) {
                    for (BookingDescription booking : TaxiProApp.getSession().LATEST_BOOKINGS) {
                        for (Address address : new Address[]{booking.getPickup(), booking.getDropoff()}) {
                            NewFormatPointOfInterest place = address == null ? null : new NewFormatPointOfInterest(NewFormatAddress.parseFromOldAddress(address));
                            if (place != null && !places.contains(place)) {
                                places.add(place);
                            }
                        }
                    }
                }
                showResults(places);
                break;
            case QP_RECENTS:
                showResults(TaxiProApp.getSession().getFavouritesByLocation(mLatitude, mLongitude));
                break;
            default:
                goBack();
                ((TaxiPro) getActivity()).onQuickNavigationSelected(latitude, longitude, id);
        }
    }

    @Override
    public void onPOILevel1Selected(double latitude, double longitude, int categoryID) {
        Bundle args = poiArguments();
        args.putInt("POI_ID", categoryID);
        showPOIList(new Level2POIFragment(), args);
    }

    /**
     * Asks the server for the places of the chosen kind around the point and lists them.
     */
    @Override
    public void onPOILevel2Selected(double latitude, double longitude, String pickName) {
        MapMarkersRequest request = new MapMarkersRequest();
        request.setLatitude(mLatitude);
        request.setLongitude(mLongitude);
        request.setVersion(TaxiProApp.getAppVersionName());
        ArrayList<String> types = new ArrayList<>();
        types.add(pickName);
        request.setTypes(types);
        final int search = ++mSearchCount;
        TaxiPro.showProgressDialog(true);
        TaxiProApp.getCommunicator().makeRequest(request, new Action<BaseResponse>() {
            @Override
            public void run(BaseResponse value) {
                TaxiPro.dismissProgressDialog();
                if (!isAdded() || search != mSearchCount) {
                    return;
                }
                if (value == null) {
                    Toast.makeText(getActivity(), R.string.error_server, Toast.LENGTH_SHORT).show();
                } else if (!value.isSuccess()) {
                    TaxiPro.handleServerError(value);
                } else {
                    hidePOIList();
                    showResults(NewFormatPointOfInterest.parseFromOldPOIList(((MapMarkersResponse) value).getResult().getMapMarkers()));
                }
            }
        });
    }

    /**
     * The quick pick list always names DROPOFF; this search knows which end it chooses.
     */
    @Override
    public void onAddressSelected(NewFormatAddress addr, QuickPickFragment.SelectionType selectionType) {
        TaxiPro.hideKeyboard();
        ((TaxiPro) getActivity()).onAddressSelected(addr, mSelectionType);
    }

    /**
     * Closes an open POI list or a list shown instead of the quick pick list first; otherwise
     * leaves the search, back to place booking when it came from there and to the main screen
     * otherwise.
     */
    @Override
    public void goBack() {
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
        } else if (mPoiContainer != null && mPoiContainer.getVisibility() != View.VISIBLE) {
            ((EditText) getView().findViewById(R.id.txtSearch)).setText("");
            showQuickPick();
        } else if (mReturnToPlaceBooking) {
            getActivity().getSupportFragmentManager().popBackStack();
            ((TaxiPro) getActivity()).getAppStateController().setAppState(AppStateController.AppState.PLACE_BOOKING);
        } else {
            ((TaxiPro) getActivity()).showMainScreen();
        }
    }

    /* Place look-ups shared with the simple mode screens. */

    /**
     * Hands on the server's places nearest the point (an empty list when the call fails).
     */
    public static void findNearby(double latitude, double longitude, final Action<List<NewFormatPointOfInterest>> found) {
        nearestMapMarkers(latitude, longitude, NEARBY_MAXIMUM, false, found);
    }

    /**
     * Hands on the recent, popular and server places around the point whose text holds every word
     * of the query, nearest first.
     */
    public static void findPlaces(final double latitude, final double longitude, final String query,
                                  final Action<List<NewFormatPointOfInterest>> found) {
        nearestMapMarkers(latitude, longitude, SEARCH_MAXIMUM, true, new Action<List<NewFormatPointOfInterest>>() {
            @Override
            public void run(List<NewFormatPointOfInterest> nearby) {
                List<NewFormatPointOfInterest> candidates = new ArrayList<>(TaxiProApp.getSession().getFavouritesByLocation(latitude, longitude));
                candidates.addAll(NewFormatPointOfInterest.parseFromOldPOIList(DAL.getPopularPOIs()));
                candidates.addAll(nearby);
                List<NewFormatPointOfInterest> result = new ArrayList<>();
                for (NewFormatPointOfInterest place : candidates) {
                    if (matches(place, query) && !result.contains(place)) {
                        result.add(place);
                    }
                }
                Collections.sort(result, new DistanceComparator(latitude, longitude));
                found.run(result);
            }
        });
    }

    private static void nearestMapMarkers(double latitude, double longitude, int maximum, boolean includeGoogle,
                                          final Action<List<NewFormatPointOfInterest>> found) {
        GetNearestMapMarkersRequest request = new GetNearestMapMarkersRequest();
        request.setLatitude(latitude);
        request.setLongitude(longitude);
        request.setMaximum(maximum);
        request.setIncludeGoogle(includeGoogle);
        TaxiProApp.getCommunicator().makeRequest(request, new Action<BaseResponse>() {
            @Override
            public void run(BaseResponse value) {
                List<NewFormatPointOfInterest> places = new ArrayList<>();
                if (value != null && value.isSuccess()) {
                    places.addAll(NewFormatPointOfInterest.parseFromOldPOIList(((GetNearestMapMarkersResponse) value).getResult().getMapMarkers()));
                }
                found.run(places);
            }
        });
    }

    private static boolean matches(NewFormatAddress place, String query) {
        String text = (place.getFirstLine(true) + " " + place.getSecondLine()).toLowerCase(Locale.UK);
        for (String word : query.toLowerCase(Locale.UK).split("\\s+")) {
            if (!text.contains(word)) {
                return false;
            }
        }
        return true;
    }
}
