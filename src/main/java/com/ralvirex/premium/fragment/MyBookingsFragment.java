/*
 * Hosts the bookings screen. Its child fragment manager swaps a list inlay and a detail inlay in
 * one container, and mState records which one is showing, so goBack either pops back to the list
 * or leaves the screen. mListState keeps the chosen tab while this fragment lives, so a recreated
 * list inlay reopens on that tab.
 */
package com.ralvirex.premium.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvirex.premium.R;
import com.ralvirex.premium.TaxiPro;

public class MyBookingsFragment extends OverlayFragment {

    enum MyBookingsState { LIST, DETAIL }
    enum MyBookingListState { CURRENT, PREVIOUS }

    private MyBookingsState mState;
    private MyBookingListState mListState = MyBookingListState.CURRENT;

    /**
     * Order matches setCustomAnimations: enter, exit, pop enter, pop exit.
     */
    static int[] ANIMS = new int[] {
            R.anim.extra_slide_left,
            R.anim.extra_push_left,
            R.anim.extra_push_right,
            R.anim.extra_slide_right,
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_my_bookings, container, false);

        MyBookingsListInlayFragment frg = new MyBookingsListInlayFragment();
        frg.setParent(this);

        setState(MyBookingsState.LIST);

        // The list entry goes on the child back stack, so popping a detail entry later brings this
        // list back.
        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(ANIMS[0], ANIMS[1], ANIMS[2], ANIMS[3])
                .replace(R.id.my_bookings_inlay_container, frg)
                .addToBackStack(MyBookingsListInlayFragment.class.getSimpleName())
                .commit();

        return root;
    }

    public void setState(MyBookingsState newState) {
        this.mState = newState;
    }

    public MyBookingListState getListState() {
        return mListState;
    }

    public void setListState(MyBookingListState listState) {
        this.mListState = listState;
    }

    @Override
    public void goBack() {
        switch (mState) {
            case LIST:
                exit();
                break;
            case DETAIL:
                // Pops the detail entry that the list inlay pushed, restoring the list with the
                // pop animations.
                getChildFragmentManager().popBackStack();
                setState(MyBookingsState.LIST);
                break;
        }
    }

    /**
     * Removes this screen from the activity's back stack and returns to the main screen; the
     * activity must be a TaxiPro.
     */
    private void exit() {
        getFragmentManager().popBackStack();
        ((TaxiPro)getActivity()).showMainScreen();
    }
}
