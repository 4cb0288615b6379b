/*
 * Builds Config with no arguments and checks the typed fields it fills: integers, enums, booleans,
 * strings, a string list, maps keyed by name, a list of pairs and lists of entries. The second
 * test looks up descriptions by passenger count and by vehicle type code, including a count above
 * every range.
 */
package com.ralvirex.premium.taxipro.model;

import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Config's reading of the plist-style assets/Config.xml: plain values, booleans, arrays and
 * dictionaries, and the passenger and vehicle lookups built on them.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest
{
	@Test
	public void readsValuesArraysAndDictionaries()
	{
		Config config = new Config();

		assertEquals(1001, config.AGENT_ID);
		assertEquals(30, config.TAXI_ESTIMATE_MAX_TIME);
		assertEquals(Config.DistanceUnit.MILES, config.DISTANCE_UNITS);
		assertEquals(Config.CreditCardSecurityCheck.PASSWORD, config.CREDIT_CARD_SECURITY_CHECK);
		assertTrue(config.DEBUG);
		assertFalse(config.DESTINATION_REQUIRED);
		assertEquals("Wheelchair access", config.WHEELCHAIR_FACILITY);

		assertEquals(Arrays.asList("Visa", "MasterCard", "Amex"), config.CREDIT_CARDS);
		// SUPPORTED_CREDIT_CARDS maps each card code to an Integer, and one code is checked for 0
		// and another for 1.
		assertEquals(Integer.valueOf(0), config.SUPPORTED_CREDIT_CARDS.get("DC"));
		assertEquals(Integer.valueOf(1), config.SUPPORTED_CREDIT_CARDS.get("VISA"));
		// AIRPORTS holds pairs; the second item of the first pair is the airport code.
		Pair<String, String> airport = config.AIRPORTS.get(0);
		assertEquals("LBA", airport.second);

		// AGENT_LOCATION maps key names to doubles, so they are compared with a tolerance.
		assertEquals(53.7997, config.AGENT_LOCATION.get("Latitude"), 1e-9);
		assertEquals(-1.5492, config.AGENT_LOCATION.get("Longitude"), 1e-9);
		assertEquals("GB", config.CREDIT_CARD_COUNTRIES.get("United Kingdom"));
		assertEquals(3, config.NUMBER_OF_PASSENGERS.size());
		assertEquals(3, config.VEHICLE_TYPES.size());
		// List order follows the file, so index 2 is the third vehicle type.
		assertEquals(8, config.VEHICLE_TYPES.get(2).getMaxPassengers());
	}

	@Test
	public void passengerAndVehicleLookupsPickTheFittingEntry()
	{
		Config config = new Config();

		// 1 falls in the first entry's range and 5 in the second's, so each count gets that
		// entry's description.
		assertEquals("Up to 4", config.getPassengerNumberDescription(1));
		assertEquals("5 to 6", config.getPassengerNumberDescription(5));
		// More passengers than any entry holds falls back to the first entry.
		assertEquals("Up to 4", config.getPassengerNumberDescription(9));

		// Vehicle lookups take a type code and return a description string; both a lower-case and
		// an upper-case code are checked.
		assertEquals("People carrier", config.getVehicleTypeDescription("mpv"));
		assertEquals("Saloon", config.getVehicleTypeDescription("LIMO"));
	}
}
