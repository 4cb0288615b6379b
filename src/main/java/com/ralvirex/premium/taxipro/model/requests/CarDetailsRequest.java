package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.CarDetailsResponse;

/**
 * Sends "GetCarDetails" for the car sent to the booking given by id.
 */
public class CarDetailsRequest extends BaseRequest
{
	protected Integer bookingId;

	@Override
	public String getRequestMethod()
	{
		return "GetCarDetails";
	}

	@Override
	public BaseResponse createResponse()
	{
		return new CarDetailsResponse();
	}

	public void setBookingId(Integer bookingId)
	{
		this.bookingId = bookingId;
	}
}
