/*
 * Adds no fields; only the method name and the UserPromotionsResponse factory set it apart from
 * other requests.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.UserPromotionsResponse;

/**
 * Sends "GetUserPromotions" for the promotions the user may use.
 */
public class UserPromotionsRequest extends BaseRequest
{
	@Override
	public String getRequestMethod()
	{
		return "GetUserPromotions";
	}

	@Override
	public BaseResponse createResponse()
	{
		return new UserPromotionsResponse();
	}
}
