/*
 * Sends "GetBookingAccounts" with only the inherited agent, bundle and token; the list comes back
 * in a GetBookingAccountsResponse.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.GetBookingAccountsResponse;

/**
 * Asks for the booking accounts of the logged-in user.
 */
public class GetBookingAccountsRequest extends BaseRequest
{

	@Override
	public String getRequestMethod()
	{
		return "GetBookingAccounts";
	}

	@Override
	public BaseResponse createResponse()
	{
		return new GetBookingAccountsResponse();
	}
}
