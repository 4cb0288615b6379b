/*
 * Gathers the credentials and version strings that the caller sets; the reply is read into a
 * LoginResponse.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.LoginResponse;

/**
 * Sends "Login" with the user name, the MD5 of the password and the app and device versions.
 */
public class LoginRequest extends BaseRequest
{
	protected String username;

	/**
	 * Takes the string as given. No hashing happens here, so the caller must pass the MD5 digest,
	 * not the typed password.
	 */
	protected String password;

	protected String version;

	/**
	 * osVersion and deviceVersion are free strings, sent unchanged under these field names.
	 */
	protected String osVersion;

	protected String deviceVersion;

	@Override
	public String getRequestMethod()
	{
		return "Login";
	}

	@Override
	public BaseResponse createResponse()
	{
		return new LoginResponse();
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	public void setOsVersion(String osVersion)
	{
		this.osVersion = osVersion;
	}

	public void setDeviceVersion(String deviceVersion)
	{
		this.deviceVersion = deviceVersion;
	}
}
