/*
 * Base for the bookings inlays, holding the MyBookingsFragment host that the list inlay uses for
 * tab state and navigation.
 */
package com.ralvirex.premium.fragment;

import android.support.v4.app.Fragment;

public class MyBookingsInlayFragment extends Fragment
{
    private MyBookingsFragment parent;

    public MyBookingsFragment getParent() {
        return parent;
    }

    public void setParent(MyBookingsFragment parent) {
        this.parent = parent;
    }
}
