/*
 * Maps the booking-accounts reply to a GetBookingAccountsResult; the field starts null, so a reply
 * without that member makes getResult null and isSuccess false.
 */
package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.respsonses.results.BaseResult;
import com.ralvirex.premium.taxipro.model.respsonses.results.GetBookingAccountsResult;
import com.google.gson.annotations.SerializedName;

/**
 * Reads the "GetBookingAccountsResult" member of the GetBookingAccounts reply.
 */
public class GetBookingAccountsResponse extends BaseResponse
{
	@SerializedName("GetBookingAccountsResult")
	private GetBookingAccountsResult result;

	@Override
	public GetBookingAccountsResult getResult()
	{
		return result;
	}

	@Override
	public void setResult(BaseResult result)
	{
		// The cast rejects any other BaseResult type with ClassCastException; null is accepted.
		this.result = (GetBookingAccountsResult) result;
	}
}
