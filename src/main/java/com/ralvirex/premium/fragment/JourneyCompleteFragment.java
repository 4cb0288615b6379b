/*
 * onCreateView wires the two buttons, then fills mBooking either at once from the session or later
 * from a GetBookingRequest callback. showBooking writes each field through setText, which turns
 * null into an empty string. The receipt button does nothing until mBooking is set, so it stays
 * inert while the request is pending or if it fails.
 */
package com.ralvirex.premium.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvirex.premium.R;
import com.ralvirex.premium.TaxiPro;
import com.ralvirex.premium.TaxiProApp;
import com.ralvirex.premium.taxipro.model.Extensions;
import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.entities.BookingDescription;
import com.ralvirex.premium.taxipro.model.requests.GetBookingRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.GetBookingResponse;

import java.util.Locale;

/**
 * The summary of a finished journey (JOURNEY_COMPLETE, argument BOOKING_ID_KEY): the booking from
 * the session's latest bookings, or from the server when the session doesn't hold it. The receipt
 * button has it emailed; Done returns to the main screen.
 */
public class JourneyCompleteFragment extends OverlayFragment {

    public static final String BOOKING_ID_KEY = "BOOKING_ID_KEY";

    private View mRoot;
    private BookingDescription mBooking;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_journey_complete, container, false);
        mRoot.findViewById(R.id.btnJourneyReceipt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBooking != null) {
                    ((TaxiPro) getActivity()).onReceiptClick(mBooking);
                }
            }
        });
        mRoot.findViewById(R.id.btnJourneyDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // getInt gives 0 when the argument is missing.
        int bookingId = getArguments().getInt(BOOKING_ID_KEY);
        // findBooking is tried only when the session holds a bookings list; otherwise the server
        // is asked.
        if (TaxiProApp.getSession().LATEST_BOOKINGS != null) {
            mBooking = TaxiProApp.findBooking(bookingId);
        }
        if (mBooking != null) {
            showBooking();
        } else {
            GetBookingRequest request = new GetBookingRequest();
            request.setBookingId(bookingId);
            TaxiProApp.getCommunicator().makeRequest(request, new Action<BaseResponse>() {
                @Override
                public void run(BaseResponse value) {
                    // isAdded stops a late response from writing into views of a fragment that has
                    // gone; a failed response leaves the screen blank.
                    if (isAdded() && value != null && value.isSuccess()) {
                        mBooking = ((GetBookingResponse) value).getResult().getBooking();
                        showBooking();
                    }
                }
            });
        }
        return mRoot;
    }

    private void showBooking() {
        if (mBooking == null) {
            return;
        }
        setText(R.id.lblJourneyReference, TaxiProApp.trimBookingRef(mBooking.getBookingReference()));
        setText(R.id.lblJourneyVendor, mBooking.getVendorName());
        setText(R.id.lblJourneyPickup, mBooking.getPickup() != null ? mBooking.getPickup().getAddressText() : "");
        // A missing or empty drop-off shows the as-directed text instead.
        setText(R.id.lblJourneyDropoff, mBooking.getDropoff() != null && mBooking.getDropoff().getAddressText() != null
                && !mBooking.getDropoff().getAddressText().isEmpty() ? mBooking.getDropoff().getAddressText() : getString(R.string.as_directed_lower));
        // The confirmed price once the journey is complete, else the quoted one.
        Float cost = mBooking.getConfirmedPrice() != null ? mBooking.getConfirmedPrice() : mBooking.getPrice();
        // The confirmed currency is used only with a confirmed price; for example a confirmed
        // price of 12.5 with no confirmed currency uses getCurrency and shows the symbol followed
        // by 12.50.
        String currency = mBooking.getConfirmedPrice() != null && mBooking.getConfirmedCurrency() != null ? mBooking.getConfirmedCurrency() : mBooking.getCurrency();
        // Locale.UK fixes the decimal point whatever the device language; with no price at all the
        // cost is left blank.
        setText(R.id.lblJourneyCost, cost != null ? String.format(Locale.UK, "%s %.2f", Extensions.getCurrencySymbol(currency), cost) : "");
    }

    private void setText(int id, String text) {
        ((TextView) mRoot.findViewById(id)).setText(text != null ? text : "");
    }

    @Override
    public void goBack() {
        ((TaxiPro) getActivity()).showMainScreen();
    }
}
