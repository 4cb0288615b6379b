package com.ralvirex.premium.taxipro.model;

import java.util.regex.Pattern;

/**
 * Checks of what the user types into the profile.
 */
public class Validation
{
	private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+'-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

	/** A UK number after the +44 code: ten digits, or eleven with the leading 0, spaces allowed. */
	private static final Pattern UK_PHONE = Pattern.compile("^0?[1-9][0-9]{9}$");

	public static boolean isValidEmailAddress(String email)
	{
		return email != null && EMAIL.matcher(email.trim()).matches();
	}

	public static boolean isValidPhoneNumber(String phone)
	{
		return phone != null && UK_PHONE.matcher(phone.replace(" ", "")).matches();
	}
}
