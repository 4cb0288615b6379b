/*
 * Holds the airline lookup reply, read from the key GetAirlinesResult.
 */
package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.respsonses.results.BaseResult;
import com.ralvirex.premium.taxipro.model.respsonses.results.GetAirlinesResult;
import com.google.gson.annotations.SerializedName;

public class GetAirlinesResponse extends BaseResponse
{
	@SerializedName("GetAirlinesResult")
	private GetAirlinesResult result;

	/**
	 * Returns the narrower GetAirlinesResult type, so callers need no cast.
	 */
	@Override
	public GetAirlinesResult getResult()
	{
		return result;
	}

	/**
	 * Throws ClassCastException unless given a GetAirlinesResult or null.
	 */
	@Override
	public void setResult(BaseResult result)
	{
		this.result = (GetAirlinesResult) result;
	}
}
