package com.ralvirex.premium.taxipro.model.entities;

import com.google.gson.annotations.SerializedName;

/**
 * One message of a server reply: a code, a short summary and the details shown to the user.
 */
public class ResponseMessage
{
	@SerializedName("Code")
	private String code;

	@SerializedName("Summary")
	private String summary;

	@SerializedName("Details")
	private String details;

	public String getCode()
	{
		return code;
	}

	public String getSummary()
	{
		return summary;
	}

	public String getDetails()
	{
		return details;
	}
}
