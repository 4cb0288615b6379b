package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.respsonses.results.BaseResult;
import com.ralvirex.premium.taxipro.model.respsonses.results.GetCreditCardsResult;
import com.google.gson.annotations.SerializedName;

/**
 * Reads the "GetCreditCardsResult" member into a GetCreditCardsResult.
 * Starts with an empty GetCreditCardsResult, so getResult has a value even when the member is absent.
 */
public class GetCreditCardsResponse extends BaseResponse
{
	@SerializedName("GetCreditCardsResult")
	private GetCreditCardsResult result = new GetCreditCardsResult();

	@Override
	public GetCreditCardsResult getResult()
	{
		return result;
	}

	@Override
	public void setResult(BaseResult result)
	{
		// Throws ClassCastException unless the result is a GetCreditCardsResult.
		this.result = (GetCreditCardsResult) result;
	}
}
