/*
 * Names the booking only by its id; the reply is read into a CancelBookingResponse.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.CancelBookingResponse;

/**
 * Sends "CancelBooking" for the booking given by id.
 */
public class CancelBookingRequest extends BaseRequest
{
	/**
	 * A boxed Integer: if setBookingId is never called, the field stays null and Gson leaves the
	 * key out instead of sending 0.
	 */
	protected Integer bookingId;

	@Override
	public String getRequestMethod()
	{
		return "CancelBooking";
	}

	@Override
	public BaseResponse createResponse()
	{
		return new CancelBookingResponse();
	}

	public void setBookingId(Integer bookingId)
	{
		this.bookingId = bookingId;
	}
}
