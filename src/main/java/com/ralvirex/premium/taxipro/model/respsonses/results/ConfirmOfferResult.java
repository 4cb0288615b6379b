package com.ralvirex.premium.taxipro.model.respsonses.results;

import com.ralvirex.premium.taxipro.model.entities.Offer;
import com.google.gson.annotations.SerializedName;

/**
 * The confirmed offer, carrying the new booking's id and reference.
 */
public class ConfirmOfferResult extends BaseResult
{
	@SerializedName("Offer")
	private Offer offer;

	public Offer getOffer()
	{
		return offer;
	}
}
