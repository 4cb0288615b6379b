/*
 * Deserialized reply holding one page of bookings alongside the shared Info status.
 */
package com.ralvirex.premium.taxipro.model.respsonses.results;

import com.ralvirex.premium.taxipro.model.entities.BookingDescription;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the user's bookings.
 */
public class BookingListResult extends BaseResult
{
	/**
	 * Starts as an empty list, so a reply without Bookings yields an empty list, not null.
	 */
	@SerializedName("Bookings")
	private List<BookingDescription> bookings = new ArrayList<BookingDescription>();

	public List<BookingDescription> getBookings()
	{
		return bookings;
	}
}
