/*
 * Converts Calendar values to and from JSON strings for Gson. serialize writes the date, time,
 * milliseconds and numeric offset in the calendar's own zone. deserialize reads that same form, or
 * a seconds-only form that it takes as UTC, and returns null when the text does not parse.
 */
package com.ralvirex.premium.taxipro.model.gson.utils;

import android.util.Log;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateSerializer implements JsonSerializer<Calendar>,
        JsonDeserializer<Calendar>
{
	@Override
	public JsonElement serialize(Calendar cal, Type type, JsonSerializationContext context)
	{
		// The Z letter writes an offset such as +0100, which is the suffix the offset check in
		// deserialize looks for, so serialized values can be read back.
		SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", Locale.UK);
		// Formatting in the calendar's own zone keeps its local clock time: 09:00 in a +0100 zone
		// gives "...09:00:00.000+0100".
		dateFmt.setTimeZone(cal.getTimeZone());

		return new JsonPrimitive(dateFmt.format(cal.getTime()));
	}

	@Override
	public Calendar deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException
	{
		String date = element.getAsString();
		Calendar cal = Calendar.getInstance();

		SimpleDateFormat fmt;

		// A trailing "+hhmm" or "-hhmm" marks an offset, e.g. "+0100" or "-0500".
		boolean dateWithTimeZone = date.matches(".*[+-]\\d{4}");

		if (dateWithTimeZone)
		{
			// e.g. 2014-06-04 09:00:00.000+0100
			fmt = new SimpleDateFormat("yyy-MM-dd HH:mm:ss.SSSZ", Locale.UK);
		}
		else
		{
			// e.g. 2014-06-04 09:00:00, taken as UTC
			fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);

			fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
		}

		try
		{
			Date parsedDate = fmt.parse(date);
			// The result uses the device's default zone, so the instant is kept but the parsed
			// offset is not.
			cal = Calendar.getInstance();
			cal.setTime(parsedDate);
		}
		catch (ParseException e)
		{
			// A parse failure is logged and gives a null Calendar instead of an exception, so
			// callers must expect null fields.
			Log.e("CalendarDeserializer", "Failed to parse date due to: " + e);
			cal = null;
		}

		return cal;
	}
}
