/*
 * Runs a flight-search wizard inside an overlay. Each step is a FlightSearchInlayFragment swapped
 * into a child container, and the FlightViewModel is shared by every step through getModel().
 * proceed() moves forward through the FlightSearchState steps and goBack() moves back. Each move
 * replaces or pops one child back-stack entry and slides the title TextSwitcher, whose index is
 * kept in step with mState by hand. The model's search-finished callback also calls proceed().
 * Choosing a flight ends the wizard and passes the pickup address and flight details to the
 * registered listener.
 */
package com.ralvirex.premium.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.ralvirex.premium.R;
import com.ralvirex.premium.TaxiPro;
import com.ralvirex.premium.taxipro.model.entities.FlightDetails;
import com.ralvirex.premium.taxipro.model.entities.NewFormatAddress;
import com.ralvirex.premium.util.FlightViewModel;

public class FlightSearchFragment extends OverlayFragment implements FlightViewModel.OnSearchFinishedListener {

    public static final String AIRLINE_LIST_DATA = "airline-list-data";
    public static final String FLIGHTS_LIST_DATA = "flights-list-data";

    public static final String DATEPICKER_TAG = "datepicker";

    /**
     * With more than this many flight results, an extra departure-airport step narrows the list.
     * With this many or fewer, the flight list is shown directly.
     */
    private static final int MAX_FLIGHTS_TO_DISPLAY = 10;

    // Animation array, ANIM resources arranged in order of application. Shared by the inlay
    // text switcher and the inlay fragment transactions
    // Forwards:    In,     Out
    // Backwards:   In,     Out
    private static int[] ANIMS = {  R.anim.extra_slide_left, R.anim.extra_push_left,
                                    R.anim.extra_push_right, R.anim.extra_slide_right};

    private OnFlightChosenListener mFlightChosenListener;

    private FlightViewModel mModel;
    private TextSwitcher mTextSwitcher;
    /**
     * The titles are in step order and are indexed by mInlayTitleIndex, which is tracked apart
     * from mState.
     */
    private int[] inlayTitleRes = {
            R.string.choose_arrival_airport,
            R.string.choose_arrival_date,
            R.string.choose_your_airline,
            R.string.choose_your_departure,
            R.string.choose_your_flight
    };

    private int mInlayTitleIndex;
    private FragmentManager mFragmentManager;
    private FlightSearchInlayFragment mInlay;

    private FlightSearchState mState = FlightSearchState.AIRPORT_SELECTION;
    /**
     * goBack reads this from FLIGHT_SELECTION to tell whether the departure step was shown before
     * it.
     */
    private FlightSearchState mPreviousState = mState;

    protected enum FlightSearchState {
        AIRPORT_SELECTION,
        DATE_SELECTION,
        AIRLINE_SELECTION,
        DEPARTURE_SELECTION,
        FLIGHT_SELECTION
    }

    /**
     * Interface exposed to activities and fragments that are interested in events that can occur
     * with this fragment. Implement and subscribe using the setter.
     */
    public interface OnFlightChosenListener {
        /**
         * Called when a user chooses a flight using this fragment.
         * @param pickupAddress     The address details of the arrival airport
         * @param flightDetails     The details of the arrival flight
         */
        void onFlightChosen(NewFormatAddress pickupAddress, FlightDetails flightDetails);
    }

    public void setOnFlightChosenListener(OnFlightChosenListener l) {
        this.mFlightChosenListener = l;
    }

    private interface InlayTitleDirection {
        int FORWARD = 0;
        int BACKWARDS = 1;
    }

    /**
     * Builds the centred TextViews that the title switcher alternates between when animating.
     */
    ViewSwitcher.ViewFactory mViewFactory = new ViewSwitcher.ViewFactory() {
        @Override
        public View makeView() {
            TextView textView = new TextView(getActivity());
            textView.setTextSize(20);
            textView.setTextColor(getResources().getColor(R.color.tertiary_foreground_colour));
            textView.setGravity(Gravity.CENTER);

            FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                                 FrameLayout.LayoutParams.WRAP_CONTENT);

            textView.setLayoutParams(params);
            return textView;
        }
    };

    protected FlightViewModel getModel() {
        return mModel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFragmentManager = getChildFragmentManager();
        mModel = new FlightViewModel(getActivity());
        // The model reports a finished search through onSearchFinished, which advances the wizard.
        mModel.setOnSearchFinishedListener(this);

        // The listener is registered only when the activity implements it. The activity is cast to
        // TaxiPro, so such an activity must be a TaxiPro.
        if (getActivity() instanceof OnFlightChosenListener)
            setOnFlightChosenListener((TaxiPro) getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_flight_search, container, false);

        mTextSwitcher = root.findViewById(R.id.lbl_inlay_title);
        mTextSwitcher.setInAnimation(getActivity(), ANIMS[0]);
        mTextSwitcher.setOutAnimation(getActivity(), ANIMS[1]);
        mTextSwitcher.setFactory(mViewFactory);

        // Each new view starts again at the first title and the airport step.
        mInlayTitleIndex = 0;
        mTextSwitcher.setText(getResources().getString(inlayTitleRes[mInlayTitleIndex]));

        mInlay = new FlightSearchAirportInlayFragment();
        mState = FlightSearchState.AIRPORT_SELECTION;
        changeInlay();

        return root;
    }

    /**
     * The parent is set before the transaction so the inlay's onCreateView can reach the model.
     * ANIMS[2] and ANIMS[3] are the pop animations that play when goBack pops this entry. Each
     * step adds one back-stack entry, named after the state.
     */
    private void changeInlay() {
        mInlay.setParent(this);

        mFragmentManager.beginTransaction()
                .setCustomAnimations(ANIMS[0], ANIMS[1], ANIMS[2], ANIMS[3])
                .replace(R.id.flight_search_container, mInlay)
                .addToBackStack("FlightSearch" + mState)
                .commit();
    }

    protected void proceed() {
        // Records the state being left. goBack uses this only after reaching FLIGHT_SELECTION.
        mPreviousState = mState;

        switch (mState) {
            case AIRPORT_SELECTION:
                mState = FlightSearchState.DATE_SELECTION;
                mInlay = new FlightSearchSelectDateInlayFragment();
                changeInlay();
                break;
            case DATE_SELECTION:
                mInlay = new FlightSearchAirlineInlayFragment();
                mState = FlightSearchState.AIRLINE_SELECTION;
                changeInlay();
                break;
            case AIRLINE_SELECTION:
                // With 15 results the departure step is inserted. With 8 results the title index
                // is bumped here from 2 to 3, so the forward step below lands on 4, "choose your
                // flight", skipping the departure title.
                if ((getModel().getFlightResults().size() > MAX_FLIGHTS_TO_DISPLAY)) {
                    mState = FlightSearchState.DEPARTURE_SELECTION;
                    mInlay = new FlightSearchDepartureInlayFragment();
                }
                else {
                    mInlayTitleIndex++;
                    mInlay = new FlightSearchFlightInlayFragment();
                    mState = FlightSearchState.FLIGHT_SELECTION;
                }

                changeInlay();
                break;
            case DEPARTURE_SELECTION:
                mInlay = new FlightSearchFlightInlayFragment();
                mState = FlightSearchState.FLIGHT_SELECTION;
                changeInlay();
                break;
            // From the last step the overlay closes. The title still advances, and because its
            // index is at the end, it wraps to 0.
            case FLIGHT_SELECTION:
                exit();
                break;
        }

        changeInlayTitleText(InlayTitleDirection.FORWARD);
    }

    private void changeInlayTitleText(int direction) {
        if (direction == InlayTitleDirection.FORWARD) {
            mTextSwitcher.setInAnimation(getActivity(), ANIMS[0]);
            mTextSwitcher.setOutAnimation(getActivity(), ANIMS[1]);

            // At the last title the index wraps to the first, not past the end of the array.
            if (mInlayTitleIndex == inlayTitleRes.length - 1) {
                mInlayTitleIndex = 0;
                mTextSwitcher.setText(getResources().getString(inlayTitleRes[mInlayTitleIndex]));
            }
            else {
                mTextSwitcher.setText(getResources().getString(inlayTitleRes[++mInlayTitleIndex]));
            }
        }

        if (direction == InlayTitleDirection.BACKWARDS) {
            mTextSwitcher.setInAnimation(getActivity(), ANIMS[2]);
            mTextSwitcher.setOutAnimation(getActivity(), ANIMS[3]);

            // Going back from the first title keeps it at index 0.
            if (mInlayTitleIndex == 0) {
                mInlayTitleIndex = 0;
                mTextSwitcher.setText(getResources().getString(inlayTitleRes[mInlayTitleIndex]));
            }
            else {
                mTextSwitcher.setText(getResources().getString(inlayTitleRes[--mInlayTitleIndex]));
            }
        }
    }

    /**
     * Pops the top entry of the activity's back stack, then asks TaxiPro to show its main screen.
     */
    private void exit() {
        getActivity().getSupportFragmentManager().popBackStack();
        ((TaxiPro)getActivity()).showMainScreen();
    }

    @Override
    public void goBack() {
        switch (mState) {
            // The first step closes the overlay and returns early, so the title is left as it is.
            case AIRPORT_SELECTION:
                exit();
                return;
            case DATE_SELECTION:
                mFragmentManager.popBackStack();
                mState = FlightSearchState.AIRPORT_SELECTION;
                break;
            case AIRLINE_SELECTION:
                mFragmentManager.popBackStack();
                mState = FlightSearchState.DATE_SELECTION;
                break;
            case DEPARTURE_SELECTION:
                mFragmentManager.popBackStack();
                mState = FlightSearchState.AIRLINE_SELECTION;
                break;
            case FLIGHT_SELECTION:
                // If the departure step came before, the chosen departure airport is cleared and
                // that step is restored. Otherwise the index is lowered to undo the skip in
                // proceed: 4 goes to 3, and the backward step then lands on 2, the airline title.
                if (mPreviousState == FlightSearchState.DEPARTURE_SELECTION) {
                    getModel().setDepartureAirport(null);
                    mFragmentManager.popBackStack();
                    mState = FlightSearchState.DEPARTURE_SELECTION;
                }
                else {
                    mInlayTitleIndex--;
                    mFragmentManager.popBackStack();
                    mState = FlightSearchState.AIRLINE_SELECTION;
                }

                break;
        }


        changeInlayTitleText(InlayTitleDirection.BACKWARDS);
    }

    /**
     * proceed() runs first. From FLIGHT_SELECTION it closes the overlay, and only after that is
     * the listener told about the flight.
     */
    protected void flightChosen(NewFormatAddress address, FlightDetails flightDetails) {
        proceed();

        if (mFlightChosenListener != null)
            mFlightChosenListener.onFlightChosen(address, flightDetails);
    }

    /**
     * A finished search advances the wizard one step, just as an inlay calling proceed() would.
     */
    @Override public void onSearchFinished() {
        proceed();
    }
}
