/*
 * Holds one flight returned by a flight lookup, filled by Gson from @SerializedName keys, with
 * airline and airport sub-objects. Arrival and departure times are held both as Calendars and as
 * raw text. getArrivalDate and getDepartureDate turn the raw text into a Calendar on each call
 * rather than returning a stored value, and they log and return null when the text does not match
 * the expected pattern. Flights sort by local arrival time through compareTo.
 */
package com.ralvirex.premium.taxipro.model.entities;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FlightsResponseData implements Comparable<FlightsResponseData> {

    @SerializedName("Airline")
    private AirlineResponseData airline;

    @SerializedName("ArrivalAirport")
    private FlightsResponseAirportData arrivalAirport;

    @SerializedName("ArrivalAirportCode")
    private String arrivalAirportCode;

    /**
     * Raw arrival text, separate from the ArrivalDateLocal and ArrivalDateUtc Calendars; only
     * getArrivalDate reads it.
     */
    @SerializedName("ArrivalDate")
    private String arrivalDate;

    @SerializedName("ArrivalDateLocal")
    private Calendar arrivalDateLocal;

    @SerializedName("ArrivalDateUtc")
    private Calendar arrivalDateUtc;

    @SerializedName("ArrivalTerminal")
    private String arrivalTerminal;

    @SerializedName("CarrierCode")
    private String carrierCode;

    @SerializedName("CarrierName")
    private String carrierName;

    @SerializedName("DepartureAirport")
    private FlightsResponseAirportData departureAirport;

    @SerializedName("DepartureAirportCode")
    private String departureAirportCode;      // N.B. string

    @SerializedName("DepartureDateLocal")
    private Calendar departureDateLocal;

    @SerializedName("DepartureDateUtc")
    private Calendar departureDateUtc;

    @SerializedName("DepartureDate")
    private String departureDate;

    @SerializedName("DepartureTerminal")
    private String departureTerminal;

    @SerializedName("FlightDirection")
    private int flightDirection;

    @SerializedName("FlightId")
    private long flightId;

    @SerializedName("FlightNumber")
    private String flightNumber;

    @SerializedName("Status")
    private String status;

    public AirlineResponseData getAirline() {
        return airline;
    }

    public void setAirline(AirlineResponseData airline) {
        this.airline = airline;
    }

    public FlightsResponseAirportData getArrivalAirport() {
        return arrivalAirport;
    }

    public void setArrivalAirport(FlightsResponseAirportData arrivalAirport) {
        this.arrivalAirport = arrivalAirport;
    }

    public String getArrivalAirportCode() {
        return arrivalAirportCode;
    }

    public void setArrivalAirportCode(String arrivalAirportCode) {
        this.arrivalAirportCode = arrivalAirportCode;
    }

    public Calendar getArrivalDateLocal() {
        return arrivalDateLocal;
    }

    public void setArrivalDateLocal(Calendar arrivalDateLocal) {
        this.arrivalDateLocal = arrivalDateLocal;
    }

    public Calendar getArrivalDateUtc() {
        return arrivalDateUtc;
    }

    public void setArrivalDateUtc(Calendar arrivalDateUtc) {
        this.arrivalDateUtc = arrivalDateUtc;
    }

    /**
     * Parses arrivalDate with the pattern yyyy-MM-dd HH:mm:ss, reads the wall-clock time in the
     * device's default time zone, and returns a new Calendar on each call. Text in another layout,
     * such as one with a T between date and time, raises ParseException, which is logged and
     * yields null. Only ParseException is caught, so other exceptions from parse reach the caller.
     */
    public Calendar getArrivalDate() {
        // Building the formatter on each call means no SimpleDateFormat instance, which is not
        // thread-safe, is shared between threads; Locale.UK keeps the device language from
        // changing how the numbers are read.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);
        Calendar calendar = Calendar.getInstance();
        Calendar returnDate = null;
        try {
            Date date = simpleDateFormat.parse(this.arrivalDate);
            calendar = Calendar.getInstance();
            calendar.setTime(date);
            returnDate = calendar;
        } catch (ParseException ex) {
            // The failure is logged here instead of thrown, so callers see only the null result.
            Log.e("CalendarDeserializer", "Failed to parse date due to: " + ex);
        }
        return returnDate;
    }

    public void setArrivalDate(String arrivalDate) {
        this.arrivalDate = arrivalDate;
    }

    public String getArrivalTerminal() {
        return arrivalTerminal;
    }

    public void setArrivalTerminal(String arrivalTerminal) {
        this.arrivalTerminal = arrivalTerminal;
    }

    public FlightsResponseAirportData getDepartureAirport() {
        return departureAirport;
    }

    public void setDepartureAirport(FlightsResponseAirportData departureAirport) {
        this.departureAirport = departureAirport;
    }

    public String getDepartureAirportCode() {
        return departureAirportCode;
    }

    public void setDepartureAirportCode(String departureAirportCode) {
        this.departureAirportCode = departureAirportCode;
    }

    public Calendar getDepartureDateLocal() {
        return departureDateLocal;
    }

    public void setDepartureDateLocal(Calendar departureDateLocal) {
        this.departureDateLocal = departureDateLocal;
    }

    public Calendar getDepartureDateUtc() {
        return departureDateUtc;
    }

    public void setDepartureDateUtc(Calendar departureDateUtc) {
        this.departureDateUtc = departureDateUtc;
    }

    /**
     * Same parsing as getArrivalDate, applied to departureDate, with the same null result on a
     * pattern mismatch; both methods log under the tag CalendarDeserializer.
     */
    public Calendar getDepartureDate() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);
        Calendar calendar = Calendar.getInstance();
        Calendar returnDate = null;
        try {
            Date date = simpleDateFormat.parse(this.departureDate);
            calendar = Calendar.getInstance();
            calendar.setTime(date);
            returnDate = calendar;
        } catch (ParseException ex) {
            Log.e("CalendarDeserializer", "Failed to parse date due to: " + ex);
        }
        return returnDate;
    }

    public void setDepartureDate(String departureDate) {
        this.departureDate = departureDate;
    }

    public String getDepartureTerminal() {
        return departureTerminal;
    }

    public void setDepartureTerminal(String departureTerminal) {
        this.departureTerminal = departureTerminal;
    }

    public int getFlightDirection() {
        return flightDirection;
    }

    public void setFlightDirection(int flightDirection) {
        this.flightDirection = flightDirection;
    }

    public long getFlightId() {
        return flightId;
    }

    public void setFlightId(long flightId) {
        this.flightId = flightId;
    }

    public String getFlightNumber() {
        return flightNumber;
    }

    public void setFlightNumber(String flightNumber) {
        this.flightNumber = flightNumber;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Orders flights by local arrival time, earliest first, e.g. a 09:00 arrival before a 14:00
     * one. arrivalDateLocal must be set on both flights: a null on this side throws
     * NullPointerException, and Calendar.compareTo throws it for a null argument.
     */
    @Override
    public int compareTo(FlightsResponseData obj) {
        return arrivalDateLocal.compareTo(obj.getArrivalDateLocal());
    }
}
