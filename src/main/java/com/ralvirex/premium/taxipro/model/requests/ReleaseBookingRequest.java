/*
 * Asks for the release of one booking by id under the "ReleaseBooking" method and expects a
 * ReleaseBookingResponse.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.ReleaseBookingResponse;

public class ReleaseBookingRequest extends BaseRequest
{
	/**
	 * Primitive, so it stays 0 until setBookingId is called.
	 */
	protected int bookingId;

	@Override
	public String getRequestMethod()
	{
		return "ReleaseBooking";
	}

	@Override
	public BaseResponse createResponse()
	{
		return new ReleaseBookingResponse();
	}

	public int getBookingId()
	{
		return bookingId;
	}

	public void setBookingId(int bookingId)
	{
		this.bookingId = bookingId;
	}
}
