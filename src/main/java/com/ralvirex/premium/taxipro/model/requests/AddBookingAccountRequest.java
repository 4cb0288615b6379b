package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.AddBookingAccountResponse;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;

/**
 * Sends "AddBookingAccount": adds the account with the given reference to the user's accounts,
 * once the account's password matches.
 */
public class AddBookingAccountRequest extends BaseRequest
{
	protected String referenceId;
	protected String password;

	@Override
	public String getRequestMethod()
	{
		return "AddBookingAccount";
	}

	@Override
	public BaseResponse createResponse()
	{
		return new AddBookingAccountResponse();
	}

	public void setReferenceId(String referenceId)
	{
		this.referenceId = referenceId;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}
}
