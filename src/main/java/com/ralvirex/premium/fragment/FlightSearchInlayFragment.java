/*
 * Base class for the wizard step fragments, holding the FlightSearchFragment host that gives
 * access to the shared model and navigation.
 */
package com.ralvirex.premium.fragment;

import android.support.v4.app.Fragment;

public class FlightSearchInlayFragment extends Fragment {
    FlightSearchFragment mParent;

    public void setParent(FlightSearchFragment parent) {
        mParent = parent;
    }

    public FlightSearchFragment getParent() {
        return mParent;
    }
}
