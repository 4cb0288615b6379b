package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.respsonses.results.BaseResult;
import com.ralvirex.premium.taxipro.model.respsonses.results.ConfirmOfferResult;
import com.google.gson.annotations.SerializedName;

/**
 * Reads the "ConfirmOfferResult" member into a ConfirmOfferResult.
 * Starts with an empty ConfirmOfferResult, so getResult has a value even when the member is absent.
 */
public class ConfirmOfferResponse extends BaseResponse
{
	@SerializedName("ConfirmOfferResult")
	private ConfirmOfferResult result = new ConfirmOfferResult();

	@Override
	public ConfirmOfferResult getResult()
	{
		return result;
	}

	@Override
	public void setResult(BaseResult result)
	{
		// Throws ClassCastException unless the result is a ConfirmOfferResult.
		this.result = (ConfirmOfferResult) result;
	}
}
