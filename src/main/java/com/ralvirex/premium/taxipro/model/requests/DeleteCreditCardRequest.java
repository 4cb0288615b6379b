/*
 * Names the card only by its id; the reply is read into a DeleteCreditCardResponse.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.DeleteCreditCardResponse;

/**
 * Sends "DeleteCreditCard" for the card given by id.
 */
public class DeleteCreditCardRequest extends BaseRequest
{
	/**
	 * A primitive int, unlike the Integer id in CancelBookingRequest, so an unset id is sent as 0
	 * rather than left out.
	 */
	protected int creditCardId;

	@Override
	public String getRequestMethod()
	{
		return "DeleteCreditCard";
	}

	@Override
	public BaseResponse createResponse()
	{
		return new DeleteCreditCardResponse();
	}

	public void setCreditCardId(int creditCardId)
	{
		this.creditCardId = creditCardId;
	}
}
