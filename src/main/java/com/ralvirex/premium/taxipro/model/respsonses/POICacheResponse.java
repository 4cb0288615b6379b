package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.respsonses.results.BaseResult;
import com.ralvirex.premium.taxipro.model.respsonses.results.POICacheResult;
import com.google.gson.annotations.SerializedName;

/**
 * Reads the "GetPOICacheResult" member into a POICacheResult.
 * Starts with an empty POICacheResult, so getResult has a value even when the member is absent.
 */
public class POICacheResponse extends BaseResponse
{
	@SerializedName("GetPOICacheResult")
	private POICacheResult result = new POICacheResult();

	@Override
	public POICacheResult getResult()
	{
		return result;
	}

	@Override
	public void setResult(BaseResult result)
	{
		// Throws ClassCastException unless the result is a POICacheResult.
		this.result = (POICacheResult) result;
	}
}
