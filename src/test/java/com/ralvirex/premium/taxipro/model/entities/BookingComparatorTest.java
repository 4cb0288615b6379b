/*
 * Checks the order BookingComparator gives a mixed list of bookings and other objects. booking
 * builds a booking with an id, a status and a day in March at 09:00. sorted sorts with the
 * comparator and maps each booking to its id, so the expected order reads as plain ids, while the
 * string item stays as it is.
 */
package com.ralvirex.premium.taxipro.model.entities;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class BookingComparatorTest
{
	private static BookingDescription booking(int id, BookingDescription.BookingStatus status, int day)
	{
		BookingDescription b = new BookingDescription();
		b.setBookingId(id);
		b.setStatus(status);
		Calendar date = Calendar.getInstance();
		date.set(2026, Calendar.MARCH, day, 9, 0, 0);
		// set with six fields keeps the current milliseconds, so they are cleared here; without
		// this, two bookings on the same day could hold different instants.
		date.set(Calendar.MILLISECOND, 0);
		b.setUtcBookingDate(date);
		return b;
	}

	private static List<Object> sorted(BookingComparator comparator, Object... items)
	{
		List<Object> list = new ArrayList<>(Arrays.asList(items));
		Collections.sort(list, comparator);
		List<Object> ids = new ArrayList<>();
		for (Object o : list) ids.add(o instanceof BookingDescription ? ((BookingDescription) o).getBookingId() : o);
		return ids;
	}

	@Test
	public void statusOrderPutsLiveBookingsFirstThenNewestThenHighestId()
	{
		assertEquals(Arrays.asList("footer", 6, 2, 1, 5, 3, 4), sorted(new BookingComparator(),
				booking(1, BookingDescription.BookingStatus.CONFIRMED, 3),
				booking(2, BookingDescription.BookingStatus.BOOKEDACTIVE, 3),
				booking(3, BookingDescription.BookingStatus.COMPLETED, 9),
				booking(4, BookingDescription.BookingStatus.CANCELLED, 9),
				booking(5, BookingDescription.BookingStatus.BOOKEDNOTACTIVE, 1),
				"footer",
				booking(6, BookingDescription.BookingStatus.DISPATCHED, 1)));
	}

	@Test
	public void nonBookingItemsCompareEqualToEachOtherInBothOrders()
	{
		for (BookingComparator comparator : new BookingComparator[] {new BookingComparator(), new BookingComparator(BookingComparator.BOOKINGS_ASCENDING_DATE_ORDER)})
		{
			assertEquals(0, comparator.compare("footer", "header"));
			// The test expects exactly -1, not just any negative value: a non-booking item sorts
			// ahead of a booking in both orders.
			assertEquals(-1, comparator.compare("footer", booking(1, BookingDescription.BookingStatus.CONFIRMED, 3)));
		}
	}
}
