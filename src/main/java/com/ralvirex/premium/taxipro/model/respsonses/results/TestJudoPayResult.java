package com.ralvirex.premium.taxipro.model.respsonses.results;

import com.google.gson.annotations.SerializedName;

/**
 * The address the server saw the device data come from.
 */
public class TestJudoPayResult extends BaseResult
{
	@SerializedName("IpAddress")
	private String ipAddress;

	public String getIpAddress()
	{
		return ipAddress;
	}
}
