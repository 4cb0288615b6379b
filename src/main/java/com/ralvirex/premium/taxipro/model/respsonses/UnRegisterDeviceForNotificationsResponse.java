package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.respsonses.results.BaseResult;
import com.google.gson.annotations.SerializedName;

/**
 * Reads the "UnRegisterDeviceForNotificationsResult" member into a BaseResult.
 * Starts with an empty BaseResult, so getResult has a value even when the member is absent.
 */
public class UnRegisterDeviceForNotificationsResponse extends BaseResponse
{
	@SerializedName("UnRegisterDeviceForNotificationsResult")
	private BaseResult result = new BaseResult();

	@Override
	public BaseResult getResult()
	{
		return result;
	}

	@Override
	public void setResult(BaseResult result)
	{
		this.result = result;
	}
}
