package com.ralvirex.premium.taxipro.model.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The status of a server call, with the messages that explain a failure.
 */
public class Info
{
	public enum RESULT_STATUS
	{
		@SerializedName("Success") SUCCESS,
		@SerializedName("Failure") FAILURE
	}

	@SerializedName("Status")
	private RESULT_STATUS status;

	@SerializedName("Messages")
	private List<ResponseMessage> messages;

	public RESULT_STATUS getStatus()
	{
		return status;
	}

	public void setStatus(RESULT_STATUS status)
	{
		this.status = status;
	}

	public List<ResponseMessage> getMessages()
	{
		return messages;
	}
}
