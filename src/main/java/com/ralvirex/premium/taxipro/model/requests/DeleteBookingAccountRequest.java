/*
 * Names the account only by its id; the reply is read into a DeleteBookingAccountResponse.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.DeleteBookingAccountResponse;

/**
 * Sends "DeleteBookingAccount" for the account given by its booking account id.
 */
public class DeleteBookingAccountRequest extends BaseRequest
{
	/**
	 * An Integer, so an unset id stays null and Gson omits the key rather than sending 0.
	 */
	protected Integer bookingAccountId;

	@Override
	public String getRequestMethod()
	{
		return "DeleteBookingAccount";
	}

	@Override
	public BaseResponse createResponse()
	{
		return new DeleteBookingAccountResponse();
	}

	public void setBookingAccountId(Integer bookingAccountId)
	{
		this.bookingAccountId = bookingAccountId;
	}
}
