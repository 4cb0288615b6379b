package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.respsonses.results.BaseResult;
import com.ralvirex.premium.taxipro.model.respsonses.results.LoginResult;
import com.google.gson.annotations.SerializedName;

/**
 * Reads the "LoginResult" member into a LoginResult.
 * Starts with an empty LoginResult, so getResult has a value even when the member is absent.
 */
public class LoginResponse extends BaseResponse
{
	@SerializedName("LoginResult")
	private LoginResult result = new LoginResult();

	@Override
	public LoginResult getResult()
	{
		return result;
	}

	@Override
	public void setResult(BaseResult result)
	{
		// Throws ClassCastException unless the result is a LoginResult.
		this.result = (LoginResult) result;
	}
}
