/*
 * Gson model of a server reply whose "Content" array holds flight entries for an airport and
 * airline, added to the fields that BaseResult carries.
 */
package com.ralvirex.premium.taxipro.model.respsonses.results;

import com.ralvirex.premium.taxipro.model.entities.FlightsResponseData;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetFlightsByAirportAndAirlineResult extends BaseResult {

    /**
     * Gson leaves this null when the JSON has no "Content" member.
     */
    @SerializedName("Content")
    private List<FlightsResponseData> flightsList;

    public List<FlightsResponseData> getFlightsList() {
        return flightsList;
    }

    public void setFlightsList(List<FlightsResponseData> flightsList) {
        this.flightsList = flightsList;
    }
}
