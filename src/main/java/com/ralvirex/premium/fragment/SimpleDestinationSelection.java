package com.ralvirex.premium.fragment;

import com.ralvirex.premium.R;
import com.ralvirex.premium.TaxiPro;
import com.ralvirex.premium.util.AppStateController;

/**
 * The simple-mode drop-off overlay (SIMPLE_DROPOFF, arguments LATITUDE and LONGITUDE of the
 * pickup): the drop-off is chosen from the recent and nearby places, or searched for, without the
 * map. The chosen place goes to TaxiPro.onAddressSelected as the drop-off, and Back returns to
 * place booking.
 */
public class SimpleDestinationSelection extends SearchFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_simple_destination;
    }

    @Override
    protected void onSearchShown(boolean shown) {
        AppStateController states = ((TaxiPro) getActivity()).getAppStateController();
        AppStateController.AppState state = shown ? AppStateController.AppState.SIMPLE_DROPOFF_SEARCH : AppStateController.AppState.SIMPLE_DROPOFF;
        // Only while this overlay is the one in front.
        if (states.getAppState() == AppStateController.AppState.SIMPLE_DROPOFF
                || states.getAppState() == AppStateController.AppState.SIMPLE_DROPOFF_SEARCH) {
            states.setAppState(state);
        }
    }
}
