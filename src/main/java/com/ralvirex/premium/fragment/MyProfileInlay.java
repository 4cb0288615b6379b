package com.ralvirex.premium.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the views that MyProfileFragment swaps into its child container. MyProfileFragment
 * injects itself before each swap, so a view can move on with getParentInstance().proceed().
 */
public class MyProfileInlay extends Fragment {
    private MyProfileFragment mParentInstance;

    public void setParentInstance(MyProfileFragment parentInstance) {
        mParentInstance = parentInstance;
    }

    public MyProfileFragment getParentInstance() {
        return mParentInstance;
    }
}
