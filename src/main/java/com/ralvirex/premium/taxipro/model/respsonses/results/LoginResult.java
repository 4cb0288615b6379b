package com.ralvirex.premium.taxipro.model.respsonses.results;

import com.ralvirex.premium.taxipro.model.entities.Login;
import com.google.gson.annotations.SerializedName;

/**
 * The session a login opened: the user's profile and the token of later requests.
 */
public class LoginResult extends BaseResult
{
	@SerializedName("Login")
	private Login login;

	public Login getLogin()
	{
		return login;
	}
}
