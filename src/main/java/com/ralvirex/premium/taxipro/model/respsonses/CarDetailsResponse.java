package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.respsonses.results.BaseResult;
import com.ralvirex.premium.taxipro.model.respsonses.results.CarDetailsResult;
import com.google.gson.annotations.SerializedName;

/**
 * Reads the "GetCarDetailsResult" member into a CarDetailsResult.
 * Starts with an empty CarDetailsResult, so getResult has a value even when the member is absent.
 */
public class CarDetailsResponse extends BaseResponse
{
	@SerializedName("GetCarDetailsResult")
	private CarDetailsResult result = new CarDetailsResult();

	@Override
	public CarDetailsResult getResult()
	{
		return result;
	}

	@Override
	public void setResult(BaseResult result)
	{
		// Throws ClassCastException unless the result is a CarDetailsResult.
		this.result = (CarDetailsResult) result;
	}
}
