/*
 * Sends "GetCarLocation" with one booking id and reads the reply into a GetCarLocationResponse.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.GetCarLocationResponse;

/**
 * Asks where the car of the given booking is now.
 */
public class GetCarLocationRequest extends BaseRequest
{
	/**
	 * Private, unlike the protected fields of the other requests, but Gson reads fields by
	 * reflection all the same; when unset it goes out as 0.
	 */
	private int bookingId;

	public void setBookingId(int bookingId)
	{
		this.bookingId = bookingId;
	}

	@Override
	public String getRequestMethod()
	{
		return "GetCarLocation";
	}

	@Override
	public BaseResponse createResponse()
	{
		return new GetCarLocationResponse();
	}
}
