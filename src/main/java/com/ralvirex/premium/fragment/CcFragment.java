/*
 * Runs a credit card flow of three steps, a card list, an add-card form and a completion screen,
 * each shown as a child fragment in frgCcDisplay. mCcState records the step on screen. proceed
 * moves forward and pushes the next inlay onto the child back stack, while goBack pops that stack
 * or leaves the flow. The arguments choose whether to start directly at add-card and whether
 * leaving returns to the place-booking state or the main screen. Card scan results are passed to
 * the add-card inlay when it is the current one.
 */
package com.ralvirex.premium.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvirex.premium.R;
import com.ralvirex.premium.TaxiPro;
import com.ralvirex.premium.TaxiProApp;
import com.ralvirex.premium.util.AppStateController;

import io.card.payment.CreditCard;

public class CcFragment extends OverlayFragment {
    public static final String GO_TO_ADD_CARD_KEY = "GO_TO_ADD_CARD";
    public static final String RETURN_TO_PLACE_BOOKING_KEY = "RETURN_TO_PLACE_BOOKING";
    /**
     * Order is enter, exit, pop enter and pop exit, matching setCustomAnimations.
     */
    public static int[] mAnims = { R.anim.extra_slide_left, R.anim.extra_push_left, R.anim.extra_push_right, R.anim.extra_slide_right };
    private CcFragmentInlay mFrg;
    private CcState mCcState;
    private boolean mGoToAdd;
    private boolean mReturnToPlaceBooking;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_cc, container, false);

        final Bundle args = getArguments();
        if(args != null) {
            mGoToAdd = args.getBoolean(CcFragment.GO_TO_ADD_CARD_KEY);
            mReturnToPlaceBooking = args.getBoolean(RETURN_TO_PLACE_BOOKING_KEY);
        } else {
            mGoToAdd = false;
        }

        if(mGoToAdd) {
            mFrg = new CcFragmentInlayAddCard();
            mCcState = CcState.ADD_CARD;
        } else {
            mCcState = CcState.LIST;
            mFrg = new CcFragmentInlayList();
        }

        if(mFrg != null) {
            changeInlayFragment();
        }

        return root;
    }

    private void changeInlayFragment() {
        // The parent link is set before the inlay is attached so it can call proceed or goBack on
        // this fragment.
        mFrg.setParentInstance(this);
        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(mAnims[0], mAnims[1], mAnims[2], mAnims[3])
                .replace(R.id.frgCcDisplay, mFrg)
                .addToBackStack("Cc" + mCcState)
                .commit();
    }

    void proceed() {
        switch (mCcState) {
            case LIST:
                // With JudoPay the card is registered through the activity's helper; the state
                // stays LIST and no inlay is swapped.
                if (TaxiProApp.getConfig().JUDO_PAY_ENABLED) {
                    ((TaxiPro) getActivity()).getCreditCardHelper().startJudoRegisterCard(getActivity());
                    return;
                } else {
                    mFrg = new CcFragmentInlayAddCard();
                    mCcState = CcState.ADD_CARD;
                }
                break;

            case ADD_CARD:
                mFrg = new CcFragmentInlayComplete();
                mCcState = CcState.COMPLETE;
                break;

            case COMPLETE:
                exitCc();
                return;
        }
        changeInlayFragment();
    }

    @Override
    public void goBack() {
        switch (mCcState) {
            case LIST:
                exitCc();
                break;

            case ADD_CARD:
                // When the flow started at add-card there is no list underneath, so back leaves
                // the flow.
                if(mGoToAdd) {
                    exitCc();
                } else {
                    getChildFragmentManager().popBackStack();
                    mCcState = CcState.LIST;
                }
                break;

            case COMPLETE:
                if(mGoToAdd) {
                    exitCc();
                } else {
                    // Two pops remove the complete and add-card entries, returning to the list.
                    getChildFragmentManager().popBackStack();
                    getChildFragmentManager().popBackStack();
                    mCcState = CcState.LIST;
                }
                break;
        }
    }

    private void exitCc() {
        // Leaves the flow through the activity's back stack, then restores place booking or the
        // main screen as RETURN_TO_PLACE_BOOKING asked.
        getActivity().getSupportFragmentManager().popBackStack();
        if(mReturnToPlaceBooking) {
            ((TaxiPro)getActivity()).getAppStateController().setAppState(AppStateController.AppState.PLACE_BOOKING);
        }
        else {
            ((TaxiPro)getActivity()).showMainScreen();
        }
    }


    private enum CcState {
        LIST, ADD_CARD, COMPLETE
    }


    public void setCcDetailsFromScan(CreditCard scanResult) {
        // A scan result is dropped unless the add-card inlay is the current one.
        if(mFrg instanceof CcFragmentInlayAddCard) {
            ((CcFragmentInlayAddCard) mFrg).onCcCardScanComplete(scanResult);
        }
    }
}
