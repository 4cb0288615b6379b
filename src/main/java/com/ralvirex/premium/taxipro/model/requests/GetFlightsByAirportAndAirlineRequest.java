/*
 * Carries the airport and airline codes, a day and a direction, and reads the matching flights
 * into a GetFlightsByAirportAndAirlineResponse.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.GetFlightsByAirportAndAirlineResponse;

import java.util.Calendar;

/**
 * Sends "GetFlightsByAirportAndAirline" for the flights of an airline at an airport on a day;
 * direction takes the values of GetAirlinesRequest.FlightDirection.
 */
public class GetFlightsByAirportAndAirlineRequest extends BaseRequest
{
	protected String airportCode;

	protected String airlineCode;

	/**
	 * Written by the DateSerializer that GsonHelper registers for Calendar and its subclasses, so
	 * the wire format is whatever that serializer produces, not Gson's default dump of Calendar
	 * fields.
	 */
	protected Calendar dateTime;

	protected int direction;

	@Override
	public String getRequestMethod()
	{
		return "GetFlightsByAirportAndAirline";
	}

	@Override
	public BaseResponse createResponse()
	{
		return new GetFlightsByAirportAndAirlineResponse();
	}

	public void setAirportCode(String airportCode)
	{
		this.airportCode = airportCode;
	}

	public void setAirlineCode(String airlineCode)
	{
		this.airlineCode = airlineCode;
	}

	public void setDateTime(Calendar dateTime)
	{
		this.dateTime = dateTime;
	}

	public void setDirection(int direction)
	{
		this.direction = direction;
	}
}
