package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.respsonses.results.AddCreditCardResult;
import com.ralvirex.premium.taxipro.model.respsonses.results.BaseResult;
import com.google.gson.annotations.SerializedName;

/**
 * Reads the "AddCreditCardResult" member into a AddCreditCardResult.
 * Starts with an empty AddCreditCardResult, so getResult has a value even when the member is absent.
 */
public class AddCreditCardResponse extends BaseResponse
{
	@SerializedName("AddCreditCardResult")
	private AddCreditCardResult result = new AddCreditCardResult();

	@Override
	public AddCreditCardResult getResult()
	{
		return result;
	}

	@Override
	public void setResult(BaseResult result)
	{
		// Throws ClassCastException unless the result is a AddCreditCardResult.
		this.result = (AddCreditCardResult) result;
	}
}
