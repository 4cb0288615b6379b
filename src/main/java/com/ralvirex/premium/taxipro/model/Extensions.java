package com.ralvirex.premium.taxipro.model;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Currency;
import java.util.Locale;

/**
 * Small helpers shared by the screens: password hashing, currency symbols, ETA and distance text.
 */
public class Extensions
{
	/**
	 * The password as the server keeps it: the MD5 of its UTF-8 bytes, 32 lower-case hex digits.
	 */
	public static String getMD5String(String text)
	{
		try
		{
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] digest = md5.digest(text.getBytes("UTF-8"));
			return String.format(Locale.UK, "%032x", new BigInteger(1, digest));
		}
		catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The symbol of an ISO 4217 currency code ("GBP" gives "£"); an unknown code is shown as
	 * given, and no code as an empty string.
	 */
	public static String getCurrencySymbol(String currencyCode)
	{
		if (currencyCode == null || currencyCode.isEmpty())
		{
			return "";
		}
		try
		{
			return Currency.getInstance(currencyCode.toUpperCase(Locale.UK)).getSymbol(Locale.UK);
		}
		catch (IllegalArgumentException e)
		{
			return currencyCode;
		}
	}

	/**
	 * Corrects an ETA in minutes for the traffic expected at the given time: on weekdays between
	 * 07:00-09:59 and 16:00-18:59 two minutes are added. A negative ETA stays as it is.
	 */
	public static int getEtaCorrection(int etaMinutes, Calendar time)
	{
		if (etaMinutes < 0)
		{
			return etaMinutes;
		}
		int day = time.get(Calendar.DAY_OF_WEEK);
		int hour = time.get(Calendar.HOUR_OF_DAY);
		boolean weekday = day != Calendar.SATURDAY && day != Calendar.SUNDAY;
		boolean rushHour = (hour >= 7 && hour < 10) || (hour >= 16 && hour < 19);
		return weekday && rushHour ? etaMinutes + 2 : etaMinutes;
	}

	/**
	 * A distance given in kilometres as text in the units that Config chooses, e.g. "1.6 mi" or
	 * "2.5 km".
	 */
	public static String toDistance(double kilometres)
	{
		if (ModelLibrary.getConfig().DISTANCE_UNITS == Config.DistanceUnit.MILES)
		{
			return String.format(Locale.UK, "%.1f mi", kilometres / 1.609344d);
		}
		return String.format(Locale.UK, "%.1f km", kilometres);
	}
}
