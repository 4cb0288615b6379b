/*
 * Reads the user's recent and favourite places into a GetRecentsResponse.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.GetRecentsResponse;

/**
 * Sends "GetRecents" for the user's recent and favourite places.
 */
public class GetRecentsRequest extends BaseRequest
{
	/**
	 * A string, so an unset version is left out of the body rather than sent empty.
	 */
	protected String version;

	@Override
	public String getRequestMethod()
	{
		return "GetRecents";
	}

	@Override
	public BaseResponse createResponse()
	{
		return new GetRecentsResponse();
	}

	public void setVersion(String version)
	{
		this.version = version;
	}
}
