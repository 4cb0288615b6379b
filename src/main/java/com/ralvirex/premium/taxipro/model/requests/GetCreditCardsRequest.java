/*
 * Adds no fields: only the inherited agent, bundle and token go out, and the stored cards come
 * back in a GetCreditCardsResponse.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.GetCreditCardsResponse;

/**
 * Sends "GetCreditCards" for the user's stored cards.
 */
public class GetCreditCardsRequest extends BaseRequest
{
	@Override
	public String getRequestMethod()
	{
		return "GetCreditCards";
	}

	@Override
	public BaseResponse createResponse()
	{
		return new GetCreditCardsResponse();
	}
}
