package com.ralvirex.premium.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the steps that CcFragment swaps into its child container. CcFragment injects itself
 * before each swap, so a step can move the flow on with getParentInstance().proceed().
 */
public class CcFragmentInlay extends Fragment {
    private CcFragment mParentInstance;

    public void setParentInstance(CcFragment parentInstance) {
        mParentInstance = parentInstance;
    }

    public CcFragment getParentInstance() {
        return mParentInstance;
    }
}
