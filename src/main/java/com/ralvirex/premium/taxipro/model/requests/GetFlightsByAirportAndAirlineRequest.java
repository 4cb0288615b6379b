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

	public String getAirportCode()
	{
		return airportCode;
	}

	public void setAirportCode(String airportCode)
	{
		this.airportCode = airportCode;
	}

	public String getAirlineCode()
	{
		return airlineCode;
	}

	public void setAirlineCode(String airlineCode)
	{
		this.airlineCode = airlineCode;
	}

	public Calendar getDateTime()
	{
		return dateTime;
	}

	public void setDateTime(Calendar dateTime)
	{
		this.dateTime = dateTime;
	}

	public int getDirection()
	{
		return direction;
	}

	public void setDirection(int direction)
	{
		this.direction = direction;
	}
}
