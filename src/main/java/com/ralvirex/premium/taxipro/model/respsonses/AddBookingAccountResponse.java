/*
 * Maps the add-account reply to a typed result; the field has no initial value, so when the member
 * is absent getResult returns null and isSuccess is false.
 */
package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.respsonses.results.AddBookingAccountResult;
import com.ralvirex.premium.taxipro.model.respsonses.results.BaseResult;
import com.google.gson.annotations.SerializedName;

/**
 * Reads the "AddBookingAccountResult" member into an AddBookingAccountResult.
 */
public class AddBookingAccountResponse extends BaseResponse
{
	@SerializedName("AddBookingAccountResult")
	private AddBookingAccountResult result;

	@Override
	public AddBookingAccountResult getResult()
	{
		return result;
	}

	@Override
	public void setResult(BaseResult result)
	{
		// Any other BaseResult subtype throws ClassCastException here, while null passes the cast.
		this.result = (AddBookingAccountResult) result;
	}
}
