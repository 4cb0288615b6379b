package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.respsonses.results.BaseResult;
import com.ralvirex.premium.taxipro.model.respsonses.results.UserPromotionsResult;
import com.google.gson.annotations.SerializedName;

/**
 * Reads the "GetUserPromotionsResult" member into a UserPromotionsResult.
 * Starts with an empty UserPromotionsResult, so getResult has a value even when the member is absent.
 */
public class UserPromotionsResponse extends BaseResponse
{
	@SerializedName("GetUserPromotionsResult")
	private UserPromotionsResult result = new UserPromotionsResult();

	@Override
	public UserPromotionsResult getResult()
	{
		return result;
	}

	@Override
	public void setResult(BaseResult result)
	{
		// Throws ClassCastException unless the result is a UserPromotionsResult.
		this.result = (UserPromotionsResult) result;
	}
}
