package com.ralvirex.premium.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of every full-screen overlay that OverlayController shows. The activity hands Back to the
 * current overlay's goBack.
 */
public abstract class OverlayFragment extends Fragment {

    public abstract void goBack();
}
