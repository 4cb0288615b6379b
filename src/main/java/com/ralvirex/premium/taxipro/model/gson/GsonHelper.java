package com.ralvirex.premium.taxipro.model.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralvirex.premium.taxipro.model.gson.utils.DateSerializer;

import java.util.Calendar;

/**
 * Holds the one Gson that reads and writes every server request, reply and stored object.
 * Calendar values (and subclasses such as GregorianCalendar) go through DateSerializer.
 */
public class GsonHelper
{
	private static Gson sGson;

	public static synchronized Gson get()
	{
		if (sGson == null)
		{
			sGson = new GsonBuilder()
					.registerTypeHierarchyAdapter(Calendar.class, new DateSerializer())
					.create();
		}
		return sGson;
	}
}
