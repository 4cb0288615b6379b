/*
 * Adds no fields beyond the inherited agent, bundle and token; the reply is read into a
 * LogoutResponse.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.LogoutResponse;

/**
 * Sends "Logout", ending the session of the token.
 */
public class LogoutRequest extends BaseRequest
{
	@Override
	public String getRequestMethod()
	{
		return "Logout";
	}

	@Override
	public BaseResponse createResponse()
	{
		return new LogoutResponse();
	}
}
