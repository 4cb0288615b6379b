/*
 * Holds the inputs and results of a two-stage arrival lookup sent through the app communicator:
 * first the airlines serving an arrival airport on a date, then that airline's flights into the
 * airport. Callers set the airport code and date, plus the airline code for the second stage,
 * before calling a search method. On success the results are stored in fields and the listener is
 * told. Flights are first cut to those still to arrive, and their distinct departure airports are
 * gathered and sorted. Choosing a departure airport then narrows what getFlightResults returns. A
 * failure shows a toast with the first server message detail, or a generic error.
 */
package com.ralvirex.premium.util;

import android.content.Context;
import android.widget.Toast;

import com.ralvirex.premium.R;
import com.ralvirex.premium.TaxiPro;
import com.ralvirex.premium.TaxiProApp;
import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.entities.AirlineResponseData;
import com.ralvirex.premium.taxipro.model.entities.FlightsResponseAirportData;
import com.ralvirex.premium.taxipro.model.entities.FlightsResponseData;
import com.ralvirex.premium.taxipro.model.entities.ResponseMessage;
import com.ralvirex.premium.taxipro.model.requests.GetAirlinesRequest;
import com.ralvirex.premium.taxipro.model.requests.GetFlightsByAirportAndAirlineRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.GetAirlinesResponse;
import com.ralvirex.premium.taxipro.model.respsonses.GetFlightsByAirportAndAirlineResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FlightViewModel {
    private Context context;
    private String arrivalAirportCode;
    private Calendar arrivalDate;
    private String airlineCode;
    private List<AirlineResponseData> airlineResults;
    private List<FlightsResponseData> flightResults;
    private List<FlightsResponseAirportData> departureResults;
    private FlightsResponseAirportData departureAirport;
    /**
     * Called with no null check on every successful search, so it must be set before
     * searchAirlines or searchFlights runs.
     */
    private OnSearchFinishedListener listener;

    public interface OnSearchFinishedListener{
        void onSearchFinished();
    }

    public FlightViewModel(Context context) {
        this.context = context;
    }

    public void setOnSearchFinishedListener(OnSearchFinishedListener listener){
        this.listener = listener;
    }

    /**
     * Searches airlines by the arrival airport code with direction ARRIVAL at arrivalDate, and
     * stores the returned airline list in airlineResults for getAirlineResults to read after the
     * listener fires.
     */
    public void searchAirlines(){
        GetAirlinesRequest airlineRequest = new GetAirlinesRequest();
        airlineRequest.setSearchText(arrivalAirportCode);
        airlineRequest.setSearchType(GetAirlinesRequest.SearchType.AIRPORT_CODE);
        airlineRequest.setDateTime(arrivalDate);
        airlineRequest.setDirection(GetAirlinesRequest.FlightDirection.ARRIVAL);

        // Both branches of the callback dismiss this dialog. On success the listener runs first,
        // so the dialog is still showing while the listener reacts.
        TaxiPro.showProgressDialog(false);
        TaxiProApp.getCommunicator().makeRequest(airlineRequest, new Action<BaseResponse>() {
            @Override
            public void run(BaseResponse value) {
                // A null response and one whose isSuccess is false both take the error branch.
                if (value != null && value.isSuccess()) {
                    GetAirlinesResponse response = ((GetAirlinesResponse) value);
                    airlineResults = response.getResult().getAirlineList();
                    listener.onSearchFinished();
                    TaxiPro.dismissProgressDialog();
                } else {
                    TaxiPro.dismissProgressDialog();
                    // With no response there are no messages, so the generic server error is
                    // shown. Otherwise only the first message's details are shown, and only if
                    // they are non-empty.
                    final List<ResponseMessage> messages = value != null ? value.getResult().getInfo().getMessages() : null;
                    if (messages != null && !messages.isEmpty() && messages.get(0).getDetails() != null && !messages.get(0).getDetails().isEmpty()) {
                        Toast.makeText(context, messages.get(0).getDetails(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, R.string.error_server, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Needs airlineCode as well as the airport and date. The direction constant is taken from
     * GetAirlinesRequest because both requests share that enum.
     */
    public void searchFlights() {
        GetFlightsByAirportAndAirlineRequest flightsRequest = new GetFlightsByAirportAndAirlineRequest();
        flightsRequest.setAirportCode(arrivalAirportCode);
        flightsRequest.setAirlineCode(airlineCode);
        flightsRequest.setDateTime(arrivalDate);
        flightsRequest.setDirection(GetAirlinesRequest.FlightDirection.ARRIVAL);

        TaxiPro.showProgressDialog(false);
        TaxiProApp.getCommunicator().makeRequest(flightsRequest, new Action<BaseResponse>() {
            @Override
            public void run(BaseResponse value) {
                if (value != null && value.isSuccess()) {
                    GetFlightsByAirportAndAirlineResponse response = ((GetFlightsByAirportAndAirlineResponse) value);
                    // Past arrivals are filtered out before departure airports are gathered, so
                    // the airport list only offers origins that still have upcoming flights.
                    // storeDepartureAirports must run after flightResults is assigned.
                    flightResults = filterFlightData(response.getResult().getFlightsList());
                    storeDepartureAirports(flightResults);
                    listener.onSearchFinished();
                    TaxiPro.dismissProgressDialog();
                } else {
                    TaxiPro.dismissProgressDialog();
                    final List<ResponseMessage> messages = value != null ? value.getResult().getInfo().getMessages() : null;
                    if (messages != null && !messages.isEmpty() && messages.get(0).getDetails() != null && !messages.get(0).getDetails().isEmpty()) {
                        Toast.makeText(context, messages.get(0).getDetails(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, R.string.error_server, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Clears and refills the existing list instead of replacing it, so a list already returned by
     * getDepartureResults sees the new airports.
     */
    private void storeDepartureAirports(final List<FlightsResponseData> flights) {
        if (departureResults == null) {
            departureResults = new ArrayList<>();
        }
        departureResults.clear();

        // Duplicates are dropped through the equals and hashCode of FlightsResponseAirportData.
        // Five flights from two origins give two entries, which are then sorted by their natural
        // order because HashSet order is unspecified.
        final Set<FlightsResponseAirportData> departures = new HashSet<>();
        for (final FlightsResponseData flight : flights) {
            final FlightsResponseAirportData airport = flight.getDepartureAirport();
            departures.add(airport);
        }

        departureResults.addAll(departures);

        Collections.sort(departureResults);
    }

    /**
     * Builds a new list on each call, holding the flights whose departure airport equals the given
     * one in their natural sort order. flightResults itself is left untouched.
     */
    private List<FlightsResponseData> getSubsetOfFlights(final FlightsResponseAirportData departureAirport) {
        final List<FlightsResponseData> subset = new ArrayList<>();

        for (final FlightsResponseData flight : flightResults) {
            if (flight.getDepartureAirport().equals(departureAirport)) {
                subset.add(flight);
            }
        }

        Collections.sort(subset);

        return subset;
    }

    /**
     * Keeps only flights whose arrival time is strictly after the current time. A flight due at
     * 10:00 is kept at 09:59 and dropped at 10:30. The current time is read again for each flight.
     */
    private List<FlightsResponseData> filterFlightData(final List<FlightsResponseData> flights) {
        List<FlightsResponseData> filteredFlights = new ArrayList<>();

        for (FlightsResponseData flight : flights) {
            final Calendar now = Calendar.getInstance();
            if (now.before(flight.getArrivalDate())) {
                filteredFlights.add(flight);
            }
        }
        return filteredFlights;
    }

    public String getArrivalAirportCode() {
        return arrivalAirportCode;
    }

    public void setArrivalAirportCode(String arrivalAirportCode) {
        this.arrivalAirportCode = arrivalAirportCode;
    }

    public Calendar getArrivalDate() {
        return arrivalDate;
    }

    public void setArrivalDate(Calendar arrivalDate) {
        this.arrivalDate = arrivalDate;
    }

    public String getAirlineCode() {
        return airlineCode;
    }

    public void setAirlineCode(String airlineCode) {
        this.airlineCode = airlineCode;
    }

    public List<AirlineResponseData> getAirlineResults() {
        return airlineResults;
    }

    public void setAirlineResults(List<AirlineResponseData> airlineResults) {
        this.airlineResults = airlineResults;
    }

    /**
     * Requires flightResults to be set, either by searchFlights or by setFlightResults. With a
     * departure airport chosen it returns a fresh filtered copy. With none it sorts the stored
     * list in place and returns that same list.
     */
    public List<FlightsResponseData> getFlightResults() {
        final List<FlightsResponseData> subsetOfFlights;

        if (departureAirport != null) {
            subsetOfFlights = getSubsetOfFlights(departureAirport);
        } else {
            Collections.sort(flightResults);
            subsetOfFlights = flightResults;
        }

        return subsetOfFlights;
    }

    public void setFlightResults(List<FlightsResponseData> flightResults) {
        this.flightResults = flightResults;
    }

    public List<FlightsResponseAirportData> getDepartureResults() {
        return departureResults;
    }

    public void setDepartureResults(List<FlightsResponseAirportData> departureResults) {
        this.departureResults = departureResults;
    }

    public FlightsResponseAirportData getDepartureAirport() {
        return departureAirport;
    }

    /**
     * Passing null removes the origin filter, so getFlightResults goes back to returning every
     * stored flight.
     */
    public void setDepartureAirport(FlightsResponseAirportData departureAirport) {
        this.departureAirport = departureAirport;
    }
}
