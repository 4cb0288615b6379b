package com.ralvirex.premium.taxipro.model;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.ralvirex.premium.taxipro.model.entities.AutoLogin;

/**
 * The base of the app's Application: it reads the Config and holds the session, the Communicator
 * and the booking event and car tracking managers, and keeps the small settings of the device
 * (the automatic login, the first run, the show-map choice).
 */
public class ModelLibrary extends Application
{
	private static final String PREFERENCES = "TaxiProModel";
	private static final String KEY_USER_NAME = "AutoLoginUserName";
	private static final String KEY_PASSWORD = "AutoLoginPassword";
	private static final String KEY_HAS_LOGGED_IN = "HasLoggedIn";
	private static final String KEY_SHOW_MAP = "ShowMap";

	private static ModelLibrary sInstance;
	private static Config sConfig;
	private static Session sSession;
	private static Communicator sCommunicator;
	private static BookingEventsManager sEventsManager;
	private static TrackManager sTrackManager;

	@Override
	public void onCreate()
	{
		super.onCreate();
		sInstance = this;
		sConfig = null;
		sSession = new Session();
		sCommunicator = null;
		sEventsManager = new BookingEventsManager();
		sTrackManager = new TrackManager();
	}

	public static ModelLibrary getInstance()
	{
		return sInstance;
	}

	public static synchronized Config getConfig()
	{
		if (sConfig == null)
		{
			sConfig = new Config();
		}
		return sConfig;
	}

	public static Session getSession()
	{
		return sSession;
	}

	public static synchronized Communicator getCommunicator()
	{
		if (sCommunicator == null)
		{
			sCommunicator = new Communicator(getConfig().URL, getConfig().AGENT_ID, getConfig().BUNDLE_ID);
		}
		return sCommunicator;
	}

	public static BookingEventsManager getEventsManager()
	{
		return sEventsManager;
	}

	public static TrackManager getTrackManager()
	{
		return sTrackManager;
	}

	/**
	 * Ends the session: stops the event and tracking polls and forgets the login.
	 */
	public static void clearSession()
	{
		sEventsManager.stop();
		sTrackManager.stop();
		sSession.clear();
	}

	private static SharedPreferences preferences(Context context)
	{
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * Keeps the credentials for the automatic login of the next start; null keeps nothing.
	 */
	public static void storeLoginDetails(Context context, AutoLogin autoLogin)
	{
		if (autoLogin == null)
		{
			return;
		}
		preferences(context).edit()
				.putString(KEY_USER_NAME, autoLogin.getUserName())
				.putString(KEY_PASSWORD, autoLogin.getPassword())
				.putBoolean(KEY_HAS_LOGGED_IN, true)
				.apply();
	}

	/**
	 * The stored credentials, or null when there are none.
	 */
	public static AutoLogin getLoginDetails(Context context)
	{
		SharedPreferences prefs = preferences(context);
		if (!prefs.contains(KEY_USER_NAME))
		{
			return null;
		}
		AutoLogin autoLogin = new AutoLogin();
		autoLogin.setUserName(prefs.getString(KEY_USER_NAME, null));
		autoLogin.setPassword(prefs.getString(KEY_PASSWORD, null));
		return autoLogin;
	}

	public static void deleteLoginDetails(Context context)
	{
		preferences(context).edit().remove(KEY_USER_NAME).remove(KEY_PASSWORD).apply();
	}

	/**
	 * True until a user has logged in on this device.
	 */
	public static boolean isFirstRun()
	{
		return !preferences(sInstance).getBoolean(KEY_HAS_LOGGED_IN, false);
	}

	/**
	 * Whether the map is shown: the user's choice, or Config's ShowMapDefault until one is made.
	 */
	public static boolean isShowMap()
	{
		return preferences(sInstance).getBoolean(KEY_SHOW_MAP, getConfig().SHOW_MAP);
	}

	public static void setShowMap(boolean showMap)
	{
		preferences(sInstance).edit().putBoolean(KEY_SHOW_MAP, showMap).apply();
	}

	/**
	 * The id of the app's resource of the given type ("drawable", "string"...) and name, or 0.
	 */
	public static int getResourceByName(String type, String name)
	{
		return sInstance.getResources().getIdentifier(name, type, sInstance.getPackageName());
	}

	/**
	 * The string resource of the given name, or the name itself when there is none.
	 */
	public static String getStringByName(String name)
	{
		int id = getResourceByName("string", name);
		return id != 0 ? sInstance.getString(id) : name;
	}

	/**
	 * The booking reference as shown to the user: without spaces around it and without the
	 * agent's prefix before the last '-', e.g. "TP-000123" gives "000123".
	 */
	public static String trimBookingRef(String bookingRef)
	{
		if (bookingRef == null)
		{
			return "";
		}
		String trimmed = bookingRef.trim();
		return trimmed.substring(trimmed.lastIndexOf('-') + 1);
	}
}
