package com.ralvirex.premium.taxipro.model.respsonses.results;

import com.ralvirex.premium.taxipro.model.entities.CreditCard;
import com.google.gson.annotations.SerializedName;

/**
 * The user's default card; none when the user has no card.
 */
public class DefaultCreditCardResult extends BaseResult
{
	@SerializedName("CreditCard")
	private CreditCard creditCard;

	public CreditCard getCreditCard()
	{
		return creditCard;
	}
}
