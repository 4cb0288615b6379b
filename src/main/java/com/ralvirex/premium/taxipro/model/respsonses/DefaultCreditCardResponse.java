package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.respsonses.results.BaseResult;
import com.ralvirex.premium.taxipro.model.respsonses.results.DefaultCreditCardResult;
import com.google.gson.annotations.SerializedName;

/**
 * Reads the "GetDefaultCreditCardResult" member into a DefaultCreditCardResult.
 * Starts with an empty DefaultCreditCardResult, so getResult has a value even when the member is absent.
 */
public class DefaultCreditCardResponse extends BaseResponse
{
	@SerializedName("GetDefaultCreditCardResult")
	private DefaultCreditCardResult result = new DefaultCreditCardResult();

	@Override
	public DefaultCreditCardResult getResult()
	{
		return result;
	}

	@Override
	public void setResult(BaseResult result)
	{
		// Throws ClassCastException unless the result is a DefaultCreditCardResult.
		this.result = (DefaultCreditCardResult) result;
	}
}
