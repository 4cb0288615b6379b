/*
 * Carries the single card id for the call, and createResponse returns the
 * SetDefaultCreditCardResponse that reads the reply.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.SetDefaultCreditCardResponse;

/**
 * Sends "SetDefaultCreditCard" making the card given by id the default one.
 */
public class SetDefaultCreditCardRequest extends BaseRequest
{
	/**
	 * A primitive int, so an id that is never set stays 0 rather than null.
	 */
	protected int creditCardId;

	@Override
	public String getRequestMethod()
	{
		return "SetDefaultCreditCard";
	}

	@Override
	public BaseResponse createResponse()
	{
		return new SetDefaultCreditCardResponse();
	}

	public void setCreditCardId(int creditCardId)
	{
		this.creditCardId = creditCardId;
	}
}
