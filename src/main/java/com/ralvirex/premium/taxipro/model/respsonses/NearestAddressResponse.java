package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.entities.Address;
import com.ralvirex.premium.taxipro.model.respsonses.results.BaseResult;
import com.ralvirex.premium.taxipro.model.respsonses.results.NearestAddressResult;
import com.google.gson.annotations.SerializedName;

/**
 * Reads the "GetNearestAddressResult" member into a NearestAddressResult.
 * Starts with an empty NearestAddressResult, so getResult has a value even when the member is absent.
 */
public class NearestAddressResponse extends BaseResponse
{
	@SerializedName("GetNearestAddressResult")
	private NearestAddressResult result = new NearestAddressResult();

	@Override
	public NearestAddressResult getResult()
	{
		return result;
	}

	@Override
	public void setResult(BaseResult result)
	{
		// Throws ClassCastException unless the result is a NearestAddressResult.
		this.result = (NearestAddressResult) result;
	}

	public Address getAddress()
	{
		return result.getAddress();
	}
}
