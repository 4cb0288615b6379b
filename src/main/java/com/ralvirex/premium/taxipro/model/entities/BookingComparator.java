/*
 * Sorts lists that may mix BookingDescription objects with other items, in one of two date orders
 * or in a status order chosen at construction. compare picks the strategy from the order type.
 * Both strategies place non-booking items before bookings, and they treat two non-bookings, null
 * arguments or bookings without a booking date as equal. Status order groups bookings by a
 * priority rank, then puts the newest first, then the larger booking ID first.
 */
package com.ralvirex.premium.taxipro.model.entities;

import java.util.Comparator;

public class BookingComparator implements Comparator<Object> {

    /**
     * Order type codes; any value other than these three makes compare return 0 for every pair, so
     * a stable sort leaves the list as it was.
     */
    public static final int BOOKINGS_ASCENDING_DATE_ORDER = 0;
    public static final int BOOKINGS_DESCENDING_DATE_ORDER = 1;
    public static final int BOOKINGS_STATUS_ORDER = 3;

    /**
     * Stays at status order when the no-argument constructor is used.
     */
    private int mOrderType = BOOKINGS_STATUS_ORDER;

    public BookingComparator() {

    }

    /**
     * Constructor that allows the order type to be specified.
     * <p/>
     *
     * @param orderType defines the order that the booking object pair will be
     *                  sorted into. Accepted values are :
     *                  <ul><li>BOOKINGS_ASCENDING_DATE_ORDER
     *                  <li>BOOKINGS_DESCENDING_DATE_ORDER
     *                  <li>BOOKINGS_STATUS_ORDER</li></ul>
     */
    public BookingComparator(int orderType) {

        this.mOrderType = orderType;
    }

    @Override
    public int compare(Object thisBookingObject, Object thatBookingObject) {
        if (thisBookingObject == null || thatBookingObject == null)
            return 0;
        if (mOrderType == BOOKINGS_STATUS_ORDER)
            return orderByStatus(thisBookingObject, thatBookingObject);
        else if ((mOrderType == BOOKINGS_ASCENDING_DATE_ORDER) || (mOrderType == BOOKINGS_DESCENDING_DATE_ORDER))
            return orderByDate(thisBookingObject, thatBookingObject);
        return 0;
    }

    private int orderByDate(Object thisBookingObject, Object thatBookingObject) {
        // Starts at 1 so that a booking compared against a non-booking sorts after it; that is the
        // one case that falls through both branches.
        int order = 1;
        if (thisBookingObject instanceof BookingDescription && thatBookingObject instanceof BookingDescription) {
            final BookingDescription thisBooking = (BookingDescription) thisBookingObject;
            final BookingDescription thatBooking = (BookingDescription) thatBookingObject;
            if (thisBooking.getUtcBookingDate() == null || thatBooking.getUtcBookingDate() == null) {
                order = 0;
            } else {
                if (mOrderType == BOOKINGS_ASCENDING_DATE_ORDER) {
                    order = thisBooking.getUtcBookingDate().compareTo(thatBooking.getUtcBookingDate());
                } else if (mOrderType == BOOKINGS_DESCENDING_DATE_ORDER) {
                    // The arguments are swapped so that later dates come first.
                    order = thatBooking.getUtcBookingDate().compareTo(thisBooking.getUtcBookingDate());
                } else {
                    order = 0;
                }
            }
        } else if (!(thisBookingObject instanceof BookingDescription)) {
            // Non-booking items sort before bookings, and equal to each other.
            order = thatBookingObject instanceof BookingDescription ? -1 : 0;
        }
        return order;
    }

    private int orderByStatus(Object thisBookingObject, Object thatBookingObject) {
        int order;
        if (thisBookingObject instanceof BookingDescription && thatBookingObject instanceof BookingDescription) {
            final BookingDescription thisBooking = (BookingDescription) thisBookingObject;
            final BookingDescription thatBooking = (BookingDescription) thatBookingObject;
            if ((thisBooking.getUtcBookingDate() == null) || (thatBooking.getUtcBookingDate() == null)) {
                order = 0;
            } else {
                // A lower rank sorts first: an active booking (1) against a completed one (3)
                // gives 1 - 3 = -2, so the active one comes first.
                final int thisPriority = getStatusPriority(thisBooking.getStatus());
                final int thatPriority = getStatusPriority(thatBooking.getStatus());
                order = thisPriority - thatPriority;
                if (order == 0) {
                    // Equal ranks fall back to booking date with the newest first, then to the
                    // larger booking ID first; a null booking ID at that step throws
                    // NullPointerException.
                    order = thatBooking.getUtcBookingDate().compareTo(thisBooking.getUtcBookingDate());
                    if (order == 0) {
                        order = thatBooking.getBookingId().compareTo(thisBooking.getBookingId());
                    }
                }
            }
        } else {
            if (thisBookingObject instanceof BookingDescription) {
                order = 1; // non-booking items sort before bookings
            } else {
                order = thatBookingObject instanceof BookingDescription ? -1 : 0;
            }
        }
        return order;
    }

    /**
     * Statuses not listed, such as UNKNOWN, DISPATCHED, PASSENGERONBOARD and VEHICLEARRIVED, keep
     * rank 0 and so sort ahead of active bookings; a null status makes the switch throw
     * NullPointerException.
     */
    private int getStatusPriority(BookingDescription.BookingStatus status) {
        int priority = 0;
        switch (status) {
            case BOOKEDACTIVE:
            case CONFIRMED:
                priority = 1;
                break;
            case BOOKEDNOTACTIVE:
                priority = 2;
                break;
            case COMPLETED:
                priority = 3;
                break;
            case CANCELLED:
            case NOFARE:
                priority = 4;
                break;
        }
        return priority;
    }

}
