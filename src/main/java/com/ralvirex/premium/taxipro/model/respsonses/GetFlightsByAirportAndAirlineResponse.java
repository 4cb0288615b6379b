/*
 * Holds the reply to a flight lookup by airport and airline, read from the key
 * GetFlightsByAirportAndAirlineResult.
 */
package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.respsonses.results.BaseResult;
import com.ralvirex.premium.taxipro.model.respsonses.results.GetFlightsByAirportAndAirlineResult;
import com.google.gson.annotations.SerializedName;

public class GetFlightsByAirportAndAirlineResponse extends BaseResponse
{
	@SerializedName("GetFlightsByAirportAndAirlineResult")
	GetFlightsByAirportAndAirlineResult result;

	/**
	 * The narrower return type spares callers a cast.
	 */
	@Override
	public GetFlightsByAirportAndAirlineResult getResult()
	{
		return result;
	}

	/**
	 * Throws ClassCastException unless given a GetFlightsByAirportAndAirlineResult or null.
	 */
	@Override
	public void setResult(BaseResult result)
	{
		this.result = (GetFlightsByAirportAndAirlineResult) result;
	}
}
