/*
 * Collects the details of a new booking request: pickup and dropoff addresses, note, payment and
 * account choice, flight details and vehicle needs. Passenger count, vehicle class, payment type
 * and timestamp start from defaults set at construction. The vehicle can be set either as an enum
 * or by name, and any name that is not recognised falls back to Any.
 */
package com.ralvirex.premium.taxipro.model.entities;

import java.util.Calendar;

public class Booking {
    private Address pickup;
    private Address dropoff;
    private String note;
    private int creditCardId;
    private String accountId;
    private Integer bookingAccountId;
    private FlightDetails flightDetails;
    private boolean wheelchairAccess;

    public int getPassengers() {
        return passengers;
    }

    public void setPassengers(int passengers) {
        this.passengers = passengers;
    }

    public boolean hasWheelchairAccess() {
        return wheelchairAccess;
    }

    public void setWheelchairAccess(boolean access) {
        this.wheelchairAccess = access;
    }

    public VehicleType getVehicle() {
        return vehicle;
    }

    public void setVehicle(VehicleType vehicle) {
        this.vehicle = vehicle;
    }


    /**
     * Returns the enum constant name, e.g. "MPV"; throws NullPointerException if setVehicle was
     * given null.
     */
    public String getVehicleType() {
        return vehicle.toString();
    }

    /**
     * Maps a name back to the enum with VehicleType.valueOf, which is case-sensitive: "Estate"
     * gives Estate, while "estate", an unknown name or null throw an exception that is caught, so
     * the vehicle becomes Any.
     */
    public void setVehicleType(String type) {  
        try {
            this.vehicle = VehicleType.valueOf(type);
        } catch (Exception e) {
            this.vehicle = VehicleType.Any;
        }
    }

    public Calendar getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Calendar timeStamp) {
        this.timeStamp = timeStamp;
    }

    /* Passenger count for the booking (Default is 1) */
    private int passengers = 1;

    /* Default vehicle is any class */
    private VehicleType vehicle = VehicleType.Any;

    /* Default is cash payment */
    private PaymentType payment = PaymentType.Cash;

    /**
     * Captured when the Booking is created, so it holds the construction time until setTimeStamp
     * replaces it.
     */
    private Calendar timeStamp = Calendar.getInstance();

    public Address getPickup() {
        return pickup;
    }

    public void setPickup(Address pickup) {
        this.pickup = pickup;
    }

    public Address getDropoff() {
        return dropoff;
    }

    public void setDropoff(Address dropoff) {
        this.dropoff = dropoff;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public PaymentType getPayment() {
        return payment;
    }

    public void setPayment(PaymentType payment) {
        this.payment = payment;
    }

    public int getCreditCardId() {
        return creditCardId;
    }

    public void setCreditCardId(int creditCardId) {
        this.creditCardId = creditCardId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public Integer getBookingAccountId() {
        return bookingAccountId;
    }

    public void setBookingAccountId(Integer bookingAccountId) {
        this.bookingAccountId = bookingAccountId;
    }

    public FlightDetails getFlightDetails() {
        return flightDetails;
    }

    public void setFlightDetails(FlightDetails flightDetails) {
        this.flightDetails = flightDetails;
    }

    /**
     * The constant names double as the strings read and written by getVehicleType and
     * setVehicleType, so renaming one changes which text is accepted.
     */
    public enum VehicleType {
        Any,
        Saloon,
        Estate,
        MPV,
        Coach
    }

    public enum PaymentType {
        Any,
        Cash,
        Account,
        InvoicedAccount
    }

}
