package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.respsonses.results.BaseResult;
import com.ralvirex.premium.taxipro.model.respsonses.results.GetBookingResult;
import com.google.gson.annotations.SerializedName;

/**
 * Reads the "GetBookingResult" member into a GetBookingResult.
 * Starts with an empty GetBookingResult, so getResult has a value even when the member is absent.
 */
public class GetBookingResponse extends BaseResponse
{
	@SerializedName("GetBookingResult")
	private GetBookingResult result = new GetBookingResult();

	@Override
	public GetBookingResult getResult()
	{
		return result;
	}

	@Override
	public void setResult(BaseResult result)
	{
		// Throws ClassCastException unless the result is a GetBookingResult.
		this.result = (GetBookingResult) result;
	}
}
