/*
 * Describes an airline lookup: free search text, a date and time, and two integer codes for how to
 * match and which flight direction. getRequestMethod gives "GetAirlines", and createResponse gives
 * a new GetAirlinesResponse that receives the reply.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.GetAirlinesResponse;

import java.util.Calendar;

public class GetAirlinesRequest extends BaseRequest
{
	/**
	 * Values meant for setSearchType. No constant is declared for 1.
	 */
	public interface SearchType
	{
		int ANY          = 0;
		int AIRPORT_CODE = 2;
		int AIRPORT_NAME = 3;
	}

	/**
	 * Values meant for setDirection.
	 */
	public interface FlightDirection
	{
		public static final int ANY       = 0;
		public static final int DEPARTURE = 1;
		public static final int ARRIVAL   = 2;
	}

	private String   searchText;
	private Calendar dateTime;
	/**
	 * Both codes are ints that start at 0, which is ANY in each interface when they are never set.
	 */
	private int      searchType;
	private int      direction;


	public String getSearchText()
	{
		return searchText;
	}

	public void setSearchText(String searchText)
	{
		this.searchText = searchText;
	}

	public Calendar getDateTime()
	{
		return dateTime;
	}

	public void setDateTime(Calendar dateTime)
	{
		this.dateTime = dateTime;
	}

	public int getSearchType()
	{
		return searchType;
	}

	public void setSearchType(int searchType)
	{
		this.searchType = searchType;
	}

	public int getDirection()
	{
		return direction;
	}

	public void setDirection(int direction)
	{
		this.direction = direction;
	}

	@Override
	public String getRequestMethod()
	{
		return "GetAirlines";
	}

	@Override
	public BaseResponse createResponse()
	{
		return new GetAirlinesResponse();
	}
}
