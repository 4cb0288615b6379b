/*
 * Deserialized reply carrying the best offer found and the shared Info status.
 */
package com.ralvirex.premium.taxipro.model.respsonses.results;

import com.ralvirex.premium.taxipro.model.entities.Offer;
import com.google.gson.annotations.SerializedName;

/**
 * The best offer found for a booking.
 */
public class SearchBestOfferResult extends BaseResult
{
	/**
	 * Null when the reply has no BestOffer key.
	 */
	@SerializedName("BestOffer")
	private Offer bestOffer;

	public Offer getBestOffer()
	{
		return bestOffer;
	}
}
