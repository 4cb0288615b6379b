/*
 * Holds the device-record test reply, read from the key TestJudoShieldResult into a
 * TestJudoPayResult.
 */
package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.respsonses.results.BaseResult;
import com.ralvirex.premium.taxipro.model.respsonses.results.TestJudoPayResult;
import com.google.gson.annotations.SerializedName;

public class TestJudoShieldResponse extends BaseResponse
{
	/**
	 * Named baseResult, but typed TestJudoPayResult.
	 */
	@SerializedName("TestJudoShieldResult")
	private TestJudoPayResult baseResult;

	@Override
	public TestJudoPayResult getResult()
	{
		return baseResult;
	}

	/**
	 * Throws ClassCastException unless given a TestJudoPayResult or null.
	 */
	@Override
	public void setResult(BaseResult result)
	{
		this.baseResult = (TestJudoPayResult) result;
	}
}
