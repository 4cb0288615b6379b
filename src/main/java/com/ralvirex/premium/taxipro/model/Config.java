/*
 * Loads the app's settings from the Config.xml asset into public fields, all during construction.
 * The constructor walks the XML with a pull parser and remembers the text of the last key element.
 * It turns each value after that key into one string: a boolean, scalar text, a comma-joined
 * array, or a dict flattened to "key~value,key~value". It passes each pair to process, which
 * matches the key case-insensitively and stores the value, parsing booleans, integers and "~" or
 * "|" delimited lists where needed. Keys absent from the file leave fields at their declared
 * defaults. The lookup methods then use the parsed lists to turn passenger counts and server
 * vehicle types into display descriptions, and to list credit card countries.
 */
package com.ralvirex.premium.taxipro.model;

import android.graphics.Color;
import android.util.Log;
import android.util.Pair;

import com.ralvirex.premium.taxipro.model.entities.Coord;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Config 
{
	//INITIALISE AND DEFINE VARIABLES
	public String PRIVACY_POLICY_URL;
	/**
	 * Filled from the CreditCardTermsURL key; stays null if the key is absent.
	 */
	public String CREDIT_CARD_TERMS_URL;
	/**
	 * Filled from the SagePreAuthMessageURL key, not from a key with a matching name.
	 */
	public String THREE_D_SECURE_INFO_URL;
	
	/**
	 * Fields without an initializer stay null, zero or false when Config.xml lacks their key, so
	 * callers must allow for that; initialized fields keep their defaults instead.
	 */
	public String BUNDLE_ID;	
	/**
	 * Parsed with Integer.parseInt, so a non-numeric agentid throws NumberFormatException out of
	 * the constructor.
	 */
	public int AGENT_ID;
	public String URL;
	/**
	 * Kept as the raw string from the introbgcolour key; nothing here parses it into a colour.
	 */
	public String INTRO_BG_COLOUR;
	public Color IntroColour;
	
	public int FLEET_ID;
	public String EMAIL;
	public String WEBSITE;
	public String FACEBOOK;
	public String TWITTER;
	public String PHONE;
	/**
	 * Replaced by Boolean.parseBoolean of the enablecashpayments value, so any text other than
	 * "true" in any case turns cash payments off.
	 */
	public boolean CASH_PAYMENT_ENABLED = true;
	public boolean CREDIT_CARD_PAYMENT_ENABLED;
	/**
	 * Set only when the overrideagentlocaleformetric key is present, so it stays null without it;
	 * "miles" in any case gives MILES and any other value gives KM.
	 */
	public DistanceUnit DISTANCE_UNITS; // Miles or KM
	public String GCM_PROJECT_NUMBER = "YOUR_GCM_PROJECT_NUMBER";// GCM project number
	
	public List<Coord> COVERAGE;
	
	/**
	 * The reference is final, but process clears and refills the contents for each CreditCards
	 * key, so the last such key in the file wins. For example, "VISA,AMEX" gives two entries.
	 */
	public final ArrayList<String> CREDIT_CARDS = new ArrayList<String>();
	/**
	 * Maps a country name to its card text, taken from a dict flattened as "country~cards".
	 * Entries without a "~" and a non-empty second part are dropped.
	 */
	public final Hashtable<String, String> CREDIT_CARD_COUNTRIES = new Hashtable<String, String>();
	public boolean CREDIT_CARD_ASK_ADDRESS = false;
	/**
	 * Defaults to PASSWORD; a CreditCardSecurityCheck value other than "password" or "cv2" selects
	 * NONE, not the default.
	 */
	public CreditCardSecurityCheck CREDIT_CARD_SECURITY_CHECK = CreditCardSecurityCheck.PASSWORD;	
	
	/**
	 * Passenger options parsed from PassengerCount, in file order; getPassengerNumberDescription
	 * searches this list.
	 */
	public final ArrayList<ValueDescriptionPair> NUMBER_OF_PASSENGERS = new ArrayList<ValueDescriptionPair>();
	/**
	 * Vehicle types parsed from VehicleType, in file order; getVehicleTypeDescription searches
	 * this list.
	 */
	public final ArrayList<VehicleType> VEHICLE_TYPES = new ArrayList<VehicleType>();
	public String WHEELCHAIR_FACILITY = "";
	public boolean SHOW_PREVIOUS_BOOKINGS = true;
	public boolean DESTINATION_REQUIRED = false;
	public String SEARCH_PART_1 = "";
	public String SEARCH_PART_2 = "";
	public boolean SHOW_MAP = true;
	/**
	 * Card type to integer flag, from "Type|n" entries. It is never cleared, so a repeated
	 * SupportedCreditCards key overwrites matching card types and keeps the others.
	 */
	public Dictionary<String, Integer> SUPPORTED_CREDIT_CARDS = new Hashtable<String, Integer>();
	public boolean SHOW_MAP_CONTROLS = true;
	public boolean PURSE_ACCOUNTS_ENABLED = false;
	public boolean NON_PURSE_ACCOUNTS_ENABLED = false;
	public String CREDITCARD_ADDRESS_TYPE = "CREDITCARD_ADDRESS_WITH_POSTCODE";
	public String CUSTOM_UNSUPPORTED_CREDIT_CARD_TYPE_MESSAGE = "";
	public boolean CREDIT_CARD_DESCRIPTION_VISIBLE = true;
	public boolean SHOW_TAXI_ETA = true;
	public String BOOKING_DISPLAY_TYPE = "";
	public String FARE_QUOTE_TEXT = "";
	public String SEARCH_MESSAGE_TEXT = "";
	public boolean FACEBOOK_POST_ENABLED = true;
	public boolean TWITTER_POST_ENABLED = true;
	public String DESTINATION_MODE = "";
	public boolean PROMOTIONS_ENABLED = true;
	public String TAXI_ICON_IMAGE = "";
	/**
	 * Parsed with Integer.parseInt from TaxiEstimateMaxTime; the default of 15 holds only if the
	 * key is absent.
	 */
	public int TAXI_ESTIMATE_MAX_TIME = 15;
	public String CONFIRM_MESSAGE_1 = "";
	public String CONFIRM_MESSAGE_2 = "";
	public String SHARE_MESSAGE = "";
	public String SHARE_URL = "";
	public String SHOW_MAP_TEXT = "";
	public String SERVERURL_STAGING = "";
	public boolean USE_PIN_VERIFICATION_ON_REGISTRATION = true;
	public boolean ALLOW_ADVANCED_BOOKINGS = true;
	public String BOOKING_REQUIREMENTS_EXTRA_MSG = "";
	public boolean SHOW_COST_FOR_ACCOUNT_JOBS = false;
	public boolean SHOW_COST_FOR_CC_JOBS = true;
	public boolean SHOW_COST_FOR_CASH_JOBS = true;
	/**
	 * Seeded with Latitude and Longitude set to 0.0 by the constructor, so both lookups return a
	 * value even without an AgentLocation key. The keys are case-sensitive Hashtable keys taken
	 * verbatim from the file.
	 */
	public Dictionary<String, Double> AGENT_LOCATION = new Hashtable<String, Double>();
	public String TAXI_MARKER_ICON_TYPE = "CAR";
	public boolean SHOW_WAITING_FOR_DRIVER = false;
	public boolean JUDO_PAY_ENABLED = false;
	public boolean AIRPORT_MODE = false;
	/**
	 * Each pair is (name, code), split at the first "|" of an AirportPickups entry. The list is
	 * appended to and never cleared, so a repeated key adds duplicates.
	 */
	public List<Pair<String, String>> AIRPORTS = new ArrayList<Pair<String, String>>();
	
	public boolean AIRPORT_MY_BOOKINGS = false;
	public boolean AGENT_REQUIRES_DESTINATION = false;
	
	public String JUDO_TOKEN = "";
	public String JUDO_SECRET = "";
	public boolean JUDO_SANDBOX = true;
	public String JUDO_ID = "";
	
	public boolean USEDIRECTIONALTAXIMARKERS = false;	
	
	public enum CreditCardSecurityCheck
	{
		NONE,
		PASSWORD,
		CV2
	}
	
	public enum DistanceUnit
	{
		KM,
		MILES
	}

	/**
	 * A non-static inner class, so instances need an enclosing Config, as process supplies. Each
	 * instance holds one passenger option: a display description and the passenger number it
	 * covers.
	 */
	public class ValueDescriptionPair
	{
		private String description;
		public String getDescription() {
			return description;
		}
		public void setDescription(String description) {
			this.description = description;
		}
		public int getNumber() {
			return number;
		}
		public void setNumber(int number) {
			this.number = number;
		}
		private int number;
	}
	
	/**
	 * Also a non-static inner class; each instance maps a server-side vehicle type code to a
	 * display description and a passenger limit.
	 */
	public class VehicleType
	{
		private String serverType;
		public String getServerType() {
			return serverType;
		}
		public void setServerType(String serverType) {
			this.serverType = serverType;
		}
		public String getDescription() {
			return description;
		}
		public void setDescription(String description) {
			this.description = description;
		}
		public int getMaxPassengers() {
			return maxPassengers;
		}
		public void setMaxPassengers(int maxPassengers) {
			this.maxPassengers = maxPassengers;
		}
		private String description;
		private int maxPassengers;
	}
	
	public boolean DEBUG = false;
	
	/**
	 * Closes the input stream.
	 * 
	 * @param inputStream the input stream to close.
	 */
	private void close(InputStream inputStream)
	{
		// The null check covers the case where opening the asset threw before inputStream was
		// assigned. A failure while closing is swallowed, so closing never replaces the exception
		// that brought control here.
		if(inputStream != null)
		{
			try {
				inputStream.close();
			} catch (IOException e) {
			}
		}
	}
	
	
	/**
	 * Reads the settings from the Config.xml asset.
	 */
	public Config()
	{
		// Seeded before parsing so the defaults exist even if the asset is missing or parsing
		// fails early; an AgentLocation entry overwrites them.
		AGENT_LOCATION.put("Latitude", 0.0);
		AGENT_LOCATION.put("Longitude", 0.0);
		
		InputStream inputStream = null;
		
		try
		{
			// Starts empty, so any value met before the first key element matches no setting in
			// process. It keeps its last value until the next key element, so every value element
			// after a key is processed under that key.
			String lastKey = "";
			//READ CONFIG.XML FILE
			inputStream = ModelLibrary.getInstance().getApplicationContext().getAssets().open("Config.xml");
			
			//CREATE XML PULL PARSER, PASS IN THE STREAM
        	XmlPullParserFactory factory=XmlPullParserFactory.newInstance();	        	
			XmlPullParser parser=factory.newPullParser();
			// From here on the parser reads the stream as UTF-8 instead of guessing the encoding.
			parser.setInput(inputStream, "UTF-8");
			
			int eventType=parser.getEventType();

			String value;	
			
			//LOOP THROUGH THE PARSER ITEMS, LOOKING FOR SETTINGS
			while (eventType!= XmlPullParser.END_DOCUMENT)
			{
				// Only START_TAG events are handled. Text and end tags are skipped by the
				// parser.next() at the bottom of the loop, because each branch below reads the
				// text it needs itself.
				switch(eventType)
				{
					case XmlPullParser.START_TAG:
					{	
						String tagName=parser.getName();
						
						//CHECK FOR A KEY
						if (tagName.equalsIgnoreCase("key"))
						{
							// Steps from the key start tag onto its text event, so getText returns
							// the key name.
							parser.next();
							
							lastKey =  parser.getText();
									
							parser.getName();
																			
						}
						//CHECK FOR TRUES
						else if (tagName.equalsIgnoreCase("true"))
						{
							// Boolean elements carry their value in the tag name, not in text, so
							// the literal string is built here.
							value = "true";
							process(lastKey, value);
						}
						//CHECK FOR FALSES
						else if (tagName.equalsIgnoreCase("false"))
						{
							value = "false";
							process(lastKey, value);
						}
						//CHECK FOR ARRAYS		
						else if (tagName.equalsIgnoreCase("array"))
						{							
							// Moves to the first child start tag, or straight to the closing array
							// tag when the array is empty. In that case the loop is skipped and
							// process receives "". Example: a string element "VISA" followed by
							// one holding "AMEX" produces "VISA,AMEX".
							parser.nextTag();
							String arrayTag = parser.getName();
							value = "";
							String separator = "";
							
							while (!arrayTag.equalsIgnoreCase("array"))
							{
								// An empty child element goes straight to END_TAG, adds nothing
								// and leaves the separator unchanged. Otherwise its text is
								// appended, and the second next() moves onto its end tag so that
								// nextTag can reach the following sibling.
								if (parser.next()!=XmlPullParser.END_TAG)
								{
									value = value + separator + parser.getText();
									separator = ",";
									parser.next();					
								}
								
								// Advances to the next child start tag or to the array's own end
								// tag, whose name ends the loop.
								parser.nextTag();
								
								arrayTag = parser.getName();
							}
							
							process(lastKey,value);
						}
						//CHECK FOR DICTIONARIES, FLATTENED TO "key~value,key~value"
						else if (tagName.equalsIgnoreCase("dict") && lastKey!=null && !lastKey.equals(""))
						{
							// The separator chosen after each text depends on the tag that held
							// it: "~" follows a key and "," follows a value. So key "UK", value
							// "VISA", key "US", value "AMEX" become "UK~VISA,US~AMEX", which
							// process splits on "," and then on "~".
							parser.nextTag();						
							String dictTag = parser.getName();
							value = "";
							String separator = "";
							
							while (!dictTag.equalsIgnoreCase("dict"))
							{
								if (parser.next()!=XmlPullParser.END_TAG)
								{
									value = value + separator + parser.getText();
									
									if (dictTag.equalsIgnoreCase("key"))
									{
										separator = "~";
									}
									else
									{
										separator = ",";	
									}
									
									
									parser.next();					
								}
								
								parser.nextTag();
								
								dictTag = parser.getName();
							}
							
							process(lastKey,value);	
						}
						else
						{
							// Scalar elements such as strings and integers land here, as does a
							// dict met while lastKey is still empty. The text of the next event is
							// passed to process as the value.
							parser.next();
							
							value = parser.getText();
							
							process(lastKey,value);
						}						
					}
						break;
				}
				
				// Advances past whatever the branch above left the parser on, including the end
				// tags that the array and dict loops stop at.
				eventType=parser.next();
			}	       			
		}
		catch (IOException e)
		{

		}
		catch (XmlPullParserException e)
		{
			// A malformed document stops parsing here, and only the settings processed before the
			// error keep parsed values. An IOException, such as a missing asset, is ignored by the
			// catch above with the same result. Number or substring errors thrown by process are
			// not caught, and escape the constructor after the finally block runs.
			Log.e("CONFIG_ERROR", e.getMessage());	
		
		} finally {
			
			// Runs on success and on every exception path, so the asset stream is released even
			// when construction fails.
			close(inputStream);
		}
		
	}
	
	/**
	 * Gets the names of the countries that have a credit card setting.
	 * @return A string array of the country names.
	 */
	public String[] getCreditCardCountryNames()
	{
		// Takes the Hashtable's keys in its own iteration order, not file order; an empty map
		// gives an empty array.
		Object[] objectList = CREDIT_CARD_COUNTRIES.keySet().toArray();
		
		String[] result = new String[objectList.length];
		
		for(int i = 0; i < objectList.length; i++)
		{
			result[i] = (String) objectList[i];
		}
		
		return result;
	}
	
	/*
	 * METHODS
	 */
	//PROCESS - Process any settings matching keys
	private void process(String key, String value)
	{
		// Matches the key against each known setting name, ignoring case, in one chain where the
		// first match wins. A key that matches none of them is silently ignored, so a misspelled
		// key in Config.xml leaves its field at the default.
		if (key.equalsIgnoreCase("PrivacyURL"))
		{
			PRIVACY_POLICY_URL = value;
		}
		else if(key.equalsIgnoreCase("CreditCardTermsURL"))
		{
			CREDIT_CARD_TERMS_URL = value;
		}
		else if(key.equalsIgnoreCase("SagePreAuthMessageURL"))
		{
			THREE_D_SECURE_INFO_URL = value;
		}
		else if (key.equalsIgnoreCase("clientapplication"))
		{
			BUNDLE_ID = value;
		}
		else if (key.equalsIgnoreCase("agentid"))
		{
			AGENT_ID = Integer.parseInt(value);		
		}
		else if (key.equalsIgnoreCase("serverurl"))
		{
			URL = value;
		}
		else if (key.equalsIgnoreCase("fleetid"))
		{
			FLEET_ID = Integer.parseInt(value);		
		}
		else if (key.equalsIgnoreCase("agentemail"))
		{
			EMAIL = value;
		}
		else if (key.equalsIgnoreCase("agentweb"))
		{
			WEBSITE = value;
		}
		else if (key.equalsIgnoreCase("agentfacebookaccount"))
		{
			FACEBOOK = value;
		}			
		else if (key.equalsIgnoreCase("agenttwitteraccount"))
		{
			TWITTER = value;
		}
		else if(key.equalsIgnoreCase("agentphonenumber"))
		{
			PHONE = value;
		}
		else if (key.equalsIgnoreCase("enablecashpayments"))
		{
			CASH_PAYMENT_ENABLED = Boolean.parseBoolean(value);
		}
		else if (key.equalsIgnoreCase("enablecreditcardpayments"))
		{
			CREDIT_CARD_PAYMENT_ENABLED = Boolean.parseBoolean(value);
		}
		else if (key.equalsIgnoreCase("overrideagentlocaleformetric"))
		{
			if(value.equalsIgnoreCase("miles"))
			{
				DISTANCE_UNITS = DistanceUnit.MILES;
			}
			else
			{
				DISTANCE_UNITS = DistanceUnit.KM;
			}
		}
		else if (key.equalsIgnoreCase("introbgcolour"))
		{
			INTRO_BG_COLOUR = value;
		}
		else if (key.equalsIgnoreCase("CreditCards"))
		{
			CREDIT_CARDS.clear();
			// Splits the comma-joined array text; each part becomes one card entry as written,
			// with no trimming.
			String[] creditCards = value.split(",");
			for(String cardType : creditCards)
			{
				CREDIT_CARDS.add(cardType);
			}
		}
		else if (key.equalsIgnoreCase("CreditCardCountries"))
		{
			CREDIT_CARD_COUNTRIES.clear();
			String[] countryAndCards = value.split(",");
			
			for(String countryAndCard : countryAndCards)
			{
				// split drops trailing empty strings, so "UK~" yields one element and is skipped
				// by the length check.
				String[] pair = countryAndCard.split("~");
				if(pair.length > 1)
				{
					CREDIT_CARD_COUNTRIES.put(pair[0], pair[1]);
				}
			}
		}
		else if (key.equalsIgnoreCase("CreditCardSecurityCheck"))
		{
			if(value.equalsIgnoreCase("password"))
			{
				CREDIT_CARD_SECURITY_CHECK = CreditCardSecurityCheck.PASSWORD;
			}
			else if(value.equalsIgnoreCase("cv2"))
			{
				CREDIT_CARD_SECURITY_CHECK = CreditCardSecurityCheck.CV2;
			}
			else
			{
				CREDIT_CARD_SECURITY_CHECK = CreditCardSecurityCheck.NONE;
			}
		}
		else if (key.equalsIgnoreCase("CreditCardAskAddress"))
		{
			CREDIT_CARD_ASK_ADDRESS = Boolean.parseBoolean(value);
		}
		else if (key.equalsIgnoreCase("PassengerCount"))
		{
			NUMBER_OF_PASSENGERS.clear();
			String[] allnumPassengerInfo = value.split(",");
			for(String singleNumPassengerInfo : allnumPassengerInfo)
			{
				// The expected form is "key~description|number", as flattened from a dict; the
				// dict key before "~" is ignored. Example: "a~Up to 6|6" adds description "Up to
				// 6" with number 6. An entry lacking "~" or "|" is skipped, but a non-numeric
				// number throws.
				String[] pair = singleNumPassengerInfo.split("~");
				 if(pair.length > 1)
				 {
					 // The pipe is escaped because split takes a regular expression, in which a
					 // bare "|" would match the empty string.
					 String[] details = pair[1].split("\\|");
					 if(details.length > 1)
					 {
						 int number = Integer.parseInt(details[1]);
						 ValueDescriptionPair numPassengers = new ValueDescriptionPair();
						 numPassengers.setNumber(number);
						 numPassengers.setDescription(details[0]);
						 NUMBER_OF_PASSENGERS.add(numPassengers);
					 }
				 }
			}
		}
		else if (key.equalsIgnoreCase("VehicleType"))
		{
			VEHICLE_TYPES.clear();
			String[] allVehicleTypeInfo = value.split(",");
			for(String singleVehicleTypeInfo : allVehicleTypeInfo)
			{
				// The expected form is "key~serverType|description|maxPassengers". Example:
				// "x~SALOON|Saloon|4" gives server type SALOON, description Saloon and a maximum
				// of 4 passengers. Entries with fewer than three pipe-separated parts are skipped.
				String[] pair = singleVehicleTypeInfo.split("~");
				 if(pair.length > 1)
				 {
					 String[] details = pair[1].split("\\|");
					 if(details.length > 2)
					 {
						 int number = Integer.parseInt(details[2]);
						 VehicleType vehicleType = new VehicleType();
						 vehicleType.setMaxPassengers(number);
						 vehicleType.setDescription(details[1]);
						 vehicleType.setServerType(details[0]);
						 VEHICLE_TYPES.add(vehicleType);
					 }
				 }
			}
		}
		else if (key.equalsIgnoreCase("WheelchairFacility"))
		{
			// "code|Text" keeps only the part after the first pipe; a value without a pipe is
			// stored whole.
			String[] parts = value.split("\\|");
			if(parts.length > 1)
			{
				WHEELCHAIR_FACILITY = parts[1];
			}
			else
			{
				WHEELCHAIR_FACILITY = value;
			}
		}
		else if (key.equalsIgnoreCase("ShowPreviousBookings"))
		{
			SHOW_PREVIOUS_BOOKINGS = Boolean.parseBoolean(value);
		}
		else if (key.equalsIgnoreCase("DestinationRequired"))
		{
			DESTINATION_REQUIRED = Boolean.parseBoolean(value);
		}
		else if (key.equalsIgnoreCase("SearchPart1"))
		{
			SEARCH_PART_1 = value;
		}
		else if (key.equalsIgnoreCase("SearchPart2"))
		{
			SEARCH_PART_2 = value;
		}
		else if (key.equalsIgnoreCase("SupportedCreditCards"))
		{
			String[] allCreditCardSupportedInfo = value.split(",");
			for(String singleCreditCardSupportedInfo : allCreditCardSupportedInfo)
			{
				// Each entry must contain a "|" followed by an integer, for example "VISA|1" gives
				// VISA mapped to 1. Without a pipe, indexOf returns -1 and substring throws.
				int idxSplitter = singleCreditCardSupportedInfo.indexOf("|");
				String cardType = singleCreditCardSupportedInfo.substring(0, idxSplitter);
				Integer supported = Integer.parseInt(singleCreditCardSupportedInfo.substring(idxSplitter + 1));
				
				SUPPORTED_CREDIT_CARDS.put(cardType, supported);
			}
		}
		else if (key.equalsIgnoreCase("ShowMapControlEnabled"))
		{
			SHOW_MAP_CONTROLS = Boolean.parseBoolean(value);
		}
		else if (key.equalsIgnoreCase("ShowMapDefault"))
		{
			SHOW_MAP = Boolean.parseBoolean(value);
		}
		else if (key.equalsIgnoreCase("PurseAccountsEnabled"))
		{
			PURSE_ACCOUNTS_ENABLED = Boolean.parseBoolean(value);
		}
		else if (key.equalsIgnoreCase("NonPurseAccountsEnabled"))
		{
			NON_PURSE_ACCOUNTS_ENABLED = Boolean.parseBoolean(value);
		}
		else if (key.equalsIgnoreCase("CreditCardAddressType"))
		{
			CREDITCARD_ADDRESS_TYPE = value;
		}
		else if (key.equalsIgnoreCase("ShowTaxiETA"))
		{
			SHOW_TAXI_ETA = Boolean.parseBoolean(value);
		}
		else if (key.equalsIgnoreCase("BookingType"))
		{
			BOOKING_DISPLAY_TYPE = value;
		}
		else if (key.equalsIgnoreCase("FareQuoteText"))
		{
			FARE_QUOTE_TEXT = value;
		}
		else if (key.equalsIgnoreCase("SearchMessage"))
		{
			SEARCH_MESSAGE_TEXT = value;
		}
		else if (key.equalsIgnoreCase("FacebookPostEnabled"))
		{
			FACEBOOK_POST_ENABLED = Boolean.parseBoolean(value);
		}
		else if (key.equalsIgnoreCase("TwitterPostEnabled"))
		{
			TWITTER_POST_ENABLED = Boolean.parseBoolean(value);
		}
		else if (key.equalsIgnoreCase("DestinationMode"))
		{
			DESTINATION_MODE = value;
		}
		else if (key.equalsIgnoreCase("PromotionsEnabled"))
		{
			PROMOTIONS_ENABLED = Boolean.parseBoolean(value);
		}
		else if (key.equalsIgnoreCase("TaxiIconImage"))
		{
			TAXI_ICON_IMAGE = value;
		}
		else if (key.equalsIgnoreCase("TaxiEstimateMaxTime"))
		{
			TAXI_ESTIMATE_MAX_TIME = Integer.parseInt(value);
		}
		else if (key.equalsIgnoreCase("ConfirmMessage1"))
		{
			CONFIRM_MESSAGE_1 = value;
		}
		else if (key.equalsIgnoreCase("ConfirmMessage2"))
		{
			CONFIRM_MESSAGE_2 = value;
		}
		else if (key.equalsIgnoreCase("ShareMessage"))
		{
			SHARE_MESSAGE = value;
		}
		else if (key.equalsIgnoreCase("ShareURL"))
		{
			SHARE_URL = value;
		}
		else if (key.equalsIgnoreCase("ShowMapText"))
		{
			SHOW_MAP_TEXT = value;
		}
		else if (key.equalsIgnoreCase("UsePinVerificationOnRegistration"))
		{
			USE_PIN_VERIFICATION_ON_REGISTRATION = Boolean.parseBoolean(value);
		}
		else if (key.equalsIgnoreCase("Debug"))
		{
			DEBUG = Boolean.parseBoolean(value);
		}
		else if (key.equalsIgnoreCase("ServerURL_staging"))
		{
			SERVERURL_STAGING = value;
		}
		else if (key.equalsIgnoreCase("AllowAdvancedBookings"))
		{
			ALLOW_ADVANCED_BOOKINGS = Boolean.parseBoolean(value);
		}
		else if (key.equalsIgnoreCase("BookingRequirementsExtraMsg"))
		{
			if(value.isEmpty() && !value.equalsIgnoreCase(""))
			{
				BOOKING_REQUIREMENTS_EXTRA_MSG = "";
			}
			else
			{
				BOOKING_REQUIREMENTS_EXTRA_MSG = value;
			}
		}
		else if (key.equalsIgnoreCase("ShowCostForAccountJobs"))
		{
			SHOW_COST_FOR_ACCOUNT_JOBS = Boolean.parseBoolean(value);
		}
		else if (key.equalsIgnoreCase("ShowCostForCreditCardJobs"))
		{
			SHOW_COST_FOR_CC_JOBS = Boolean.parseBoolean(value);
		}
		else if (key.equalsIgnoreCase("ShowCostForCashJobs"))
		{
			SHOW_COST_FOR_CASH_JOBS = Boolean.parseBoolean(value);
		}
		else if (key.equalsIgnoreCase("AgentLocation"))
		{
			// Expects the dict form "Latitude~51.5,Longitude~-0.1". Each pair is put under its own
			// name, so only the names present overwrite the 0.0 seeds.
			String[] lats = value.split(",");
			
			for(String latOrLon : lats)
			{
				String[] pair = latOrLon.split("~");
				
				if(pair.length > 1)
				{
					AGENT_LOCATION.put(pair[0], Double.parseDouble(pair[1]));
				}
			}
		}
		else if (key.equalsIgnoreCase("AirportMode"))
		{
			AIRPORT_MODE = Boolean.parseBoolean(value);
		}
		else if (key.equalsIgnoreCase("AirportPickups"))
		{
			String[] airports = value.split(",");
			
			for(String airportAndCode : airports)
			{
				// Splits "Heathrow|LHR" at the first pipe into name and code; like
				// SupportedCreditCards, an entry without a pipe throws.
				int idxSplitter = airportAndCode.indexOf("|");
				String airport = airportAndCode.substring(0, idxSplitter);
				String airportCode = airportAndCode.substring(idxSplitter + 1);
				
				AIRPORTS.add(new Pair<String, String>(airport, airportCode));
			}
		}
		else if (key.equalsIgnoreCase("TaxiMarkerIconType"))
		{
			TAXI_MARKER_ICON_TYPE = value;
		}
		else if (key.equalsIgnoreCase("ShowWaitingForDriver"))
		{
			SHOW_WAITING_FOR_DRIVER = Boolean.parseBoolean(value);
		}
		else if (key.equalsIgnoreCase("JudoPayEnabled"))
		{
			JUDO_PAY_ENABLED = Boolean.parseBoolean(value);
		}
		else if(key.equalsIgnoreCase("JudoToken"))
		{
			JUDO_TOKEN = value;
		}
		else if(key.equalsIgnoreCase("JudoSecret"))
		{
			JUDO_SECRET = value;
		}
		else if(key.equalsIgnoreCase("JudoSandbox"))
		{
			JUDO_SANDBOX = Boolean.parseBoolean(value);
		}
		else if(key.equalsIgnoreCase("judoid"))
		{
			JUDO_ID = value;
		}
		else if (key.equalsIgnoreCase("AirportMyBookings"))
		{
			AIRPORT_MY_BOOKINGS = Boolean.parseBoolean(value);
		}
		else if (key.equalsIgnoreCase("AgentRequiresDestination"))
		{
			AGENT_REQUIRES_DESTINATION = Boolean.parseBoolean(value);
		}
		else if (key.equalsIgnoreCase("UseDirectionalTaxiMarkers"))
		{
			USEDIRECTIONALTAXIMARKERS = Boolean.parseBoolean(value);
		}
		else if (key.equalsIgnoreCase("GCM_Project_Number"))
		{
			GCM_PROJECT_NUMBER = value;
		}
		else if (key.equalsIgnoreCase("CreditCardDescriptionVisible"))
		{
			CREDIT_CARD_DESCRIPTION_VISIBLE = Boolean.parseBoolean(value);
		}
		else if (key.equalsIgnoreCase("CustomUnsupportedCreditCardTypeMessage"))
		{
			CUSTOM_UNSUPPORTED_CREDIT_CARD_TYPE_MESSAGE = value;
		}

	}

	/**
	 * Get the passenger number description.
	 * @param numberOfPassengers The number of passengers.
	 * @return The passenger number description.
	 */
	public String getPassengerNumberDescription(int numberOfPassengers)
	{
		String result;
		// With no PassengerCount entries configured, the text comes from the string resource named
		// "up_to_four" instead.
		if(NUMBER_OF_PASSENGERS.size() == 0)
		{
			result = ModelLibrary.getStringByName("up_to_four");
		}
		else
		{
			// pick the smallest entry that still fits the passengers
			int currentMax = 100;
			// The search ceiling of 100 means entries numbered above 100 are never chosen. Because
			// the test is >=, a later entry with the same number replaces an earlier one. With
			// entries 4, 6 and 8, a request for 5 selects 6.
			int index = -1;
			for(int i = 0; i < NUMBER_OF_PASSENGERS.size(); i++)
			{
				int currentNo = NUMBER_OF_PASSENGERS.get(i).getNumber();
				
				if(numberOfPassengers <= currentNo && currentMax >= currentNo)
				{
					index = i;
					currentMax = currentNo;
				}
			}
			
			if(index >= 0)
			{
				result = NUMBER_OF_PASSENGERS.get(index).getDescription();
			}
			else
			{
				// No entry covers the request, for example 9 passengers with entries 4, 6 and 8,
				// so the first configured description is used.
				result = NUMBER_OF_PASSENGERS.get(0).getDescription();
			}
		}
		
		return result;
	}
	
	/**
	 * Gets the vehicle type description.
	 * @param serverType The vehicle type as used by the server.
	 * @return The matching description, the first description if none matches, or the given type if no vehicle types are configured.
	 */
	public String getVehicleTypeDescription(String serverType)
	{
		if(VEHICLE_TYPES.size() != 0)
		{
			for(int i = 0; i < VEHICLE_TYPES.size(); i++)
			{
				// Compares ignoring case and returns the first match, so a duplicate server type
				// later in the list is never reached.
				if(VEHICLE_TYPES.get(i).getServerType().equalsIgnoreCase(serverType))
				{
					return VEHICLE_TYPES.get(i).getDescription();
				}
			}
			
			return VEHICLE_TYPES.get(0).getDescription();
		}
		else
		{
			return serverType;
		}		
	}
}
