package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;

/**
 * Base of every server call: the Communicator sends it under getRequestMethod() and reads the
 * reply into createResponse()'s class. The agent, bundle and token go with every request.
 */
public abstract class BaseRequest
{
	protected int agentId;
	protected String bundleId;
	protected String token;

	public abstract String getRequestMethod();

	public abstract BaseResponse createResponse();

	public void setAgentId(int agentId)
	{
		this.agentId = agentId;
	}

	public void setBundleId(String bundleId)
	{
		this.bundleId = bundleId;
	}

	public void setToken(String token)
	{
		this.token = token;
	}
}
