/*
 * Deserialized reply listing the user's stored cards with the shared Info status.
 */
package com.ralvirex.premium.taxipro.model.respsonses.results;

import com.ralvirex.premium.taxipro.model.entities.CreditCard;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's stored cards.
 */
public class GetCreditCardsResult extends BaseResult
{
	/**
	 * Empty list by default, so callers can iterate even when CreditCards is missing.
	 */
	@SerializedName("CreditCards")
	private List<CreditCard> creditCards = new ArrayList<CreditCard>();

	public List<CreditCard> getCreditCards()
	{
		return creditCards;
	}
}
