package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.GetBookingEventsResponse;

/**
 * Asks for the logged-in user's booking events that have not been delivered yet.
 */
public class GetBookingEventsRequest extends BaseRequest
{

	@Override
	public String getRequestMethod()
	{
		return "GetBookingEvents";
	}

	@Override
	public BaseResponse createResponse()
	{
		return new GetBookingEventsResponse();
	}
}
