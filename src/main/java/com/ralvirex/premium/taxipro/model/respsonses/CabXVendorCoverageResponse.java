package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.respsonses.results.BaseResult;
import com.ralvirex.premium.taxipro.model.respsonses.results.CabXVendorCoverageResult;
import com.google.gson.annotations.SerializedName;

/**
 * Reads the "GetCabXVendorCoverageResult" member into a CabXVendorCoverageResult.
 * Starts with an empty CabXVendorCoverageResult, so getResult has a value even when the member is absent.
 */
public class CabXVendorCoverageResponse extends BaseResponse
{
	@SerializedName("GetCabXVendorCoverageResult")
	private CabXVendorCoverageResult result = new CabXVendorCoverageResult();

	@Override
	public CabXVendorCoverageResult getResult()
	{
		return result;
	}

	@Override
	public void setResult(BaseResult result)
	{
		// Throws ClassCastException unless the result is a CabXVendorCoverageResult.
		this.result = (CabXVendorCoverageResult) result;
	}
}
