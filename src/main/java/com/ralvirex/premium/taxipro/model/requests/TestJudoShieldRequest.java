/*
 * Sends a device record under the "TestJudoShield" method and expects a TestJudoShieldResponse.
 * The record is set and read through plain accessors.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.entities.JudoShield;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.TestJudoShieldResponse;

public class TestJudoShieldRequest extends BaseRequest
{
	/**
	 * Null until setDeviceDNA is called.
	 */
	protected JudoShield deviceDNA;

	public JudoShield getDeviceDNA()
	{
		return deviceDNA;
	}

	public void setDeviceDNA(JudoShield deviceDNA)
	{
		this.deviceDNA = deviceDNA;
	}

	@Override
	public String getRequestMethod()
	{
		return "TestJudoShield";
	}

	@Override
	public BaseResponse createResponse()
	{
		return new TestJudoShieldResponse();
	}
}
