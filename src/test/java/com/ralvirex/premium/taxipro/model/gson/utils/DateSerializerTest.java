/*
 * Checks, under Robolectric, how the Gson from GsonHelper reads and writes Calendar values as
 * quoted text. It covers offsets of both signs, text with no offset, the exact text written for a
 * New York calendar and its round trip, and null for unreadable text.
 */
package com.ralvirex.premium.taxipro.model.gson.utils;

import com.google.gson.Gson;
import com.ralvirex.premium.taxipro.model.gson.GsonHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DateSerializerTest
{
	private static long utc(int year, int month, int day, int hour, int minute)
	{
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// clear drops the current seconds and milliseconds, which set with five fields would keep.
		cal.clear();
		cal.set(year, month, day, hour, minute);
		return cal.getTimeInMillis();
	}

	private static Calendar read(String text)
	{
		return GsonHelper.get().fromJson("\"" + text + "\"", Calendar.class);
	}

	@Test
	public void readsOffsetsOfBothSignsAndPlainTimesAsUtc()
	{
		// 09:00 at +0100 is 08:00 UTC, 09:00 at -0500 is 14:00 UTC, and text with no offset is
		// expected as 09:00 UTC.
		assertEquals(utc(2014, Calendar.JUNE, 4, 8, 0), read("2014-06-04 09:00:00.000+0100").getTimeInMillis());
		assertEquals(utc(2014, Calendar.JUNE, 4, 14, 0), read("2014-06-04 09:00:00.000-0500").getTimeInMillis());
		assertEquals(utc(2014, Calendar.JUNE, 4, 9, 0), read("2014-06-04 09:00:00").getTimeInMillis());
	}

	@Test
	public void writtenDateInANegativeZoneReadsBackToTheSameInstant()
	{
		Gson gson = GsonHelper.get();
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("America/New_York"));
		cal.setTimeInMillis(utc(2014, Calendar.JANUARY, 10, 23, 30));
		assertEquals("\"2014-01-10 18:30:00.000-0500\"", gson.toJson(cal));
		assertEquals(cal.getTimeInMillis(), gson.fromJson(gson.toJson(cal), Calendar.class).getTimeInMillis());
	}

	@Test
	public void unreadableTextGivesNull()
	{
		assertNull(read("next Tuesday"));
	}
}
