/*
 * Holds the reply to a card save, read from the key SaveJudoPayCreditCardUsingTokenResult into an
 * AddCreditCardResult.
 */
package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.respsonses.results.AddCreditCardResult;
import com.ralvirex.premium.taxipro.model.respsonses.results.BaseResult;
import com.google.gson.annotations.SerializedName;

public class AddCreditCardJudoResponse extends BaseResponse
{
	@SerializedName("SaveJudoPayCreditCardUsingTokenResult")
	AddCreditCardResult result;

	@Override
	public BaseResult getResult()
	{
		return result;
	}

	/**
	 * The cast throws ClassCastException for any other BaseResult subclass. Null passes through.
	 */
	@Override
	public void setResult(BaseResult result)
	{
		this.result = (AddCreditCardResult) result;
	}
}
