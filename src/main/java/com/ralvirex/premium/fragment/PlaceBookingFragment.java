/*
 * Shows the activity's pending taxi booking (pickup, dropoff, time, passengers, requirements and
 * payment method) and keeps a live price and pickup ETA for it by sending a best-offer search each
 * time one of those inputs changes. Every search clears mBookingOffer, and quoteResponse refills
 * it only with an available offer that has a non-zero id. Placing a booking checks, in order, the
 * dropoff, the payment details and the login. It then confirms the cached offer, or searches and
 * confirms the result. A confirmed offer opens either the 3D Secure screen or the completion
 * screen. mBooking belongs to the activity and is changed in place by the click and picker
 * handlers here, so each later request carries the user's latest choices.
 */
package com.ralvirex.premium.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ralvirex.premium.MARTIN;
import com.ralvirex.premium.R;
import com.ralvirex.premium.TaxiPro;
import com.ralvirex.premium.TaxiProApp;
import com.ralvirex.premium.taxipro.model.Config;
import com.ralvirex.premium.taxipro.model.Extensions;
import com.ralvirex.premium.taxipro.model.entities.Account;
import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.entities.Booking;
import com.ralvirex.premium.taxipro.model.entities.BookingOffer;
import com.ralvirex.premium.taxipro.model.entities.FlightDetails;
import com.ralvirex.premium.taxipro.model.entities.NewFormatAddress;
import com.ralvirex.premium.taxipro.model.entities.NewFormatPointOfInterest;
import com.ralvirex.premium.taxipro.model.entities.Offer;
import com.ralvirex.premium.taxipro.model.entities.PromotionDetail;
import com.ralvirex.premium.taxipro.model.entities.SagePay3DAuth;
import com.ralvirex.premium.taxipro.model.requests.ConfirmOfferRequest;
import com.ralvirex.premium.taxipro.model.requests.MapMarkersRequest;
import com.ralvirex.premium.taxipro.model.requests.SearchBestOfferRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.ConfirmOfferResponse;
import com.ralvirex.premium.taxipro.model.respsonses.MapMarkersResponse;
import com.ralvirex.premium.taxipro.model.respsonses.SearchBestOfferResponse;
import com.ralvirex.premium.util.AppStateController;
import com.ralvirex.premium.util.CreditCardHelper;
import com.ralvirex.premium.util.PromotionsTool;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Handles clicks for each tappable row and payment button through onClick, and gets the results of
 * the date/time and passenger pickers, which it registers itself with when it opens them.
 */
public class PlaceBookingFragment extends OverlayFragment
                               implements View.OnClickListener,
                                          DateTimePickerFragment.DateSelectedListener,
                                          PassengerPickerFragment.OnNumberOfPassengersSelectedListener
{

    /**
     * Filled from the BOOKING_DISPLAY_TYPE config string through valueOf in onCreateView, so the
     * config value must match one of these constant names exactly or valueOf throws
     * IllegalArgumentException.
     */
    private enum BookingDisplayType
    {
        PICKUP_ONLY_BOOKING_TYPE, PICKUP_DROP_OFF_BOOKING_TYPE, NO_FAREQUOTE_BOOKING_TYPE
    }

    /**
     * Filled the same way from DESTINATION_MODE, and decides which destination picker
     * selectDestination opens.
     */
    private enum DestinationMode
    {
        PREMIUM_DESTINATION_MODE, STANDARD_DESTINATION_MODE
    }

    /**
     * The activity's booking, changed in place here (payment, account ids, card id, time,
     * passengers) and sent with every search request. It is null only when the activity has none,
     * and then onCreateView sends the app back to the MAIN state.
     */
    private Booking mBooking;
    private FlightDetails mFlightDetails;
    /**
     * The latest available offer from a quote reply. Every search start and every booking change
     * clears it, so a price worked out for older booking details is not confirmed. While it is
     * null, placing a booking runs a fresh search first.
     */
    private BookingOffer mBookingOffer = null;
    /**
     * The offer from a successful confirm reply, passed on to the completion and 3D Secure
     * screens.
     */
    private Offer mOffer = null;

    /**
     * The session's accounts in spinner order, so a spinner position is also an index into this
     * list.
     */
    private List<Account> mAccounts = null;
    private ArrayAdapter<String> mAccountAdapter;

    // Layout(s)
    private View mDropoffView;
    private View mFareQuoteView;
    private TextView mDateTimeLbl;
    private TextView mPromoDescription;
    private TextView mQuoteDiscount;
    private TextView mQuote;
    private TextView mEtaLabel;
    private Button mPlaceBookingBtn;
    private ToggleButton mCashBtn;
    private ToggleButton mCreditCardBtn;
    private ToggleButton mAccountsBtn;
    private LinearLayout mAccountSelectionLayout;
    private Spinner mAccountSelectionSpinner;
    // Promotions Layout
    private View mPromoTitle;
    private View mPromoSeparator;
    /**
     * Set by showPromotionViews. It decides whether the current promotion goes out with search and
     * confirm requests and whether its discount is taken off the shown quote.
     */
    private boolean mShowPromo = false;
    // Time Layout
    private View mTimeView;
    // Quote Layout
    private ProgressBar mQuoteProgressBar;

    // Flight Details
    private RelativeLayout mFlightLayout;
    private TextView mFlightNumberLbl;
    private TextView mFlightArrivalDateTime;

    /**
     * Read from the fragment arguments. Together with flight details on the booking, it swaps the
     * time row for the flight row.
     */
    private boolean mFlightModeBooking;

    private BookingDisplayType mBookingDisplayType;
    private DestinationMode mDestinationMode;

    /**
     * Per-payment-method display flags, read once from config. showFareQuote checks them only for
     * the pickup-drop-off display type when the booking has a dropoff.
     */
    private boolean mShowFareQuoteForAccounts;
    private boolean mShowFareQuoteForCash;
    private boolean mShowFareQuoteForCc;

    /**
     * Corrected ETA in minutes from the last map markers reply, reused by updateEta only while it
     * is 3 or more and mMapMarkersExpiry is still ahead.
     */
    private int mMapMarkersEta;
    /**
     * Set to one minute after each map markers reply. It starts at the creation time, so the first
     * check already finds the cached ETA expired.
     */
    private Calendar mMapMarkersExpiry;

    /**
     * Argument key read in onCreateView. It is absent or false for a normal booking.
     */
    public static final String FLIGHT_MODE_BOOKING = "flight-mode-booking";

    // Show the ETA of the taxi that is closest to the pickup.
    private boolean mShowTaxiEta;
    /**
     * Loaded in onCreate, which runs before onCreateView, so the list is set by the time
     * showBookingDetails walks it.
     */
    private List<Config.VehicleType> mVehicleTypes;

    /**
     * A progress dialog shown by the card check or the booking flow is closed here, so it does not
     * stay up over whatever screen comes next.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        TaxiPro.dismissProgressDialog();
    }

    /**
     * Search and map markers replies only update this screen, so they are cancelled by response
     * class name once it stops. Confirmation is left running until onDestroy, so a booking already
     * sent can still finish.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        TaxiProApp.getCommunicator().cancelRequest(SearchBestOfferResponse.class.getName());
        TaxiProApp.getCommunicator().cancelRequest(MapMarkersResponse.class.getName());
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // A confirmation reply touches the activity, which a destroyed fragment no longer has.
        TaxiProApp.getCommunicator().cancelRequest(ConfirmOfferResponse.class.getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_slide_in_booking, container, false);

        // Stays false when there are no arguments or the key is missing.
        mFlightModeBooking = false;
        Bundle args = getArguments();
        if (args != null)
        {
            mFlightModeBooking = args.getBoolean(FLIGHT_MODE_BOOKING, false);
        }

        // Flight Details
        mFlightLayout = (RelativeLayout) rootView.findViewById(R.id.rlFlight);
        mFlightNumberLbl = (TextView) rootView.findViewById(R.id.lblFlightNum);
        mFlightArrivalDateTime = (TextView) rootView.findViewById(R.id.lblArrivalTime);

        // Both config strings go through valueOf, so an unknown value fails here, when the view is
        // created.
        mBookingDisplayType = BookingDisplayType.valueOf(TaxiProApp.getConfig().BOOKING_DISPLAY_TYPE);
        mShowFareQuoteForAccounts = TaxiProApp.getConfig().SHOW_COST_FOR_ACCOUNT_JOBS;
        mShowFareQuoteForCash = TaxiProApp.getConfig().SHOW_COST_FOR_CASH_JOBS;
        mShowFareQuoteForCc = TaxiProApp.getConfig().SHOW_COST_FOR_CC_JOBS;
        mDestinationMode = DestinationMode.valueOf(TaxiProApp.getConfig().DESTINATION_MODE);
        mPromoTitle = rootView.findViewById(R.id.lblPromotionTitle);
        mPromoSeparator = rootView.findViewById(R.id.viewPromotionSeparator);
        mPromoDescription = (TextView) rootView.findViewById(R.id.lblPromotionDetails);
        mQuoteDiscount = (TextView) rootView.findViewById(R.id.lblQuoteDiscount);
        mQuote = (TextView) rootView.findViewById(R.id.lblQuote);
        mEtaLabel = (TextView) rootView.findViewById(R.id.lblBookingEta);
        // The expiry starts at the current time, so no map markers ETA counts as fresh until a
        // reply sets a later expiry.
        mMapMarkersExpiry = Calendar.getInstance();
        mQuoteProgressBar = (ProgressBar) rootView.findViewById(R.id.prgQuote);
        mDateTimeLbl = (TextView) rootView.findViewById(R.id.lblDateTime);
        mDropoffView = rootView.findViewById(R.id.rlDropOff);
        mFareQuoteView = rootView.findViewById(R.id.rlFareQuote);

        // Sets the starting visibility of the dropoff and fare rows for each display type.
        // showBookingDetails can later show the dropoff row when the booking has a dropoff
        // address, and showFareQuote works out the fare row's visibility again on each payment
        // change, resume and quote reply.
        switch (mBookingDisplayType)
        {
            case PICKUP_DROP_OFF_BOOKING_TYPE:
                mDropoffView.setVisibility(View.GONE);
                mFareQuoteView.setVisibility(View.VISIBLE);
                break;
            case PICKUP_ONLY_BOOKING_TYPE:
                mDropoffView.setVisibility(View.GONE);
                mFareQuoteView.setVisibility(View.GONE);
                break;
            case NO_FAREQUOTE_BOOKING_TYPE:
            default:
                mDropoffView.setVisibility(View.VISIBLE);
                mFareQuoteView.setVisibility(View.GONE);
                break;
        }

        mTimeView = rootView.findViewById(R.id.rlTime);
        if (!TaxiProApp.getConfig().ALLOW_ADVANCED_BOOKINGS)
        {
            mTimeView.setVisibility(View.GONE);
        }

        // May be null, checked below
        mBooking = getTaxiProActivity().getBooking();
        if (mBooking != null)
        {
            // Flight details are sent with the confirm request, and are shown only when flight
            // mode is on.
            mFlightDetails = mBooking.getFlightDetails();
        }

        (rootView.findViewById(R.id.rlTime)).setOnClickListener(this);
        (rootView.findViewById(R.id.rlPickup)).setOnClickListener(this);
        mDropoffView.setOnClickListener(this);
        mFareQuoteView.setOnClickListener(this);

        mPlaceBookingBtn = ((Button) rootView.findViewById(R.id.btnPlaceBooking));
        mPlaceBookingBtn.setOnClickListener(this);

        mCashBtn = ((ToggleButton) rootView.findViewById(R.id.btnCash));
        mCashBtn.setOnClickListener(this);

        mCreditCardBtn = ((ToggleButton) rootView.findViewById(R.id.btnCreditCard));
        mCreditCardBtn.setOnClickListener(this);

        mAccountsBtn = ((ToggleButton) rootView.findViewById(R.id.btnAccount));
        mAccountsBtn.setOnClickListener(this);
        mAccountSelectionLayout = (LinearLayout) rootView.findViewById(R.id.llAccountSelected);
        mAccountSelectionSpinner = (Spinner) rootView.findViewById(R.id.spnChosenAccount);
        (rootView.findViewById(R.id.rlPassengers)).setOnClickListener(this);
        (rootView.findViewById(R.id.rlRequirements)).setOnClickListener(this);

        // showBookingDetails reads the toggle buttons, spinner and promotion views, so every
        // findViewById above has to run first. It also starts the first quote search.
        if (mBooking != null)
        {
            showBookingDetails(rootView);
        }
        else
        {
            // No booking to show; return to the main state
            getTaxiProActivity().getAppStateController().setAppState(AppStateController.AppState.MAIN);
        }

        // Read here and used later by showEta and onDateSelected to decide whether the ETA label
        // may appear.
        mShowTaxiEta = TaxiProApp.getConfig().SHOW_TAXI_ETA;
        ((TextView) rootView.findViewById(R.id.lblFareQuote)).setText(TaxiProApp.getConfig().FARE_QUOTE_TEXT);

        // In flight mode the booking timestamp is shown as the arrival time and the time row is
        // hidden, so the time can't be changed from this screen.
        if (mFlightModeBooking && mFlightDetails != null)
        {
            mFlightNumberLbl.setText(mFlightDetails.getFlightNumber());
            mFlightArrivalDateTime.setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(
                    mBooking.getTimeStamp().getTime()));
            mFlightLayout.setVisibility(View.VISIBLE);
            (rootView.findViewById(R.id.rlTime)).setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Vehicle types come from config, and showBookingDetails matches them against the
        // booking's vehicle type.
        mVehicleTypes = TaxiProApp.getConfig().VEHICLE_TYPES;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Once a confirmed offer carrying a booking reference is held, resuming goes straight to
        // the completion screen instead of showing the form again.
        if (mBookingOffer != null && mBookingOffer.getBookingReference() != null)
        {
            getTaxiProActivity().showBookingComplete(mOffer);
        }

        // The spinner row's visibility is not restored by itself, so it is shown again when the
        // account toggle is still checked.
        if (mAccountsBtn.isChecked())
        {
            mAccountSelectionLayout.setVisibility(View.VISIBLE);
        }

        // The place-booking flow disables the button at its start, and several of its exits leave
        // it disabled, so it is turned back on whenever the fragment resumes.
        if (!mPlaceBookingBtn.isEnabled())
        {
            mPlaceBookingBtn.setEnabled(true);
        }

        // The toggles may have changed while paused, so the fare row's visibility is worked out
        // again.
        if (mBooking != null)
        {
            showFareQuote();
        }
    }

    private void showBookingDetails(View view)
    {
        // The booking is shown again and searched for again at the end, so any cached offer is
        // dropped first.
        mBookingOffer = null;

        // The pickup is parsed without a null check, so the booking must always have a pickup.
        NewFormatAddress newAddressFormat = NewFormatAddress.parseFromOldAddress(mBooking.getPickup());
        ((TextView) view.findViewById(R.id.lblPickupAddress1)).setText(newAddressFormat.getFirstLine(true));
        ((TextView) view.findViewById(R.id.lblPickupAddress2)).setText(newAddressFormat.getSecondLine());

        // The dropoff rows are filled only when the parsed address is not empty. Otherwise the
        // layout keeps its add-destination prompt.
        if (mBooking.getDropoff() != null)
        {
            newAddressFormat = NewFormatAddress.parseFromOldAddress(mBooking.getDropoff());
            if (newAddressFormat.hasAddress())
            {
                ((TextView) view.findViewById(R.id.lblDropoffAddress1)).setText(newAddressFormat.getFirstLine(true));
                ((TextView) view.findViewById(R.id.lblDropoffAddress2)).setText(newAddressFormat.getSecondLine());


                view.findViewById(R.id.rlDropOff).setVisibility(View.VISIBLE);
                view.findViewById(R.id.lblAddDestination).setVisibility(View.GONE);

                view.findViewById(R.id.rlQuote).setVisibility(View.VISIBLE);
            }
        }

        // A timestamp at or before now is shown as ASAP. For example, a timestamp taken a second
        // ago shows ASAP, while tomorrow at 09:00 is formatted with a medium date and a short
        // time.
        if (Calendar.getInstance().after(mBooking.getTimeStamp()))
        {
            ((TextView) view.findViewById(R.id.lblDateTime)).setText(R.string.asap);
        }
        else
        {
            ((TextView) view.findViewById(R.id.lblDateTime)).setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(
                    mBooking.getTimeStamp().getTime()));
        }

        // Counts the payment buttons made visible and becomes the weight sum of the payment row.
        // For example, with cash, card and at least one account it is 3, and with cash only it is
        // 1.
        int numPaymentMethods = 0;

        if (TaxiProApp.getSession().PROFILE.canPayCash())
        {
            numPaymentMethods++;
            view.findViewById(R.id.btnCash).setVisibility(View.VISIBLE);
        }
        else
        {
            view.findViewById(R.id.btnCash).setVisibility(View.GONE);
        }

        if (TaxiProApp.getSession().PROFILE.canPayCreditCard())
        {
            numPaymentMethods++;
            view.findViewById(R.id.btnCreditCard).setVisibility(View.VISIBLE);
        }
        else
        {
            view.findViewById(R.id.btnCreditCard).setVisibility(View.GONE);
        }

        ((ToggleButton) view.findViewById(R.id.btnCash)).setChecked(false);
        ((ToggleButton) view.findViewById(R.id.btnCreditCard)).setChecked(false);
        ((ToggleButton) view.findViewById(R.id.btnAccount)).setChecked(false);

        // Sets one toggle from the stored payment type. PaymentType.Account is the card payment
        // here (btnCreditCard_Click sets it), InvoicedAccount is the account toggle, and Cash or
        // any other value checks cash.
        switch (mBooking.getPayment())
        {
            case Account:
                ((ToggleButton) view.findViewById(R.id.btnCreditCard)).setChecked(true);
                break;
            case InvoicedAccount:
                ((ToggleButton) view.findViewById(R.id.btnAccount)).setChecked(true);
                break;
            case Cash:
                // Fall through
            default:
                ((ToggleButton) view.findViewById(R.id.btnCash)).setChecked(true);
                break;
        }

        // Check if the user has any accounts
        mAccounts = TaxiProApp.getSession().getAccounts();

        // The session account list is used without a null check. The account button and spinner
        // are set up only when it has at least one entry.
        if (mAccounts.size() > 0)
        {
            // One name per account in list order, so spinner position i always means
            // mAccounts.get(i).
            ArrayList<String> accountNames = new ArrayList<String>(mAccounts.size() + 1);
            for (int i = 0; i < mAccounts.size(); i++)
            {
                accountNames.add(mAccounts.get(i).getAccountName());
            }

            mAccountAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, accountNames);
            mAccountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mAccountSelectionSpinner.setAdapter(mAccountAdapter);
            // Picking an account writes its ids into the booking and drops the cached offer. No
            // new search starts here, so placing the booking next searches again.
            mAccountSelectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    setAccountIdForBooking(mBooking, position);
                    mBookingOffer = null;
                }

                public void onNothingSelected(AdapterView<?> parent)
                {
                    return;
                }
            });

            // This block only ever makes the account button visible and never hides it.
            mAccountsBtn.setVisibility(View.VISIBLE);
            numPaymentMethods++;
        }

        // Layout Passengers
        ((LinearLayout) view.findViewById(R.id.llPaymentMethods)).setWeightSum(numPaymentMethods);
        ((TextView) view.findViewById(R.id.lblPassengers)).setText(String.valueOf(mBooking.getPassengers()));

        // Builds the requirements line as " | "-joined parts: passenger group, then vehicle type,
        // then wheelchair access.
        String requirements = "";
        String requirementsSep = "";

        // Takes the first passenger entry whose number is at least the booking's count, so the
        // config list's order matters. For example, entries 4, 6 and 8 with 5 passengers give
        // entry 6's description. If none match, the text and separator stay empty.
        if (TaxiProApp.getConfig().NUMBER_OF_PASSENGERS != null && TaxiProApp.getConfig().NUMBER_OF_PASSENGERS.size() > 0)
        {
            for (int i = 0; i < TaxiProApp.getConfig().NUMBER_OF_PASSENGERS.size(); i++)
            {
                if (TaxiProApp.getConfig().NUMBER_OF_PASSENGERS.get(i).getNumber() >= mBooking.getPassengers())
                {
                    requirements = TaxiProApp.getConfig().NUMBER_OF_PASSENGERS.get(i).getDescription();
                    requirementsSep = " | ";
                    break;
                }
            }
        }

        // Adds the description of every vehicle type whose server type matches the booking's type,
        // ignoring case. The separator becomes " | " after the loop whether or not any type
        // matched.
        if (TaxiProApp.getConfig().VEHICLE_TYPES != null && TaxiProApp.getConfig().VEHICLE_TYPES.size() > 0)
        {
            for (Config.VehicleType vt : mVehicleTypes)
            {
                if (vt.getServerType().equalsIgnoreCase(mBooking.getVehicleType()))
                {
                    requirements += requirementsSep + vt.getDescription();
                }
            }
            requirementsSep = " | ";
        }

        if (mBooking.hasWheelchairAccess())
        {
            // Added with the current separator, which is " | " whenever the vehicle type list is
            // non-empty.
            requirements += requirementsSep + getString(R.string.wheelchair_access_required);
        }

        ((TextView) view.findViewById(R.id.lblRequirementsDescription)).setText(requirements);

        // Layout Promotion
        showPromotionViews();

        // The search reads mShowPromo, so it must come after showPromotionViews has set it for the
        // current payment.
        searchOffers();
    }

    /**
     * Shows the promotion only when it applies to the current payment type. Account (card) checks
     * the credit card flag, InvoicedAccount checks the account flag, and Cash checks the cash
     * flag. The result goes into mShowPromo.
     */
    private void showPromotionViews()
    {
        mShowPromo = false;

        if (PromotionsTool.getPromo() != null)
        {
            switch (mBooking.getPayment())
            {
                case Account:
                    if (PromotionsTool.getPromo().isForCreditCardBookings())
                    {
                        mShowPromo = true;
                    }
                    break;
                case InvoicedAccount:
                    if (PromotionsTool.getPromo().isForAccountBookings())
                    {
                        mShowPromo = true;
                    }
                    break;
                case Cash:
                    if (PromotionsTool.getPromo().isForCashBookings())
                    {
                        mShowPromo = true;
                    }
                    break;
                default:
                    break;
            }

            if (mShowPromo)
            {
                mPromoSeparator.setVisibility(View.VISIBLE);
                mPromoTitle.setVisibility(View.VISIBLE);
                mPromoDescription.setVisibility(View.VISIBLE);
                mPromoDescription.setText(PromotionsTool.getPromo().getDescription());
            }
        }

        // Covers both cases that show nothing: no promotion at all, and a promotion that doesn't
        // apply to this payment type.
        if (!mShowPromo)
        {
            mPromoTitle.setVisibility(View.GONE);
            mPromoSeparator.setVisibility(View.GONE);
            mPromoDescription.setVisibility(View.GONE);
        }
    }

    /**
     * Starts a quote search for the current booking. The progress spinner replaces the price until
     * quoteResponse handles the reply. Each payment, time and passenger change comes through here.
     */
    private void searchOffers()
    {
        if (mBooking != null)
        {
            // A search in flight means any older offer may no longer match the booking, so placing
            // a booking before the reply arrives runs searchAndMakeBooking.
            mBookingOffer = null;

            mQuoteProgressBar.setVisibility(View.VISIBLE);
            mQuoteDiscount.setVisibility(View.GONE);
            mQuote.setVisibility(View.GONE);

            SearchBestOfferRequest request = new SearchBestOfferRequest();
            request.setBooking(mBooking);

            // The promotion is sent only when it applies to the current payment, so the server can
            // price the discount or return a reason it was refused.
            if (mShowPromo && PromotionsTool.getPromo() != null)
            {
                // Construct request
                ArrayList<PromotionDetail> promotions = new ArrayList<PromotionDetail>();
                promotions.add(PromotionsTool.getPromo());
                request.setPromotionsDetails(promotions);
            }

            // Every quote search shares the single quoteResponse handler.
            TaxiProApp.getCommunicator().makeRequest(request, quoteResponse);
        }
    }

    /**
     * The host activity must be a TaxiPro, or this cast throws ClassCastException.
     */
    private TaxiPro getTaxiProActivity()
    {
        return (TaxiPro) getActivity();
    }

    @Override
    public void onClick(View v)
    {
        // Sends each registered row or button to its handler. Unknown ids are ignored.
        switch (v.getId())
        {
            case R.id.rlPassengers:
                // The picker starts at the booking's count. The listener is set right after show,
                // which only commits a fragment transaction, so it is in place before the user can
                // choose.
                PassengerPickerFragment passengerPicker = new PassengerPickerFragment();
                passengerPicker.setNumPassengers(mBooking.getPassengers());
                passengerPicker.show(getFragmentManager(), "PASSENGERPICKER");
                passengerPicker.setOnNumberOfPassengersSelectedListener(this);
                break;

            case R.id.rlPickup:
                selectPickup();
                break;

            case R.id.rlDropOff:
            case R.id.rlFareQuote:
                selectDestination();
                break;

            case R.id.rlTime:
                // The picker opens at the booking's current timestamp, and onDateSelected receives
                // the chosen value.
                DateTimePickerFragment picker = new DateTimePickerFragment();
                picker.setSelectedDate(mBooking.getTimeStamp());
                picker.show(getFragmentManager(), "TIMEPICKER");
                picker.setOnDateSelectedListener(this);
                break;

            case R.id.btnCash:
                btnCash_Click();
                break;

            case R.id.btnCreditCard:
                btnCreditCard_Click();
                break;

            case R.id.btnAccount:
                btnAccount_Click();
                break;

            case R.id.rlRequirements:
                getTaxiProActivity().showBookingRequirements();
                break;

            case R.id.btnPlaceBooking:
                // An empty CV2 means no security code has been entered yet, so verifyBooking may
                // ask for one.
                btnPlaceBooking_Click("");
                break;

            default:
                break;
        }
    }

    private void selectPickup()
    {
        getTaxiProActivity().showPickupQuickPickView(true);
    }

    /**
     * Switches to invoiced account payment using the account the spinner currently shows, then
     * refreshes the promotion, the fare row and the quote in that order, so the search carries the
     * new promo flag.
     */
    private void btnAccount_Click()
    {
        mCashBtn.setChecked(false);
        mCreditCardBtn.setChecked(false);
        mAccountsBtn.setChecked(true);
        mAccountSelectionLayout.setVisibility(View.VISIBLE);
        mBooking.setPayment(Booking.PaymentType.InvoicedAccount);
        // The account the spinner shows, the first one until the user picks another.
        setAccountIdForBooking(mBooking, mAccountSelectionSpinner.getSelectedItemPosition());
        showPromotionViews();
        showFareQuote();
        searchOffers();
    }

    /**
     * Tells the user no card is attached and opens the card screen. The cached offer is dropped
     * because it was not priced for a usable card.
     */
    private void goToAddCreditCard()
    {
        Toast.makeText(getActivity(), R.string.no_credit_card_attached, Toast.LENGTH_LONG).show();
        mBookingOffer = null;
        getTaxiProActivity().showCcView(true);

    }


    /**
     * Runs when the default card request finishes. It closes the progress dialog opened by
     * btnCreditCard_Click. A checked helper with a positive card id gives the booking that card
     * and searches again. Anything else sends the user to add a card.
     */
    private Runnable mAfterCcCheck = new Runnable()
    {
        public void run()
        {
            TaxiPro.dismissProgressDialog();

            CreditCardHelper cc_help = getTaxiProActivity().getCreditCardHelper();
            if (cc_help.isChecked() && cc_help.getCreditCardId() > 0)
            {
                mBooking.setCreditCardId(cc_help.getCreditCardId());
                searchOffers();
            }
            else
            {
                goToAddCreditCard();
            }
        }
    };

    /**
     * Switches to card payment and clears the account id. The card id comes from the helper if it
     * already knows one. If the helper has checked and found none, the user is sent to add a card.
     * Otherwise the default card is fetched behind a progress dialog, and mAfterCcCheck continues
     * from there.
     */
    private void btnCreditCard_Click()
    {
        mCashBtn.setChecked(false);
        mCreditCardBtn.setChecked(true);
        mAccountsBtn.setChecked(false);
        mAccountSelectionLayout.setVisibility(View.GONE);

        mBooking.setAccountId("");
        mBooking.setPayment(Booking.PaymentType.Account);

        showPromotionViews();
        showFareQuote();

        CreditCardHelper cc_help = getTaxiProActivity().getCreditCardHelper();
        if (cc_help.getCreditCardId() != 0)
        {
            mBooking.setCreditCardId(cc_help.getCreditCardId());
            searchOffers();
        }
        else
        {
            // No card known yet; ask for the default card unless that was already checked
            mBookingOffer = null;
            if (cc_help.isChecked())
            {
                goToAddCreditCard();
            }
            else
            {
                TaxiPro.showProgressDialog(false);
                cc_help.doDefaultCreditCardRequest(mAfterCcCheck);
            }
        }
    }

    /**
     * Switches to cash, which needs neither an account id nor a card, so both are cleared before
     * the fresh search.
     */
    private void btnCash_Click()
    {
        mCashBtn.setChecked(true);
        mCreditCardBtn.setChecked(false);
        mAccountsBtn.setChecked(false);
        mAccountSelectionLayout.setVisibility(View.GONE);

        mBooking.setAccountId("");
        mBooking.setCreditCardId(0);
        mBooking.setPayment(Booking.PaymentType.Cash);
        showPromotionViews();
        showFareQuote();
        searchOffers();
    }

    /**
     * Places the booking. Each check below either returns or falls through to the login check,
     * then to confirming the cached offer or searching first. verifyCcBooking calls this method
     * again with the CV2 the user enters.
     */
    private void btnPlaceBooking_Click(final String cv2)
    {
        // Disabled at once so repeated taps can't start a second search or confirm. The exits that
        // let the user retry turn it back on.
        mPlaceBookingBtn.setEnabled(false);

        // Do we have a dropoff?
        if ((mBooking.getDropoff() == null ) && !canProceedWithoutDropoff())
        {
            return;
        }

        // Only card and invoiced account payments need checks here. Cash goes straight on.
        switch (mBooking.getPayment())
        {
            case Account:
                // A card booking with no card id takes the helper's card and drops the cached
                // offer, so the following search runs with that card. With no helper card either,
                // the user is sent to add one.
                if (mBooking.getCreditCardId() == 0)
                {
                    CreditCardHelper cc_help = getTaxiProActivity().getCreditCardHelper();
                    if (cc_help.getCreditCardId() != 0)
                    {
                        mBooking.setCreditCardId(cc_help.getCreditCardId());
                        mBookingOffer = null;
                    }
                    else
                    {
                        goToAddCreditCard();
                        return;
                    }
                }

                // A null or empty CV2 counts as none. With none, and a configured security check,
                // verifyBooking opens the authorisation dialog and returns false, which stops this
                // pass.
                if (!verifyBooking(cv2 != null && !cv2.equals("")))
                {
                    return;
                }

                break;
            case InvoicedAccount:
                // Either id is enough: a purse account fills the account id and other accounts
                // fill the booking account id, as setAccountIdForBooking sets them. Only when both
                // are null or empty is the user asked to choose.
                if (mBooking.getAccountId() == null || mBooking.getAccountId().equals(""))
                {
                    if (mBooking.getBookingAccountId() == null || mBooking.getBookingAccountId().equals(""))
                    {
                        // No account selected for the booking

                        Toast.makeText(getActivity(), R.string.warning_select_account, Toast.LENGTH_SHORT).show();
                        mPlaceBookingBtn.setEnabled(true);
                        return;
                    }
                }
                break;
            default:
                break;
        }

        // A session with no login is sent to registration before any request is made.
        if (TaxiProApp.getSession().LOGIN == null)
        {
            // If user isn't logged in
            getTaxiProActivity().showRegisterView(false);
            Toast.makeText(getActivity(), R.string.warning_booking_login, Toast.LENGTH_LONG).show();
            mPlaceBookingBtn.setEnabled(true);
        }
        else if (mBookingOffer == null)
        {
            searchAndMakeBooking(cv2);
        }
        else
        {
            TaxiPro.showProgressDialog(false);
            makeBooking(mBookingOffer, cv2);
        }
    }

    private void handlePromotionResponse(PromotionDetail pd)
    {
        // A promotion with a non-zero id and a non-empty reason was refused. The reason is shown
        // after the localised not-applied notice. A promotion id of 0 is ignored.
        if (pd.getPromotionId() != 0 && !pd.getReason().equals(""))
        {
            // A reason means the promotion was not applied; prepend the localised notice to it
            String promotionTextToDisplay = getString(R.string.promotions_not_applied);
            promotionTextToDisplay += pd.getReason();
            Toast.makeText(getActivity(), promotionTextToDisplay, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns false, after an alert, when a dropoff is required. That happens when the agent
     * config always requires one, or when the payment is by card and the profile forces a
     * destination for card bookings.
     */
    private boolean canProceedWithoutDropoff()
    {
        if (TaxiProApp.getConfig().AGENT_REQUIRES_DESTINATION)
        {
            TaxiPro.showAlert(getResources().getString(R.string.force_destination_fmt,
                    getResources().getString(R.string.app_name)));
            return false;
        }
        else if (mBooking.getPayment() == Booking.PaymentType.Account
                && TaxiProApp.getSession().PROFILE.getForceDestinationForCreditCard())
        {
            TaxiPro.showAlert(getResources().getString(R.string.cc_force_destination_fmt,
                    getResources().getString(R.string.app_name)));
            return false;
        }

        return true;
    }

    /**
     * 3D Secure counts as required when any one of the ACS URL, PaReq or post page is non-empty.
     */
    private boolean is3dSecureRequired(SagePay3DAuth three_d)
    {
        return (three_d.getAcsUrl() != null && !three_d.getAcsUrl().equals(""))
            || (three_d.getPaReq() != null && !three_d.getPaReq().equals(""))
            || (three_d.getThreeDSecurePostPage() != null && !three_d.getThreeDSecurePostPage().equals(""));
    }

    /**
     * The 3D data counts as usable only when all three fields are non-empty. For example, an ACS
     * URL with an empty PaReq is required but not valid, so makeBooking shows the booking error
     * instead of the 3D Secure screen.
     */
    private boolean is3dSecureInfoValid(SagePay3DAuth three_d)
    {
        return (three_d.getAcsUrl() != null && !three_d.getAcsUrl().equals(""))
                && (three_d.getPaReq() != null && !three_d.getPaReq().equals(""))
                && (three_d.getThreeDSecurePostPage() != null && !three_d.getThreeDSecurePostPage().equals(""));
    }

    /**
     * Sends the confirm request for the given offer. The reply either ends in an error toast, or
     * stores the confirmed offer and moves to the 3D Secure or completion screen.
     */
    private void makeBooking(BookingOffer bookingOffer, String cv2)
    {
        ConfirmOfferRequest confirm = new ConfirmOfferRequest();
        confirm.setFullName(TaxiProApp.getSession().PROFILE.getFullName());
        confirm.setPhone(TaxiProApp.getSession().PROFILE.getPhone());

        // Only card payments send a card id. For other payments the field is null.
        confirm.setCreditCardId(mBooking.getPayment() == Booking.PaymentType.Account ? Integer.valueOf(mBooking.getCreditCardId())
                        : null );

        // Device data from the JudoPay helper is added only for card payments, and only when
        // JudoPay is enabled in config.
        if (TaxiProApp.getConfig().JUDO_PAY_ENABLED && mBooking.getPayment() == Booking.PaymentType.Account)
        {
            confirm.setDeviceDNA(new CreditCardHelper().getJudoShield(TaxiProApp.getInstance()));
        }

        confirm.setCv2(cv2);

        // Card payments send the offer's own pre-auth price string. Other payments send the plain
        // price as text, so a price of 12.5 becomes "12.5".
        confirm.setPreAuthPrice(mBooking.getPayment() == Booking.PaymentType.Account ? bookingOffer.getPreAuthPrice()
                : String.valueOf(bookingOffer.getPrice()));
        confirm.setOfferId(bookingOffer.getOfferId());
        confirm.setFlightDetails(mFlightDetails);

        if (mShowPromo && PromotionsTool.getPromo() != null)
        {
            ArrayList<PromotionDetail> promo_list = new ArrayList<PromotionDetail>();
            promo_list.add(PromotionsTool.getPromo());
            confirm.setPromotionsDetails(promo_list);
        }

        // Every exit of this handler closes the progress dialog and turns the place-booking button
        // back on.
        TaxiProApp.getCommunicator().makeRequest(confirm, new Action<BaseResponse>()
        {
            public void run(BaseResponse value)
            {
                // A failed or missing reply shows the first server message's details when they are
                // non-empty, and a generic booking error otherwise.
                if (value == null || !value.isSuccess())
                {
                    // Show error message from the server
                    if (value != null
                            && value.getResult().getInfo().getMessages() != null && !value.getResult().getInfo().getMessages().isEmpty()
                            && value.getResult().getInfo().getMessages().get(0).getDetails() != null
                            && !value.getResult().getInfo().getMessages().get(0).getDetails().equals(""))
                    {
                        TaxiPro.dismissProgressDialog();
                        mPlaceBookingBtn.setEnabled(true);

                        Toast.makeText(getActivity(), value.getResult().getInfo().getMessages().get(0).getDetails(), Toast.LENGTH_LONG)
                        .show();
                    }
                    else
                    {
                        TaxiPro.dismissProgressDialog();
                        mPlaceBookingBtn.setEnabled(true);

                        Toast.makeText(getActivity(), R.string.error_booking_error, Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    ConfirmOfferResponse response = (ConfirmOfferResponse)value;

                    // The confirmed offer replaces the cached one. This is the value onResume
                    // later checks for a booking reference.
                    mOffer = response.getResult().getOffer();
                    mBookingOffer = mOffer.getOffer();

                    List<PromotionDetail> promoList = response.getResult().getOffer().getPromotions();
                    if (!promoList.isEmpty())
                    {
                        PromotionDetail pd = promoList.get(0);

                        handlePromotionResponse(pd);

                        // A promotion that was applied (non-zero id, empty reason) is tied to the
                        // new booking id through PromotionsTool, and only while a promotion is
                        // still held.
                        if ((PromotionsTool.getPromo() != null) && (pd.getPromotionId() != 0) && (pd.getReason().equals("")))
                        {
                            PromotionsTool.setPromoBookingId(getActivity(), mBookingOffer.getBookingId());
                        }
                    }

                    TaxiPro.dismissProgressDialog();
                    mPlaceBookingBtn.setEnabled(true);

                    // Without 3D Secure data the booking is complete. With it, the 3D Secure
                    // screen opens only when all three fields are present.
                    if (mBookingOffer.getSagePay3DAuth() != null && is3dSecureRequired(mBookingOffer.getSagePay3DAuth()))
                    {
                        if (is3dSecureInfoValid(mBookingOffer.getSagePay3DAuth()))
                        {
                            getTaxiProActivity().showThreeDSecureView(mOffer);
                        }
                        else
                        {
                            Toast.makeText(getActivity(), R.string.error_booking_error, Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        getTaxiProActivity().showBookingComplete(mOffer);
                    }
                }
            }
        });
    }

    /**
     * Runs a search and confirms its best offer in one step, under one progress dialog that stays
     * up through the confirm.
     */
    private void searchAndMakeBooking(String cv2)
    {
        TaxiPro.showProgressDialog(false);

        SearchBestOfferRequest searchRequest = new SearchBestOfferRequest();
        searchRequest.setBooking(mBooking);

        if (mShowPromo && PromotionsTool.getPromo() != null)
        {
            // Construct request
            ArrayList<PromotionDetail> promotions = new ArrayList<PromotionDetail>();
            promotions.add(PromotionsTool.getPromo());
            searchRequest.setPromotionsDetails(promotions);
        }

        // Unlike quoteResponse, this handler does not store the offer in mBookingOffer. It hands
        // the offer straight to makeBooking.
        TaxiProApp.getCommunicator().makeRequest(searchRequest, new Action<BaseResponse>()
        {
            public void run(BaseResponse value)
            {
                // In this error path the button is turned back on, so that the user can try again.
                if (value == null || !value.isSuccess())
                {
                    // Show error message from the server
                    if (value != null
                            && value.getResult().getInfo().getMessages() != null && !value.getResult().getInfo().getMessages().isEmpty()
                            && value.getResult().getInfo().getMessages().get(0).getDetails() != null
                            && !value.getResult().getInfo().getMessages().get(0).getDetails().equals(""))
                    {
                        TaxiPro.dismissProgressDialog();
                        mPlaceBookingBtn.setEnabled(true);
                        Toast.makeText(getActivity(), value.getResult().getInfo().getMessages().get(0).getDetails(), Toast.LENGTH_LONG)
                        .show();
                    }
                    else
                    {
                        TaxiPro.dismissProgressDialog();
                        mPlaceBookingBtn.setEnabled(true);
                        Toast.makeText(getActivity(), R.string.error_booking_error, Toast.LENGTH_LONG).show();
                    }

                }
                else
                {
                    SearchBestOfferResponse response = (SearchBestOfferResponse) value;

                    BookingOffer offer = response.getResult().getBestOffer().getOffer();

                    List<PromotionDetail> promoList = response.getResult().getBestOffer().getPromotions();
                    if (!promoList.isEmpty())
                    {
                        handlePromotionResponse(promoList.get(0));
                    }

                    // An offer counts only when it is available and has a non-zero id. Otherwise
                    // the dialog is closed, the button turned back on, and the server's failure
                    // reason or a no-offers message is shown.
                    if (offer.isAvailable() && offer.getOfferId() != 0)
                    {
                        // If an offer was found then proceed with booking
                        makeBooking(offer, cv2);
                    }
                    else
                    {
                        // If no offers were found, display a relevant error message
                        TaxiPro.dismissProgressDialog();
                        mPlaceBookingBtn.setEnabled(true);

                        if ((offer.getFailureReason() != null) && (!offer.getFailureReason().equals("")))
                        {
                            Toast.makeText(getActivity(), offer.getFailureReason(), Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            Toast.makeText(getActivity(), R.string.no_offers, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });
    }

    /**
     * Stores the chosen time and updates the label: ASAP for a time at or before now, otherwise
     * the formatted date and time. It then searches again, because the price may depend on the
     * time.
     */
    @Override
    public void onDateSelected(Calendar date)
    {
        mBooking.setTimeStamp(date);

        if (mShowTaxiEta)
        {
            // The ETA label is only meaningful for immediate bookings, so a future time hides it
            // without giving up its space in the layout.
            if (date.before(Calendar.getInstance()))
            {
                mEtaLabel.setVisibility(View.VISIBLE);
            }
            else
            {
                mEtaLabel.setVisibility(View.INVISIBLE);
            }
        }

        if (Calendar.getInstance().after(date))
        {
            mDateTimeLbl.setText(R.string.asap);
        }
        else
        {
            mDateTimeLbl.setText(java.text.DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(
                    date.getTime()));
        }

        // Update the best offer
        searchOffers();
    }

    /**
     * Shared reply handler for quote searches. On a usable offer it caches it, updates the ETA,
     * and shows the price with any promotion discount. On any failure it clears the cache and
     * shows a placeholder. It ends by working out the fare row's visibility again.
     */
    private Action<BaseResponse> quoteResponse = new Action<BaseResponse>()
    {
        public void run(BaseResponse value)
        {
            // The reply can arrive after the fragment is detached, when getActivity and getString
            // can no longer be used, so the whole reply is ignored then.
            if (isAdded())
            {
                mQuoteProgressBar.setVisibility(View.GONE);
                mQuoteDiscount.setVisibility(View.GONE);
                mQuote.setVisibility(View.VISIBLE);

                if (value == null || !value.isSuccess())
                {
                    if (value != null
                            && value.getResult().getInfo().getMessages() != null && !value.getResult().getInfo().getMessages().isEmpty()
                            && value.getResult().getInfo().getMessages().get(0).getDetails() != null
                            && !value.getResult().getInfo().getMessages().get(0).getDetails().equals(""))
                    {
                        // Show error message from the server
                        doNoFareQuote();
                        Toast.makeText(getActivity(), value.getResult().getInfo().getMessages().get(0).getDetails(), Toast.LENGTH_LONG)
                        .show();
                        mBookingOffer = null;
                    }
                    else
                    {
                        doNoFareQuote();
                        mBookingOffer = null;
                    }
                }
                else
                {
                    // The cast relies on success replies for this request always being
                    // SearchBestOfferResponse.
                    SearchBestOfferResponse response = (SearchBestOfferResponse)value;

                    BookingOffer offer = response.getResult().getBestOffer().getOffer();

                    if (MARTIN.isPrintBestOffer())
                    {
                        MARTIN.SHOW_SEARCH_BEST_OFFER_INFO(offer.getCabExchangeVendorId(), offer.getVendorName(), offer.getEtaSeconds());
                    }

                    List<PromotionDetail> promoList = response.getResult().getBestOffer().getPromotions();
                    if (!promoList.isEmpty())
                    {
                        handlePromotionResponse(promoList.get(0));
                    }

                    // Like searchAndMakeBooking, an offer counts only when it is available and has
                    // a non-zero id. Only then is it cached for a later confirm.
                    if (offer.isAvailable() && offer.getOfferId() != 0)
                    {
                        // Valid offer received
                        mBookingOffer = offer;

                        try
                        {
                            updateEta(mBookingOffer.getEtaInSeconds());
                        }
                        catch (Exception e)
                        {
                        }

                        String currencySymbol = Extensions.getCurrencySymbol(offer.getCurrency());
                        // The shown price is price plus surcharge, minus the discount when the
                        // promotion applies, and never below zero. For example, 12.50 + 1.50 =
                        // 14.00 with a 5.00 discount gives 9.00, while a 20.00 discount gives
                        // max(-6.00, 0) = 0.00.
                        float originalQuotePriceFloat = offer.getPrice() + offer.getSurcharge();
                        float discountFloat = PromotionsTool.getDiscount();
                        float quotePriceFloat = originalQuotePriceFloat;

                        if (mShowPromo)
                        {
                            quotePriceFloat = Math.max(originalQuotePriceFloat - discountFloat,0);
                        }

                        String method;
                        // The label depends on an exact, case-sensitive match with "fixed". Any
                        // other pricing method is labelled as estimated.
                        if (mBookingOffer.getPricingMethod().equals("fixed"))
                        {
                            method = getString(R.string.fixed_brackets);
                        }
                        else
                        {
                            method = getString(R.string.estimated_brackets);
                        }

                        // The currency symbol, the price with two decimals, a space, and the
                        // method label. For example, 9.0 prints as the symbol then "9.00".
                        mQuote.setText(String.format("%s%.2f %s", currencySymbol, quotePriceFloat, method));

                        // The price before the discount is shown only when a discount was actually
                        // taken off, so a zero discount leaves that line hidden.
                        if (mShowPromo && discountFloat != 0)
                        {
                            mQuoteDiscount.setVisibility(View.VISIBLE);
                            mQuoteDiscount.setText(String.format("%s %s%.2f", getString(R.string.price_before_brackets), currencySymbol, originalQuotePriceFloat));
                        }
                    }
                    else
                    {
                        // No offer available
                        if ((offer.getFailureReason() != null) && (!offer.getFailureReason().equals("")))
                        {
                            Toast.makeText(getActivity(), offer.getFailureReason(), Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            Toast.makeText(getActivity(), R.string.no_offers, Toast.LENGTH_LONG).show();
                        }
                        doNoFareQuote();
                        mBookingOffer = null;
                    }
                }

                // Runs after both success and failure, because the fare row's visibility depends
                // on the dropoff and payment toggles rather than on the reply.
                showFareQuote();
            }
        }
    };

    /**
     * Placeholder price text: the fare-quote prompt when there is no dropoff to price, and two
     * dashes when there is a dropoff but no offer.
     */
    private void doNoFareQuote()
    {
        if (mBooking.getDropoff() == null)
        {
            mQuote.setText(R.string.fare_quote);
        }
        else
        {
            mQuote.setText(R.string.two_dashes);
        }
    }

    /**
     * Shows the ETA only for 4 or fewer passengers, an ETA of 3 to 59 minutes and an immediate
     * booking. For example, 7 with 2 passengers for ASAP shows the plural text, while 2, 60 or 5
     * passengers hide the label without giving up its space.
     */
    private void showEta(int eta)
    {
        if (mShowTaxiEta)
        {
            // Get ETA and set.
            if (mBooking.getPassengers() <= 4 && (eta <= 59) && (eta >= 3))
            {
                if (Calendar.getInstance().after(mBooking.getTimeStamp()))
                {
                    mEtaLabel.setText(String.format(getResources().getQuantityString(
                            R.plurals.pickup_time_estimate, eta), eta));
                    mEtaLabel.setVisibility(View.VISIBLE);
                }
                else
                {
                    mEtaLabel.setVisibility(View.INVISIBLE);
                }
            }
            else
            {
                mEtaLabel.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Update the ETA on the Place booking view
     * @param etaInSeconds
     */
    private void updateEta(int etaInSeconds)
    {
        // Integer division gives whole minutes before the correction, so 170 seconds becomes 2. A
        // corrected value below 3 is treated as unusable, and a cached or fresh map markers ETA is
        // tried instead.
        int eta = Extensions.getEtaCorrection(etaInSeconds / 60, Calendar.getInstance());
        if (eta >= 3)
        {
            showEta(eta);
        }
        else
        {
            // Fall back to a recent map markers ETA, or request a new one
            if ((mMapMarkersExpiry.after(Calendar.getInstance())) && mMapMarkersEta >= 3)
            {
                // The cached map markers ETA is used only while less than a minute old and at
                // least 3.
                showEta(mMapMarkersEta);
            }
            else
            {
                // 0 fails the range check in showEta, so the label hides until the map markers
                // reply shows a fresh value.
                showEta(0);
                getMapMarkersEta();
            }
        }
    }

    /**
     * Gets the ETAs returned from the map markers
     */
    private void getMapMarkersEta()
    {
        // Requests taxi markers around the pickup only while attached. The reply's first marker
        // gives the average ETA used as the fallback.
        if (isAdded())
        {
            MapMarkersRequest request = new MapMarkersRequest();
            request.setLatitude(mBooking.getPickup().getLatitude());
            request.setLongitude(mBooking.getPickup().getLongitude());
            request.setVersion(TaxiProApp.getAppVersionName());
            ArrayList<String> types = new ArrayList<String>();
            types.add(NewFormatPointOfInterest.TAXI);
            request.setTypes(types);

            TaxiProApp.getCommunicator().makeRequest(request, new Action<BaseResponse>()
            {
                public void run(BaseResponse value)
                {
                    // Ignores replies after detach, failed replies and replies with no markers,
                    // leaving the label hidden.
                    if (isAdded() && value != null && value.isSuccess() && ((MapMarkersResponse)value).getResult().getMapMarkers() != null
                            && ((MapMarkersResponse)value).getResult().getMapMarkers().size() > 0)
                    {
                        // The average ETA in seconds becomes whole minutes before the correction,
                        // so 420 seconds becomes 7. The result is cached until one minute after
                        // this reply.
                        int eta = ((MapMarkersResponse)value).getResult().getMapMarkers().get(0).getAverageEta();
                        mMapMarkersEta = Extensions.getEtaCorrection(eta / 60, Calendar.getInstance());
                        mMapMarkersExpiry = Calendar.getInstance();
                        mMapMarkersExpiry.add(Calendar.MINUTE, 1);

                        showEta(mMapMarkersEta);
                    }
                }
            });
        }
    }

    /**
     * Passed to the authorisation dialog. It runs the place-booking flow again with no CV2.
     */
    private Runnable authorisationSuccess = new Runnable()
    {
        public void run()
        {
            btnPlaceBooking_Click("");
        }
    };

    private Runnable authorisationFail = new Runnable()
    {
        public void run()
        {
        }
    };

    /**
     * Opens the authorisation dialog when the booking has a card, and otherwise sends the user to
     * add one. It always returns false, so the current place-booking pass stops, and the dialog's
     * CV2 callback starts a new pass with the entered code.
     */
    private boolean verifyCcBooking()
    {
        if (mBooking.getCreditCardId() != 0)
        {
            TaxiPro.showAuthorisationDialogue(authorisationSuccess, authorisationFail, new Action<String>()
            {
                public void run(String cv2)
                {
                    btnPlaceBooking_Click(cv2);
                }
            });
        }
        else
        {
            goToAddCreditCard();
        }
        return false;
    }

    /**
     * Asks for a CV2 only when none was given and the configured security check is not NONE. A
     * second pass carrying a non-empty CV2 always returns true.
     */
    private boolean verifyBooking(boolean hasCv2)
    {
        if (!hasCv2 && TaxiProApp.getConfig().CREDIT_CARD_SECURITY_CHECK != Config.CreditCardSecurityCheck.NONE)
        {
            return verifyCcBooking();
        }
        else
        {
            // Everything is ok. Proceed.
            return true;
        }
    }

    @Override
    public void onNumberOfPassengersSet(int noPassengers)
    {
        // Stores the new count and searches again so the price matches it.
        mBooking.setPassengers(noPassengers);
        searchOffers();
    }

    /**
     * Opens the premium or standard dropoff picker at the pickup coordinates, following the
     * configured destination mode. Any other mode does nothing.
     */
    private void selectDestination()
    {
        switch (mDestinationMode)
        {
            case PREMIUM_DESTINATION_MODE:
                getTaxiProActivity().showDropoffQuickPickView(
                        mBooking.getPickup().getLatitude(), mBooking.getPickup().getLongitude());
                break;
            case STANDARD_DESTINATION_MODE:
                getTaxiProActivity().showSimpleDropoff(
                        mBooking.getPickup().getLatitude(), mBooking.getPickup().getLongitude());
                break;
            default:
                break;
        }
    }

    /**
     * Purse accounts fill the account id and other accounts fill the booking account id; the other
     * field is cleared. The position must be a valid index into mAccounts.
     */
    private void setAccountIdForBooking(Booking booking, int position)
    {
        // mAccounts must already be filled by showBookingDetails, since both callers index into it
        // directly.
        Account account = mAccounts.get(position);
        if (account.isPurseAccount())
        {
            booking.setAccountId(account.getAccountId());
            booking.setBookingAccountId(null);
        }
        else
        {
            booking.setAccountId("");
            booking.setBookingAccountId(account.getBookingAccountId());
        }
    }

    @Override
    public void goBack()
    {
        // Back navigation hands control to the activity to reset its booking, rather than popping
        // this fragment.
        getTaxiProActivity().resetBooking();
    }

    /**
     * Shows the fare row only for the pickup-drop-off display type. When the booking has a dropoff
     * there, each checked payment toggle whose config flag is off hides it. For example, cash
     * checked with cash quotes disabled hides the row.
     */
    private void showFareQuote()
    {
        boolean showQuote = true;

        switch (mBookingDisplayType)
        {
            case PICKUP_DROP_OFF_BOOKING_TYPE:
                showQuote = true;
                break;
            case PICKUP_ONLY_BOOKING_TYPE:
                showQuote = false;
                break;
            case NO_FAREQUOTE_BOOKING_TYPE:
            default:
                showQuote = false;
                break;
        }

        // Without a dropoff, the payment flags are skipped and the row follows the display type
        // alone.
        if (mBooking.getDropoff() != null &&
           (mBookingDisplayType == BookingDisplayType.PICKUP_DROP_OFF_BOOKING_TYPE))
        {
            if (mAccountsBtn.isChecked() && !mShowFareQuoteForAccounts)
            {
                showQuote = false;
            }
            if (mCashBtn.isChecked() && !mShowFareQuoteForCash)
            {
                showQuote = false;
            }
            if (mCreditCardBtn.isChecked() && !mShowFareQuoteForCc)
            {
                showQuote = false;
            }
        }

        mFareQuoteView.setVisibility(showQuote ? View.VISIBLE : View.GONE );
    }
}
