/*
 * Holds the profile fields for a save call; each setter only stores its value, any field never set
 * stays null, and createResponse pairs the request with a SaveProfileResponse.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.SaveProfileResponse;

/**
 * Sends "SaveProfile" with the user's details; the passwords only when the user changes it.
 */
public class SaveProfileRequest extends BaseRequest
{
	protected String userName;

	protected String fullName;

	protected String telephone;

	/**
	 * Null unless setPassword is called; it and clearPassword are set independently, so a caller
	 * changing the password has to set each one it needs itself.
	 */
	protected String password;

	protected String clearPassword;

	@Override
	public String getRequestMethod()
	{
		return "SaveProfile";
	}

	@Override
	public BaseResponse createResponse()
	{
		return new SaveProfileResponse();
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public void setFullName(String fullName)
	{
		this.fullName = fullName;
	}

	public void setTelephone(String telephone)
	{
		this.telephone = telephone;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public void setClearPassword(String clearPassword)
	{
		this.clearPassword = clearPassword;
	}
}
