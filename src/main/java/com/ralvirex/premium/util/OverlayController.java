/*
 * Shows full-screen overlay fragments in one container, one at a time. Each showOverlay call gets
 * a new fragment for the chosen Overlays value from the private factory and gives it the
 * arguments. It then replaces the container contents in a transaction added to the back stack
 * under the overlay's name. init must supply the container id and FragmentManager first. The last
 * overlay shown is remembered for getCurrentOverlayName and goBack, so both need a prior
 * showOverlay.
 */
package com.ralvirex.premium.util;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ralvirex.premium.TaxiProApp;
import com.ralvirex.premium.fragment.AccountsFragment;
import com.ralvirex.premium.fragment.BookingListFragment;
import com.ralvirex.premium.fragment.BookingRequirementsFragment;
import com.ralvirex.premium.fragment.CcFragment;
import com.ralvirex.premium.fragment.FlightSearchFragment;
import com.ralvirex.premium.fragment.JourneyCompleteFragment;
import com.ralvirex.premium.fragment.MyBookingsFragment;
import com.ralvirex.premium.fragment.MyProfileFragment;
import com.ralvirex.premium.fragment.OverlayFragment;
import com.ralvirex.premium.fragment.PlaceBookingFragment;
import com.ralvirex.premium.fragment.RegisterFragment;
import com.ralvirex.premium.fragment.SearchFragment;
import com.ralvirex.premium.fragment.SimpleDestinationSelection;
import com.ralvirex.premium.fragment.ThreeDSecureFragment;
import com.ralvirex.premium.fragment.TrackingFragment;
import com.ralvirex.premium.fragment.WaitingForDriverFragment;

public enum OverlayController {
    INSTANCE;

    public enum Overlays {
        BOOKING_REQUIREMENTS,
        JOURNEY_COMPLETE,
        MY_ACCOUNTS,
        MY_BOOKINGS,
        MY_CREDIT_CARDS,
        MY_PROFILE,
        PLACE_BOOKING,
        REGISTER,
        SEARCH,
        SIMPLE_DROPOFF,
        THREE_D_SECURE,
        TRACKING,
        CONTACTING_DRIVER,
        FLIGHT_SEARCH
    }

    /**
     * Only showOverlay changes these, so after a back-stack pop they still describe the last
     * overlay shown.
     */
    private int mFrgContainerId;
    private FragmentManager mFrgManager;
    private Overlays mOverlay;
    private OverlayFragment mOverlayFrg;

    public void init(int frgContainerId, FragmentManager frgManager) {
        this.mFrgContainerId = frgContainerId;
        this.mFrgManager = frgManager;
    }

    public String getCurrentOverlayName() {
        return mOverlay.name();
    }

    public OverlayFragment getCurrentOverlayFragment() {
        return mOverlayFrg;
    }

    /**
     * args may be null. animations takes 2 ids (enter, exit) or 4 (enter, exit, pop enter, pop
     * exit), and any other length is ignored. transition is passed straight to setTransition.
     */
    public void showOverlay(Overlays overlay, @Nullable Bundle args,
                            @Nullable final int[] animations, final int transition) {
        this.mOverlay = overlay;
        mOverlayFrg = OverlayFactory.INSTANCE.getOverlay(overlay);

        mOverlayFrg.setArguments(args);

        FragmentTransaction tran = mFrgManager.beginTransaction();
        // The entry is named after the overlay, for example "TRACKING", so the back stack can be
        // popped by that name.
        tran.addToBackStack(overlay.name());

        if (animations != null) {
            // if only two animation ids then only set enter and exit animations
            if (animations.length == 2)
                tran.setCustomAnimations(animations[0], animations[1]);

            // if four animation ids then set enter, exit and pop animations
            if (animations.length == 4)
                tran.setCustomAnimations(animations[0], animations[1], animations[2], animations[3]);
        }

        tran.setTransition(transition);
        tran.replace(mFrgContainerId, mOverlayFrg);
        // Commits even after the activity has saved its state, at the cost that the change can be
        // lost if that state is later restored.
        tran.commitAllowingStateLoss();
    }

    /**
     * Hands back navigation to the current overlay fragment's own goBack.
     */
    public void goBack() {
        mOverlayFrg.goBack();
    }

    private enum OverlayFactory {
        INSTANCE;

        /**
         * Makes a new fragment on every call, so arguments and state are never shared between
         * showings.
         */
        public OverlayFragment getOverlay(Overlays overlay) {
            OverlayFragment frg = null;
            switch (overlay) {
                case BOOKING_REQUIREMENTS:
                    frg = new BookingRequirementsFragment();
                    break;
                case JOURNEY_COMPLETE:
                    frg = new JourneyCompleteFragment();
                    break;
                case MY_ACCOUNTS:
                    frg = new AccountsFragment();
                    break;
                case MY_BOOKINGS:
                    // My bookings uses one of two fragment classes, chosen by the
                    // AIRPORT_MY_BOOKINGS config flag each time it is shown.
                    if (TaxiProApp.getConfig().AIRPORT_MY_BOOKINGS) {
                        frg = new MyBookingsFragment();
                    } else {
                        frg = new BookingListFragment();
                    }
                    break;
                case MY_CREDIT_CARDS:
                    frg = new CcFragment();
                    break;
                case MY_PROFILE:
                    frg = new MyProfileFragment();
                    break;
                case PLACE_BOOKING:
                    frg = new PlaceBookingFragment();
                    break;
                case REGISTER:
                    frg = new RegisterFragment();
                    break;
                case SEARCH:
                    frg = new SearchFragment();
                    break;
                case SIMPLE_DROPOFF:
                    frg = new SimpleDestinationSelection();
                    break;
                case THREE_D_SECURE:
                    frg = new ThreeDSecureFragment();
                    break;
                case TRACKING:
                    frg = new TrackingFragment();
                    break;
                case CONTACTING_DRIVER:
                    frg = new WaitingForDriverFragment();
                    break;
                case FLIGHT_SEARCH:
                    frg = new FlightSearchFragment();
                    break;
            }
            // Each of the fourteen Overlays values has a case above; a value without one would
            // return null here.
            return frg;
        }
    }
}
