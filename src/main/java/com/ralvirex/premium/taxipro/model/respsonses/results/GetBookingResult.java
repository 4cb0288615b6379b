/*
 * Deserialized reply holding a single booking and the shared Info status.
 */
package com.ralvirex.premium.taxipro.model.respsonses.results;

import com.ralvirex.premium.taxipro.model.entities.BookingDescription;
import com.google.gson.annotations.SerializedName;

/**
 * One booking of the user.
 */
public class GetBookingResult extends BaseResult
{
	/**
	 * Null if the reply carries no Booking key.
	 */
	@SerializedName("Booking")
	private BookingDescription booking;

	public BookingDescription getBooking()
	{
		return booking;
	}
}
