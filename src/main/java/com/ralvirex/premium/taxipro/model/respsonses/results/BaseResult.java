package com.ralvirex.premium.taxipro.model.respsonses.results;

import com.ralvirex.premium.taxipro.model.entities.Info;
import com.google.gson.annotations.SerializedName;

/**
 * The part every result shares: the status and messages of the call.
 */
public class BaseResult
{
	@SerializedName("Info")
	private Info info = new Info();

	public Info getInfo()
	{
		return info;
	}
}
