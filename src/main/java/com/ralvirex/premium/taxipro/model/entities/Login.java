package com.ralvirex.premium.taxipro.model.entities;

import com.google.gson.annotations.SerializedName;

/**
 * A logged-in user: the profile and the token that goes with every later request.
 */
public class Login
{
	@SerializedName("Profile")
	private Profile profile;

	@SerializedName("Token")
	private String token;

	public Profile getProfile()
	{
		return profile;
	}

	public void setProfile(Profile profile)
	{
		this.profile = profile;
	}

	public String getToken()
	{
		return token;
	}

	public void setToken(String token)
	{
		this.token = token;
	}
}
