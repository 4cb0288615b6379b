/*
 * Deserialized reply carrying booking events plus the shared Info status.
 */
package com.ralvirex.premium.taxipro.model.respsonses.results;

import com.ralvirex.premium.taxipro.model.entities.BookingEvent;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The new booking events, oldest first.
 */
public class GetBookingEventsResult extends BaseResult
{
	/**
	 * Unlike the list results that start empty, this is null when the reply omits Events.
	 */
	@SerializedName("Events")
	private List<BookingEvent> events;

	public List<BookingEvent> getEvents()
	{
		return events;
	}
}
