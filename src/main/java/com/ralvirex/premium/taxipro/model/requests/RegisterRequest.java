package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.RegisterResponse;

/**
 * Sends "Register" with a new user's names, e-mail as the user name, telephone (dialling code
 * and number) and the MD5 of the password.
 */
public class RegisterRequest extends BaseRequest
{
	protected String firstName;

	protected String lastName;

	protected String userName;

	protected String telephone;

	protected String password;

	@Override
	public String getRequestMethod()
	{
		return "Register";
	}

	@Override
	public BaseResponse createResponse()
	{
		return new RegisterResponse();
	}

	public void setFirstName(String firstName)
	{
		this.firstName = firstName;
	}

	public void setLastName(String lastName)
	{
		this.lastName = lastName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public void setTelephone(String telephone)
	{
		this.telephone = telephone;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}
}
