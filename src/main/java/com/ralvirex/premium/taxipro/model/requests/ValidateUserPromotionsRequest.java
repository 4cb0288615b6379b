package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.entities.PromotionDetail;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.ValidateUserPromotionsResponse;

import java.util.List;

/**
 * Sends "ValidateUserPromotions": the server checks the code in each promotion and returns them
 * with a reason for each one it refuses. With prevalidate set nothing is used up yet.
 */
public class ValidateUserPromotionsRequest extends BaseRequest
{
	protected List<PromotionDetail> promotions;

	protected boolean prevalidate;

	@Override
	public String getRequestMethod()
	{
		return "ValidateUserPromotions";
	}

	@Override
	public BaseResponse createResponse()
	{
		return new ValidateUserPromotionsResponse();
	}

	public void setPromotions(List<PromotionDetail> promotions)
	{
		this.promotions = promotions;
	}

	public void setPrevalidate(boolean prevalidate)
	{
		this.prevalidate = prevalidate;
	}
}
