package com.ralvirex.premium.taxipro.model.respsonses.results;

import com.ralvirex.premium.taxipro.model.entities.PromotionDetail;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's promotions, or the promotions just validated with a reason on each refused one.
 */
public class UserPromotionsResult extends BaseResult
{
	@SerializedName("Promotions")
	private List<PromotionDetail> promotions = new ArrayList<PromotionDetail>();

	public List<PromotionDetail> getPromotions()
	{
		return promotions;
	}
}
