package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.SendEmailReceiptResponse;

/**
 * Sends "SendEmailReceipt": the receipt of the booking given by id is emailed to the user.
 */
public class SendEmailReceiptRequest extends BaseRequest
{
	protected Integer bookingId;

	@Override
	public String getRequestMethod()
	{
		return "SendEmailReceipt";
	}

	@Override
	public BaseResponse createResponse()
	{
		return new SendEmailReceiptResponse();
	}

	public void setBookingId(Integer bookingId)
	{
		this.bookingId = bookingId;
	}
}
