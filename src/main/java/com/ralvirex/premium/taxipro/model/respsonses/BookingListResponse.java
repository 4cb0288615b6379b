package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.respsonses.results.BaseResult;
import com.ralvirex.premium.taxipro.model.respsonses.results.BookingListResult;
import com.google.gson.annotations.SerializedName;

/**
 * Reads the "GetBookingListResult" member into a BookingListResult.
 * Starts with an empty BookingListResult, so getResult has a value even when the member is absent.
 */
public class BookingListResponse extends BaseResponse
{
	@SerializedName("GetBookingListResult")
	private BookingListResult result = new BookingListResult();

	@Override
	public BookingListResult getResult()
	{
		return result;
	}

	@Override
	public void setResult(BaseResult result)
	{
		// Throws ClassCastException unless the result is a BookingListResult.
		this.result = (BookingListResult) result;
	}
}
