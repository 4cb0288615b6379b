package com.ralvirex.premium.taxipro.model.respsonses.results;

import com.google.gson.annotations.SerializedName;

/**
 * The id the server gave the added card; 0 when it added none.
 */
public class AddCreditCardResult extends BaseResult
{
	@SerializedName("CreditCardId")
	private int creditCardId;

	public int getCreditCardId()
	{
		return creditCardId;
	}
}
