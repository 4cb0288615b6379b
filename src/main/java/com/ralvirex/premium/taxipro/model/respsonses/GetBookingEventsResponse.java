/*
 * Maps the booking-events reply to a GetBookingEventsResult; with no initial value, a missing
 * member leaves getResult null and isSuccess false.
 */
package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.respsonses.results.BaseResult;
import com.ralvirex.premium.taxipro.model.respsonses.results.GetBookingEventsResult;
import com.google.gson.annotations.SerializedName;

/**
 * Reads the "GetBookingEventsResult" member of the GetBookingEvents reply.
 */
public class GetBookingEventsResponse extends BaseResponse
{
	@SerializedName("GetBookingEventsResult")
	private GetBookingEventsResult result;

	@Override
	public GetBookingEventsResult getResult()
	{
		return result;
	}

	@Override
	public void setResult(BaseResult result)
	{
		// Throws ClassCastException for any other BaseResult type; a null argument goes through.
		this.result = (GetBookingEventsResult) result;
	}
}
