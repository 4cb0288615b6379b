package com.ralvirex.premium.fragment;

import android.location.Location;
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.ralvirex.premium.R;
import com.ralvirex.premium.TaxiPro;
import com.ralvirex.premium.TaxiProApp;
import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.entities.NewFormatAddress;
import com.ralvirex.premium.taxipro.model.entities.NewFormatPointOfInterest;
import com.ralvirex.premium.taxipro.model.requests.NearestAddressRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.NearestAddressResponse;
import com.ralvirex.premium.util.AppStateController;
import com.ralvirex.premium.util.LocationClient;
import com.ralvirex.premium.util.OverlayController;
import com.ralvirex.premium.view.SimpleModePlacesAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen when the map is off (SIMPLE_MAIN): the pickup is chosen from the recent places
 * and the places near the user, from a search (SIMPLE_SEARCH) or as the address at the user's
 * location. A chosen place opens the confirm panel (SIMPLE_CONFIRM), where a house number can be
 * added before TaxiPro takes the pickup through handlePickup and getSelectedAddress.
 */
public class SimpleModeFragment extends Fragment implements AdapterView.OnItemClickListener, TextWatcher {

    private static final int MIN_SEARCH_LENGTH = 3;

    private View mRoot;
    private SimpleModePlacesAdapter mAdapter;
    private EditText mSearch;
    private View mConfirmPanel;
    private List<NewFormatPointOfInterest> mNearby = new ArrayList<>();
    private NewFormatAddress mSelectedAddress;
    private double mLatitude;
    private double mLongitude;
    /** Counts the searches sent, so that a reply to an older one is dropped. */
    private int mSearchCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_simple_mode, container, false);
        mAdapter = new SimpleModePlacesAdapter(getActivity());
        ListView list = (ListView) mRoot.findViewById(R.id.lstSearchResults);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        mSearch = (EditText) mRoot.findViewById(R.id.txtSearch);
        mSearch.addTextChangedListener(this);
        mConfirmPanel = mRoot.findViewById(R.id.llSimpleConfirm);

        mRoot.findViewById(R.id.btnSimpleCurrent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCurrentAddress();
            }
        });
        mRoot.findViewById(R.id.btnSimpleCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideEditAddress();
            }
        });
        mRoot.findViewById(R.id.btnSimplePickup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaxiPro.hideKeyboard();
                ((TaxiPro) getActivity()).handlePickup();
            }
        });
        // A new view starts from the list, its confirm panel hidden until a new choice.
        mSelectedAddress = null;
        return mRoot;
    }

    /**
     * The places are worked out again on every resume, around the user's latest position, so that
     * favourites fetched after login show.
     */
    @Override
    public void onResume() {
        super.onResume();
        Location location = LocationClient.INSTANCE.getCurrentLocation();
        LatLng position = ((TaxiPro) getActivity()).getPosition();
        if (location != null) {
            mLatitude = location.getLatitude();
            mLongitude = location.getLongitude();
        } else if (position != null) {
            mLatitude = position.latitude;
            mLongitude = position.longitude;
        }
        mAdapter.setLatLong(mLatitude, mLongitude);
        showPlaces();
        SearchFragment.findNearby(mLatitude, mLongitude, new Action<List<NewFormatPointOfInterest>>() {
            @Override
            public void run(List<NewFormatPointOfInterest> nearby) {
                if (isAdded()) {
                    mNearby = nearby;
                    if (mSearch.getText().toString().trim().length() < MIN_SEARCH_LENGTH) {
                        showPlaces();
                    }
                }
            }
        });
    }

    private void showPlaces() {
        mAdapter.setShowingSearchResults(false);
        mAdapter.setData(TaxiProApp.getSession().getFavouritesByLocation(mLatitude, mLongitude), mNearby);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The pickup chosen on this screen; null until a place is chosen.
     */
    public NewFormatAddress getSelectedAddress() {
        if (mSelectedAddress != null && mRoot != null) {
            // A typed house number or name completes the address, as in EditAddressFragment.
            String houseNo = ((TextView) mRoot.findViewById(R.id.txtSimpleHouseNo)).getText().toString().trim();
            if (!houseNo.isEmpty()) {
                mSelectedAddress.setBusinessNameAndHouseNumber(houseNo);
                mSelectedAddress.setValidAddress(true);
            }
        }
        return mSelectedAddress;
    }

    private void select(NewFormatAddress address) {
        TaxiPro.hideKeyboard();
        mSelectedAddress = new NewFormatAddress(address);
        ((TextView) mRoot.findViewById(R.id.txtSimpleHouseNo)).setText(mSelectedAddress.getEditAddressHouseNumber());
        showEditAddress();
    }

    /**
     * Opens the confirm panel for the chosen place (SIMPLE_CONFIRM).
     */
    public void showEditAddress() {
        setState(AppStateController.AppState.SIMPLE_CONFIRM);
        showSelectedAddress();
    }

    /**
     * Closes the confirm panel, back to the list (SIMPLE_MAIN).
     */
    public void hideEditAddress() {
        TaxiPro.hideKeyboard();
        mSelectedAddress = null;
        setState(AppStateController.AppState.SIMPLE_MAIN);
        showSelectedAddress();
    }

    /**
     * Clears the search and shows the places again (SIMPLE_MAIN).
     */
    public void hideSearch() {
        TaxiPro.hideKeyboard();
        mSearch.setText("");
        setState(AppStateController.AppState.SIMPLE_MAIN);
    }

    private void setState(AppStateController.AppState state) {
        ((TaxiPro) getActivity()).getAppStateController().setAppState(state);
    }

    private void showSelectedAddress() {
        if (mRoot == null) {
            return;
        }
        if (mSelectedAddress == null) {
            mConfirmPanel.setVisibility(View.GONE);
        } else {
            ((TextView) mRoot.findViewById(R.id.lblSimpleAddress1)).setText(mSelectedAddress.getFirstLine(true));
            ((TextView) mRoot.findViewById(R.id.lblSimpleAddress2)).setText(mSelectedAddress.getSecondLine());
            mConfirmPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks the server for the street address at the user's position and offers it as the pickup.
     */
    private void selectCurrentAddress() {
        NearestAddressRequest request = new NearestAddressRequest();
        request.setLatitude(mLatitude);
        request.setLongitude(mLongitude);
        TaxiPro.showProgressDialog(true);
        TaxiProApp.getCommunicator().makeRequest(request, new Action<BaseResponse>() {
            @Override
            public void run(BaseResponse value) {
                TaxiPro.dismissProgressDialog();
                if (!isAdded()) {
                    return;
                }
                if (value == null) {
                    Toast.makeText(getActivity(), R.string.error_server, Toast.LENGTH_SHORT).show();
                } else if (!value.isSuccess()) {
                    TaxiPro.handleServerError(value);
                } else {
                    select(NewFormatAddress.parseFromOldAddress(((NearestAddressResponse) value).getAddress()));
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getAdapter().getItem(position);
        if (item instanceof NewFormatAddress) {
            select((NewFormatAddress) item);
        } else {
            // The airport row in airport mode opens the flight search, as the map's button does.
            OverlayController.INSTANCE.showOverlay(OverlayController.Overlays.FLIGHT_SEARCH, null, null, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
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
        AppStateController.AppState state = ((TaxiPro) getActivity()).getAppStateController().getAppState();
        if (query.length() < MIN_SEARCH_LENGTH) {
            if (state == AppStateController.AppState.SIMPLE_SEARCH) {
                setState(AppStateController.AppState.SIMPLE_MAIN);
            }
            showPlaces();
            return;
        }
        if (state == AppStateController.AppState.SIMPLE_MAIN) {
            setState(AppStateController.AppState.SIMPLE_SEARCH);
        }
        SearchFragment.findPlaces(mLatitude, mLongitude, query, new Action<List<NewFormatPointOfInterest>>() {
            @Override
            public void run(List<NewFormatPointOfInterest> places) {
                if (isAdded() && search == mSearchCount) {
                    mAdapter.setShowingSearchResults(true);
                    mAdapter.setData(places);
                    mAdapter.notifyDataSetChanged();
                    if (places.isEmpty()) {
                        Toast.makeText(getActivity(), R.string.search_no_results, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
}
