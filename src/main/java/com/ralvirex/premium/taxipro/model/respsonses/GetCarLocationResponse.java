/*
 * Maps the car-location reply to a GetCarLocationResult; the field starts null, so without that
 * member getResult is null and isSuccess is false.
 */
package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.respsonses.results.BaseResult;
import com.ralvirex.premium.taxipro.model.respsonses.results.GetCarLocationResult;
import com.google.gson.annotations.SerializedName;

/**
 * Reads the "GetCarLocationResult" member of the GetCarLocation reply.
 */
public class GetCarLocationResponse extends BaseResponse
{
	@SerializedName("GetCarLocationResult")
	private GetCarLocationResult result;

	@Override
	public GetCarLocationResult getResult()
	{
		return result;
	}

	@Override
	public void setResult(BaseResult result)
	{
		// Throws ClassCastException for other BaseResult types; null passes the cast.
		this.result = (GetCarLocationResult) result;
	}
}
