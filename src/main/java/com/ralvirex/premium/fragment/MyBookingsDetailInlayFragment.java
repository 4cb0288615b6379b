/*
 * Shows one booking in detail. onCreateView rebuilds the booking from the JSON argument, fills the
 * header, status, date, time, address and cost views, then chooses the visible action buttons from
 * the booking's status. A non-empty pickup message adds a flight inlay as a child fragment and
 * enables the pick-me-up button for confirmed bookings. Every button shares one click handler that
 * passes the booking to the listener supplied through setBookingActionListener, so that listener
 * must be set before any tap; cancel also marks the status as pending first.
 */
package com.ralvirex.premium.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralvirex.premium.R;
import com.ralvirex.premium.TaxiProApp;
import com.ralvirex.premium.taxipro.model.Extensions;
import com.ralvirex.premium.taxipro.model.entities.BookingDescription;
import com.ralvirex.premium.taxipro.model.gson.GsonHelper;
import com.ralvirex.premium.view.MyBookingsAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class MyBookingsDetailInlayFragment extends MyBookingsInlayFragment
{
    /**
     * Argument key under which the booking arrives as a JSON string; the list inlay writes it with
     * GsonHelper and onCreateView parses it back into a BookingDescription.
     */
    public static final String BOOKING_DESCRIPTION_KEY = "booking-description-key";

    private BookingDescription booking;
    private TextView bookingDetailHeader;
    private TextView bookingDetailStatus;
    private TextView bookingDetailStatusHeader;
    private TextView bookingDetailDate;
    private TextView bookingDetailTime;
    private TextView bookingDetailFromAddress;
    private TextView bookingDetailToAddress;
    private TextView bookingDetailCost;
    private Button trackBtn;
    private Button cancelBtn;
    private Button callBtn;
    private Button receiptBtn;
    private Button pickMeUpBtn;
    /**
     * Receives every button action; the list inlay sets it from the hosting activity before
     * committing this fragment.
     */
    private MyBookingsAdapter.BookingActionListener bookingActionListener;
    /**
     * Set in onCreateView when the pickup message is non-empty and read by showButtons, so it only
     * holds the right value once that check has run.
     */
    private boolean isFlightBooking = false;

    public void setBookingActionListener(MyBookingsAdapter.BookingActionListener bookingActionListener) {
        this.bookingActionListener = bookingActionListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_my_bookings_detail_inlay, container, false);

        Bundle args = getArguments();
        // Precondition: the arguments bundle exists and holds the booking JSON under
        // BOOKING_DESCRIPTION_KEY, as the list inlay's item click supplies it; each view creation
        // parses a fresh BookingDescription from it.
        booking = GsonHelper.get().fromJson(args.getString(BOOKING_DESCRIPTION_KEY), BookingDescription.class);

        // Both formatters use UK English names and, with no zone set, show the pickup instant in
        // the device's default time zone; the date pattern gives a short weekday, two-digit day,
        // short month and four-digit year, and the time is 24-hour hours and minutes.
        SimpleDateFormat dateFmt = new SimpleDateFormat("EEE dd MMM yyyy", Locale.UK);
        String bookingDate = dateFmt.format(booking.getUtcPickUpTime().getTime());
        SimpleDateFormat timeFmt = new SimpleDateFormat("HH:mm", Locale.UK);
        String bookingTime = timeFmt.format(booking.getUtcPickUpTime().getTime());

        bookingDetailHeader = (TextView)root.findViewById(R.id.booking_detail_header);
        // The trimmed reference fills the booking_ref_fmt string resource.
        bookingDetailHeader.setText(getString(R.string.booking_ref_fmt, TaxiProApp.trimBookingRef(booking.getBookingReference())));

        bookingDetailStatusHeader = (TextView)root.findViewById(R.id.booking_detail_status_header);
        bookingDetailStatus = (TextView)root.findViewById(R.id.booking_detail_status);
        // Needs both status views assigned above, since showBookingStatus writes to them.
        showBookingStatus();

        bookingDetailDate = (TextView)root.findViewById(R.id.booking_detail_date);
        bookingDetailDate.setText(bookingDate);

        bookingDetailTime = (TextView)root.findViewById(R.id.booking_detail_time);
        bookingDetailTime.setText(bookingTime);

        bookingDetailFromAddress = (TextView)root.findViewById(R.id.booking_detail_from_address);
        bookingDetailFromAddress.setText(booking.getPickup().getAddressText());

        bookingDetailToAddress = (TextView)root.findViewById(R.id.booking_detail_to_address);
        // Falls back to the as-directed text when there is no drop-off or its address text is
        // empty.
        bookingDetailToAddress.setText((booking.getDropoff() != null && !booking.getDropoff().getAddressText().isEmpty()) ? booking.getDropoff().getAddressText() : getString(R.string.as_directed_lower));

        bookingDetailCost = (TextView)root.findViewById(R.id.booking_detail_cost);
        // Cost and its label are hidden only for bookings not paid by card that also lack a card
        // number or a positive price. For example, a booking not paid by card with a card number
        // and price 12.5 shows the cost, while the same booking with price 0 hides it; any booking
        // paid by card shows it.
        if (!booking.getPaidByCreditCard() && (booking.getCreditCardNo().isEmpty() || !(booking.getPrice() > 0))) {
            root.findViewById(R.id.booking_detail_cost_label).setVisibility(View.GONE);
            bookingDetailCost.setVisibility(View.GONE);
        } else {
            showCost();
        }

        // All five buttons share mBookingDetailButtonHandler, which tells them apart by view id;
        // the call button's visibility comes from the layout, since showButtons never changes it.
        trackBtn = (Button)root.findViewById(R.id.booking_detail_track_btn);
        trackBtn.setOnClickListener(mBookingDetailButtonHandler);
        cancelBtn = (Button)root.findViewById(R.id.booking_detail_cancel_btn);
        cancelBtn.setOnClickListener(mBookingDetailButtonHandler);
        callBtn = (Button)root.findViewById(R.id.booking_detail_call_btn);
        callBtn.setOnClickListener(mBookingDetailButtonHandler);
        receiptBtn = (Button)root.findViewById(R.id.booking_detail_receipt_btn);
        receiptBtn.setOnClickListener(mBookingDetailButtonHandler);
        pickMeUpBtn = (Button)root.findViewById(R.id.booking_detail_pick_up_btn);
        pickMeUpBtn.setOnClickListener(mBookingDetailButtonHandler);

        // A non-empty pickup message marks the booking as a flight booking, which adds the flight
        // inlay and decides the pick-me-up button in showButtons, so this must run before
        // showButtons. A view created again finds the inlay that the child manager kept.
        if(booking.getPickupMessage() != null && !booking.getPickupMessage().isEmpty()) {
            isFlightBooking = true;

            if (getChildFragmentManager().findFragmentById(R.id.booking_detail_inlay) == null) {
                MyBookingsDetailFlightInlay frg = new MyBookingsDetailFlightInlay();
                frg.setBookingDescription(booking);
                getChildFragmentManager().beginTransaction().add(R.id.booking_detail_inlay, frg).commit();
            }
        }

        showButtons();

        return root;
    }

    /**
     * Routes each tap to the matching listener method with this fragment's booking;
     * bookingActionListener must be set before a tap arrives.
     */
    private View.OnClickListener mBookingDetailButtonHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            assert bookingActionListener != null;
            switch(v.getId()) {
                case R.id.booking_detail_track_btn:
                    bookingActionListener.onBookingItemTrackClick(booking);
                    break;
                case R.id.booking_detail_cancel_btn:
                    // Cancelling first shows the pending text in red under the second header, so
                    // the screen changes before the listener's outcome is known.
                    bookingDetailStatusHeader.setText(R.string.booking_status_header_2);
                    bookingDetailStatus.setText(R.string.pending_update);
                    bookingDetailStatus.setBackgroundColor(getResources().getColor(R.color.booking_status_red));
                    bookingActionListener.onCancelClick(booking);
                    break;
                case R.id.booking_detail_call_btn:
                    bookingActionListener.onCallClick(booking);
                    break;
                case R.id.booking_detail_receipt_btn:
                    bookingActionListener.onReceiptClick(booking);
                    break;
                case R.id.booking_detail_pick_up_btn:
                    bookingActionListener.onPickupButtonClick(booking);
                    break;
            }
        }
    };

    /**
     * The first header is used for any known status and the second only for UNKNOWN; the text and
     * colour come from the two mapping methods below.
     */
    private void showBookingStatus() {
        bookingDetailStatusHeader.setText((booking.getStatus() != BookingDescription.BookingStatus.UNKNOWN) ? R.string.booking_status_header_1 : R.string.booking_status_header_2);
        bookingDetailStatus.setText(getStatusText(booking.getStatus()));
        bookingDetailStatus.setBackgroundColor(getStatusColour(booking.getStatus()));
    }

    /**
     * Label: final for completed bookings, otherwise fixed when the pricing method equals fixed
     * ignoring case, else estimated.
     */
    private void showCost() {
        String costingMethod;
        if (booking.getStatus() == BookingDescription.BookingStatus.COMPLETED) {
            costingMethod = getString(R.string.final_brackets);
        } else {
            if (booking.getPricingMethod().equalsIgnoreCase("fixed")) {
                costingMethod = getString(R.string.fixed_brackets);
            } else {
                costingMethod = getString(R.string.estimated_brackets);
            }
        }

        float cost;
        // Completed bookings show the confirmed price when there is one; otherwise the quoted
        // price is used. Any surcharge is then added, so a price of 20.0 plus a surcharge of 2.5
        // shows 22.50.
        if (booking.getStatus() == BookingDescription.BookingStatus.COMPLETED && booking.getConfirmedPrice() != null) {
            cost = booking.getConfirmedPrice();
        } else {
            cost = booking.getPrice();
        }

        if (booking.getSurcharge() != null) {
            cost += booking.getSurcharge();
        }

        String symbol = Extensions.getCurrencySymbol(booking.getCurrency());
        // Gives the symbol, the amount with two decimals and the bracketed label, separated by
        // spaces; the decimal separator follows the default locale because no locale is passed.
        bookingDetailCost.setText(String.format("%s %.2f %s", symbol, cost, (costingMethod != null ? costingMethod : "")));
    }

    /**
     * Visible buttons by status: completed shows only the receipt, and only when paid by card;
     * dispatched shows track and cancel; confirmed shows cancel, plus pick-me-up for flight
     * bookings; vehicle arrived shows cancel; every other status hides all four.
     */
    private void showButtons() {
        switch (booking.getStatus()) {
            case COMPLETED:
                trackBtn.setVisibility(View.GONE);
                cancelBtn.setVisibility(View.GONE);
                pickMeUpBtn.setVisibility(View.GONE);
                if(booking.getPaidByCreditCard()) {
                    receiptBtn.setVisibility(View.VISIBLE);
                } else {
                    receiptBtn.setVisibility(View.GONE);
                }
                break;
            case DISPATCHED:
                trackBtn.setVisibility(View.VISIBLE);
                cancelBtn.setVisibility(View.VISIBLE);
                receiptBtn.setVisibility(View.GONE);
                pickMeUpBtn.setVisibility(View.GONE);
                break;
            case CONFIRMED:
                trackBtn.setVisibility(View.GONE);
                cancelBtn.setVisibility(View.VISIBLE);
                receiptBtn.setVisibility(View.GONE);
                booking.getUtcPickUpTime().add(Calendar.HOUR, -1);
                if(isFlightBooking) {
                    pickMeUpBtn.setVisibility(View.VISIBLE);
                } else {
                    pickMeUpBtn.setVisibility(View.GONE);
                }
                break;
            case VEHICLEARRIVED:
                trackBtn.setVisibility(View.GONE);
                cancelBtn.setVisibility(View.VISIBLE);
                receiptBtn.setVisibility(View.GONE);
                pickMeUpBtn.setVisibility(View.GONE);
                break;
            case CANCELLED:
                trackBtn.setVisibility(View.GONE);
                cancelBtn.setVisibility(View.GONE);
                receiptBtn.setVisibility(View.GONE);
                pickMeUpBtn.setVisibility(View.GONE);
                break;
            default:
                trackBtn.setVisibility(View.GONE);
                cancelBtn.setVisibility(View.GONE);
                receiptBtn.setVisibility(View.GONE);
                pickMeUpBtn.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Groups the statuses into five labels: confirmed (also BOOKEDACTIVE), completed (also
     * NOFARE), dispatched (vehicle arrived, dispatched, passenger on board), cancelled (also
     * BOOKEDNOTACTIVE) and unknown.
     */
    private int getStatusText(BookingDescription.BookingStatus bookingStatus) {
        int text = -1;
        switch (bookingStatus) {
            case CONFIRMED:
            case BOOKEDACTIVE:
                text = R.string.confirmed;
                break;
            case COMPLETED:
            case NOFARE:
                text = R.string.completed;
                break;
            case VEHICLEARRIVED:
            case DISPATCHED:
            case PASSENGERONBOARD:
                text = R.string.dispatched;
                break;
            case CANCELLED:
            case BOOKEDNOTACTIVE:
                text = R.string.cancelled;
                break;
            case UNKNOWN:
                text = R.string.unknown;
                break;
        }
        return text;
    }

    /**
     * Amber for the active stages, green for completed or no-fare, and red for cancelled, not
     * active or unknown; each colour is read from resources at call time.
     */
    private int getStatusColour(BookingDescription.BookingStatus bookingStatus) {
        int colour = -1;
        switch (bookingStatus) {
            case CONFIRMED:
            case VEHICLEARRIVED:
            case DISPATCHED:
            case BOOKEDACTIVE:
            case PASSENGERONBOARD:
                colour = getResources().getColor(R.color.booking_status_amber);
                break;
            case COMPLETED:
            case NOFARE:
                colour = getResources().getColor(R.color.booking_status_green);
                break;
            case CANCELLED:
            case BOOKEDNOTACTIVE:
            case UNKNOWN:
                colour = getResources().getColor(R.color.booking_status_red);
                break;
        }
        return colour;
    }

}
