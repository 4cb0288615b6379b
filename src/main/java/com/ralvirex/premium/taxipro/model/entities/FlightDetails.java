/*
 * Callers fill a flight field by field through its setters before it goes out with a booking.
 * Getters exist only for the flight number and the local arrival date, so the rest is written and
 * sent but never read back here.
 */
package com.ralvirex.premium.taxipro.model.entities;

import java.util.Calendar;

/**
 * The flight a booking meets, sent with the booking confirmation; field names are sent as they
 * stand.
 */
public class FlightDetails {
    /**
     * No field has a SerializedName, so renaming one renames the key the server receives.
     */
    private String flightNumber;

    /**
     * Either Departing or Arriving, or null when it is never set.
     */
    private FlightDirection flightDirection;

    /**
     * Both dates start null and each is set on its own, so either may be left unset.
     */
    private Calendar departureDateLocal;

    private Calendar arrivalDateLocal;

    /**
     * Airport codes and names are set as separate pairs for each end, with a terminal for each.
     */
    private String departureAirportCode;

    private String departureAirportName;

    private String arrivalAirportCode;

    private String arrivalAirportName;

    private String departureTerminal;

    private String arrivalTerminal;

    /**
     * The airline is also a code and name pair; nothing here links it to the airport fields.
     */
    private String airlineCode;

    private String airlineName;

    public enum FlightDirection {
        Departing,
        Arriving
    }

    public String getFlightNumber() {
        return flightNumber;
    }

    public void setFlightNumber(String flightNumber) {
        this.flightNumber = flightNumber;
    }

    public void setFlightDirection(FlightDirection flightDirection) {
        this.flightDirection = flightDirection;
    }

    public void setDepartureDateLocal(Calendar departureDateLocal) {
        this.departureDateLocal = departureDateLocal;
    }

    public Calendar getArrivalDateLocal() {
        return arrivalDateLocal;
    }

    public void setArrivalDateLocal(Calendar arrivalDateLocal) {
        this.arrivalDateLocal = arrivalDateLocal;
    }

    public void setDepartureAirportCode(String departureAirportCode) {
        this.departureAirportCode = departureAirportCode;
    }

    public void setDepartureAirportName(String departureAirportName) {
        this.departureAirportName = departureAirportName;
    }

    public void setArrivalAirportCode(String arrivalAirportCode) {
        this.arrivalAirportCode = arrivalAirportCode;
    }

    public void setArrivalAirportName(String arrivalAirportName) {
        this.arrivalAirportName = arrivalAirportName;
    }

    public void setDepartureTerminal(String departureTerminal) {
        this.departureTerminal = departureTerminal;
    }

    public void setArrivalTerminal(String arrivalTerminal) {
        this.arrivalTerminal = arrivalTerminal;
    }

    public void setAirlineCode(String airlineCode) {
        this.airlineCode = airlineCode;
    }

    public void setAirlineName(String airlineName) {
        this.airlineName = airlineName;
    }
}
