/*
 * Carries only the inherited agent, bundle and token, so nothing in it narrows the areas asked
 * for. The reply is read into a CabXVendorCoverageResponse.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.CabXVendorCoverageResponse;

/**
 * Sends "GetCabXVendorCoverage" for the areas the vendors serve.
 */
public class CabXVendorCoverageRequest extends BaseRequest
{
	@Override
	public String getRequestMethod()
	{
		return "GetCabXVendorCoverage";
	}

	@Override
	public BaseResponse createResponse()
	{
		return new CabXVendorCoverageResponse();
	}
}
