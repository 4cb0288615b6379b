/*
 * Sends one booking id plus the inherited fields; the reply is read into a GetBookingResponse.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.GetBookingResponse;

/**
 * Sends "GetBooking" for one booking given by id.
 */
public class GetBookingRequest extends BaseRequest
{
	/**
	 * A primitive int, so a request sent before setBookingId goes out with id 0.
	 */
	protected int bookingId;

	@Override
	public String getRequestMethod()
	{
		return "GetBooking";
	}

	@Override
	public BaseResponse createResponse()
	{
		return new GetBookingResponse();
	}

	public void setBookingId(int bookingId)
	{
		this.bookingId = bookingId;
	}
}
