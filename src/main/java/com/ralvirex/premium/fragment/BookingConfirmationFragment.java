/*
 * Fills in the booking confirmation dialog. It shows a status line, using either the configured
 * first message or a default string, followed by the trimmed booking reference in bold. It also
 * shows an optional second configured message, the vendor's name and phone, and a pickup message
 * when the offer has one. The Offer is kept as JSON in the saved state through GsonHelper and
 * parsed back through setBookingOffer, which also re-derives the booking offer from it.
 */
package com.ralvirex.premium.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvirex.premium.R;
import com.ralvirex.premium.TaxiProApp;
import com.ralvirex.premium.taxipro.model.entities.BookingOffer;
import com.ralvirex.premium.taxipro.model.entities.Offer;
import com.ralvirex.premium.taxipro.model.gson.GsonHelper;

/**
 * Dialog confirming a placed booking; setBookingOffer must be called before it is shown, since
 * onCreateView reads both offers without null checks. One that the system recreates (after a
 * rotation) takes the offer back from its saved state.
 */
public class BookingConfirmationFragment extends DialogFragment {
    /**
     * Bundle key under which the Offer is stored as JSON across recreation.
     */
    private static final String OFFER_KEY = "offer";

    BookingOffer mBookingOffer;
    Offer mOffer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restores the offer before any view code reads mOffer or mBookingOffer.
        if (savedInstanceState != null) {
            setBookingOffer(GsonHelper.get().fromJson(savedInstanceState.getString(OFFER_KEY), Offer.class));
        }
        View rootView = inflater.inflate(R.layout.fragment_booking_confirmed, container, false);

        SpannableStringBuilder status = new SpannableStringBuilder();

        // A null or empty configured message falls back to the app's default status string.
        if(TaxiProApp.getConfig().CONFIRM_MESSAGE_1 != null && !TaxiProApp.getConfig().CONFIRM_MESSAGE_1.equals(""))
        {
            status.append(TaxiProApp.getConfig().CONFIRM_MESSAGE_1);
        }
        else
        {
            status.append(getActivity().getString(R.string.booking_completed_status_message));
        }


        status.append(" ");
        final String jobNo = TaxiProApp.trimBookingRef(mBookingOffer.getBookingReference());
        // The span starts at the space just appended, so the bold covers it too; for example
        // "Booked" plus a space has length 7, so start is 6, and job number "123" is bolded over 6
        // to 10, i.e. " 123".
        int start = status.length() - 1;
        status.append(jobNo);
        status.setSpan(new StyleSpan(Typeface.BOLD), start, start + jobNo.length() + 1, 0);

        ((TextView)rootView.findViewById(R.id.lblStatus)).setText(status, TextView.BufferType.SPANNABLE);

        // When no second message is configured, the cancel label keeps whatever text the layout
        // gives it.
        if(TaxiProApp.getConfig().CONFIRM_MESSAGE_2 != null && !TaxiProApp.getConfig().CONFIRM_MESSAGE_2.equals(""))
        {
            ((TextView)rootView.findViewById(R.id.lblCancelMsg)).setText(TaxiProApp.getConfig().CONFIRM_MESSAGE_2, TextView.BufferType.SPANNABLE);
        }

        ((TextView)rootView.findViewById(R.id.lblVendorName)).setText(mBookingOffer.getVendorName());
        ((TextView)rootView.findViewById(R.id.lblVendorPhone)).setText(mBookingOffer.getVendorPhone());

        // The pickup title and text are made visible only when the offer carries a non-empty
        // pickup message.
        if (mOffer.getPickupMessage() != null && !mOffer.getPickupMessage().isEmpty()){
            View pickupMessageTitle = rootView.findViewById(R.id.flightLongDescTitle);
            TextView pickupMessage = (TextView) rootView.findViewById(R.id.flightLongDesc);
            pickupMessage.setText(mOffer.getPickupMessage());
            pickupMessage.setVisibility(View.VISIBLE);
            pickupMessageTitle.setVisibility(View.VISIBLE);
        }


        rootView.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only mOffer is saved; mBookingOffer is rebuilt from it on restore.
        outState.putString(OFFER_KEY, GsonHelper.get().toJson(mOffer));
    }

    public BookingOffer getBookingOffer() {
        return mBookingOffer;
    }

    public void setBookingOffer(Offer offer) {
        this.mOffer = offer;
        mBookingOffer = offer.getOffer();
    }
}
