/*
 * Holds the booking release reply as a plain BaseResult, read from the key ReleaseBookingResult.
 */
package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.respsonses.results.BaseResult;
import com.google.gson.annotations.SerializedName;

public class ReleaseBookingResponse extends BaseResponse
{
	/**
	 * Starts as an empty BaseResult, so getResult is non-null before any reply is stored.
	 */
	@SerializedName("ReleaseBookingResult") BaseResult result = new BaseResult();

	@Override
	public BaseResult getResult()
	{
		return result;
	}

	@Override
	public void setResult(BaseResult result)
	{
		this.result = result;
	}

}
