package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.BookingListResponse;

/**
 * Sends "GetBookingList" for one page (counted from 1) of the user's bookings: retrieveOptions 1
 * asks for current bookings, 2 for previous ones.
 */
public class BookingListRequest extends BaseRequest
{
	protected int page;

	protected int pageSize;

	protected int retrieveOptions;

	@Override
	public String getRequestMethod()
	{
		return "GetBookingList";
	}

	@Override
	public BaseResponse createResponse()
	{
		return new BookingListResponse();
	}

	public void setPage(int page)
	{
		this.page = page;
	}

	public void setPageSize(int pageSize)
	{
		this.pageSize = pageSize;
	}

	public void setRetrieveOptions(int retrieveOptions)
	{
		this.retrieveOptions = retrieveOptions;
	}
}
