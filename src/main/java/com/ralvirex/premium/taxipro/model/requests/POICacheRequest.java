/*
 * Sends one date string and reads the changed places into a POICacheResponse.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.POICacheResponse;

/**
 * Sends "GetPOICache" for the popular places changed since fromDate ("yyyy-MM-dd").
 */
public class POICacheRequest extends BaseRequest
{
	/**
	 * A plain string, not a Calendar, so DateSerializer never touches it; the caller must already
	 * format it as the class note gives.
	 */
	protected String fromDate;

	@Override
	public String getRequestMethod()
	{
		return "GetPOICache";
	}

	@Override
	public BaseResponse createResponse()
	{
		return new POICacheResponse();
	}

	public void setFromDate(String fromDate)
	{
		this.fromDate = fromDate;
	}
}
