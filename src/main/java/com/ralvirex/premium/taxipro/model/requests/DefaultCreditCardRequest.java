/*
 * Adds no fields: only the inherited agent, bundle and token are sent, and the reply is read into
 * a DefaultCreditCardResponse.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.DefaultCreditCardResponse;

/**
 * Sends "GetDefaultCreditCard" for the user's default card.
 */
public class DefaultCreditCardRequest extends BaseRequest
{
	@Override
	public String getRequestMethod()
	{
		return "GetDefaultCreditCard";
	}

	@Override
	public BaseResponse createResponse()
	{
		return new DefaultCreditCardResponse();
	}
}
