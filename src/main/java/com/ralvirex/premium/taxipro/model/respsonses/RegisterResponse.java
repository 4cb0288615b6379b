package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.respsonses.results.BaseResult;
import com.google.gson.annotations.SerializedName;

/**
 * Reads the "RegisterResult" member; only its Info is used, the login follows as its own request.
 */
public class RegisterResponse extends BaseResponse
{
	/**
	 * Starts as an empty BaseResult, so getResult has a value even when the member is absent.
	 */
	@SerializedName("RegisterResult") BaseResult result = new BaseResult();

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
