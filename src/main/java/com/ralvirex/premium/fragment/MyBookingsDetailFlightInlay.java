/*
 * Shows a booking's flight details and displays its pickup message only when that message is
 * non-empty. The booking is either set on the instance beforehand or, when onCreateView finds
 * none, parsed from the parent's arguments with GsonHelper.
 */
package com.ralvirex.premium.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvirex.premium.R;
import com.ralvirex.premium.taxipro.model.entities.BookingDescription;
import com.ralvirex.premium.taxipro.model.gson.GsonHelper;

public class MyBookingsDetailFlightInlay extends Fragment
{
    /**
     * Set through setBookingDescription. One that the system recreates (after a rotation) reads it
     * from the arguments of its parent, the booking detail.
     */
    BookingDescription booking;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // This requires a parent fragment whose arguments hold the booking JSON under
        // BOOKING_DESCRIPTION_KEY.
        if (booking == null)
        {
            booking = GsonHelper.get().fromJson(getParentFragment().getArguments().getString(MyBookingsDetailInlayFragment.BOOKING_DESCRIPTION_KEY), BookingDescription.class);
        }
        View root = inflater.inflate(R.layout.fragment_my_bookings_flight_details_inlay, container, false);

        // A null or empty pickup message leaves the message view at the visibility set in the
        // layout.
        if (booking.getPickupMessage() != null && !booking.getPickupMessage().isEmpty())
        {
            TextView pickupMessageTv = (TextView) root.findViewById(R.id.my_bookings_flight_long_desc);
            pickupMessageTv.setText(booking.getPickupMessage());
            pickupMessageTv.setVisibility(View.VISIBLE);
        }

        return root;
    }

    public void setBookingDescription(BookingDescription booking)
    {
        this.booking = booking;
    }
}
