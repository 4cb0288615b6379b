/*
 * Gson builds each event from a server reply, and nothing in the class writes a field after that.
 * Enum fields decode by constant name, so the EventType and Status strings must match the
 * constants exactly. A string that matches none leaves the field null.
 */
package com.ralvirex.premium.taxipro.model.entities;

import com.google.gson.annotations.SerializedName;

/**
 * Something that happened to one of the user's bookings, with the booking's status after it.
 */
public class BookingEvent {
    @SerializedName("EventId")
    private int eventId;

    @SerializedName("EventType")
    private EventType eventType;

    @SerializedName("EventMessage")
    private String eventMessage;

    @SerializedName("BookingId")
    private int bookingId;

    @SerializedName("BookingReference")
    private String bookingReference;

    @SerializedName("JobNumber")
    private String jobNumber;

    /**
     * Shares the status type of BookingDescription, so an event's status can be compared directly
     * with a booking's.
     */
    @SerializedName("Status")
    private BookingDescription.BookingStatus status;

    @SerializedName("StatusLabel")
    private String statusLabel;

    /**
     * Boxed, so a missing price stays null instead of 0; check it before unboxing.
     */
    @SerializedName("ConfirmedPrice")
    private Float confirmedPrice;

    /**
     * A missing key leaves false.
     */
    @SerializedName("PaidWithCreditCard")
    private boolean paidWithCreditCard;

    /**
     * What happened; TaxiPro.handleBookingEvent acts on each.
     */
    public enum EventType {
        BookingDispatched,
        VehicleArrived,
        PassengerOnBoard,
        BookingCompleted,
        BookingCancelled,
        NoFare,
        LocationUpdate,
        PaymentAuthorization
    }

    public boolean getPaidWithCreditCard() {
        return paidWithCreditCard;
    }

    public int getEventId() {
        return eventId;
    }

    public EventType getEventType() {
        return eventType;
    }

    public String getEventMessage() {
        return eventMessage;
    }

    public int getBookingId() {
        return bookingId;
    }

    public String getBookingReference() {
        return bookingReference;
    }

    public String getJobNumber() {
        return jobNumber;
    }

    public BookingDescription.BookingStatus getStatus() {
        return status;
    }

    public String getStatusLabel() {
        return statusLabel;
    }

    public Float getConfirmedPrice() {
        return confirmedPrice;
    }
}
