/*
 * Keeps the app's local data in one SQLite database, opened lazily through a single shared helper
 * that every static method reaches through db(). Accounts and popular places are stored as Gson
 * JSON in a json column, with a few columns pulled out for keys, order and the active flag. Small
 * key/value entries, such as the last places update time and the push registration, live in the
 * settings table through putSetting and getSetting. The category tables are filled once, when the
 * database is first created, from LEVEL1 and LEVEL2. Multi-row writes run in one transaction, so a
 * failure leaves the earlier contents.
 */
package com.ralvirex.premium.taxipro.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralvirex.premium.taxipro.model.entities.Account;
import com.ralvirex.premium.taxipro.model.entities.Level2POI;
import com.ralvirex.premium.taxipro.model.entities.PointOfInterest;
import com.ralvirex.premium.taxipro.model.entities.PushNotificationId;
import com.ralvirex.premium.taxipro.model.gson.GsonHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The local store, in SQLite: the user's booking accounts, the popular places from the server and
 * when they were last fetched, the place categories (level 1) and kinds (level 2), and the push
 * notification registration. Values always go in as parameters.
 */
public class DAL
{
	private static final String DATABASE_NAME = "taxipro.db";
	private static final int DATABASE_VERSION = 1;

	private static final String SETTING_POI_UPDATE = "poi_last_update";
	private static final String SETTING_PUSH_ID = "push_registration_id";
	private static final String SETTING_PUSH_VERSION = "push_version";

	/** The level 1 categories, and for each the level 2 kinds: shown name and server POI name. */
	private static final String[] LEVEL1 = { "Transport", "Food and drink", "Accommodation", "Entertainment", "Health", "Shops and services" };
	/**
	 * LEVEL2[i] holds the kinds of LEVEL1[i], each as {shown name, server name}; onCreate pairs
	 * the two arrays by index, so they must keep the same length and order.
	 */
	private static final String[][][] LEVEL2 = {
		{ { "Airports", "POI_AIRPORT" }, { "Railway stations", "POI_RAILWAY" }, { "Bus stations", "POI_BUS" }, { "Underground", "POI_UNDERGROUND" }, { "Ferries", "POI_FERRY" } },
		{ { "Restaurants", "POI_FOOD_ALL" }, { "Fast food", "POI_FOOD_FASTFOOD" }, { "Pubs", "POI_FOOD_PUB" }, { "Coffee", "POI_COFFEE" } },
		{ { "Hotels", "POI_HOTELS" } },
		{ { "Cinemas", "POI_CINEMA" }, { "Theatres", "POI_THEATRE" }, { "Museums", "POI_MUSEUM" }, { "Stadiums", "POI_STADIUM" }, { "Nightlife", "POI_NIGHTLIFE" } },
		{ { "Hospitals", "POI_HOSPITAL" }, { "Surgeries", "POI_MEDICAL_SURGERY" }, { "Dentists", "POI_DENTIST" } },
		{ { "Shops", "POI_SHOPS" }, { "Banks", "POI_BANKS" }, { "Post offices", "POI_POSTOFFICE" } }
	};

	private static class Helper extends SQLiteOpenHelper
	{
		Helper()
		{
			// The context comes from ModelLibrary.getInstance(), so a Helper can only be made
			// after the Application's onCreate has set it.
			super(ModelLibrary.getInstance(), DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// Keying accounts by booking_account_id makes a second write of the same id replace
			// the row rather than add one.
			db.execSQL("CREATE TABLE accounts (booking_account_id INTEGER PRIMARY KEY, active INTEGER NOT NULL, json TEXT NOT NULL)");
			db.execSQL("CREATE TABLE popular_pois (_id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT NOT NULL)");
			// The name primary key is what lets putSetting's CONFLICT_REPLACE overwrite an
			// existing setting.
			db.execSQL("CREATE TABLE settings (name TEXT PRIMARY KEY, value TEXT)");
			db.execSQL("CREATE TABLE level1_pois (_id INTEGER PRIMARY KEY, name TEXT NOT NULL)");
			db.execSQL("CREATE TABLE level2_pois (_id INTEGER PRIMARY KEY AUTOINCREMENT, level1_id INTEGER NOT NULL, name TEXT NOT NULL, server_name TEXT NOT NULL)");

			for (int i = 0; i < LEVEL1.length; i++)
			{
				ContentValues level1 = new ContentValues();
				// Level 1 ids are given explicitly as index + 1, so Transport is 1 and Shops and
				// services is 6; level2 rows point at these ids, e.g. getLevel2POIs(1) yields the
				// five transport kinds.
				level1.put("_id", i + 1);
				level1.put("name", LEVEL1[i]);
				db.insert("level1_pois", null, level1);
				for (String[] kind : LEVEL2[i])
				{
					ContentValues level2 = new ContentValues();
					level2.put("level1_id", i + 1);
					level2.put("name", kind[0]);
					level2.put("server_name", kind[1]);
					db.insert("level2_pois", null, level2);
				}
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
		}
	}

	private static Helper sHelper;

	/**
	 * Synchronized so that concurrent first calls create only one Helper; the first
	 * getWritableDatabase creates the file and runs onCreate.
	 */
	private static synchronized SQLiteDatabase db()
	{
		if (sHelper == null)
		{
			sHelper = new Helper();
		}
		return sHelper.getWritableDatabase();
	}

	/*
	 * Accounts
	 */

	public static void writeAccounts(List<Account> accounts)
	{
		SQLiteDatabase db = db();
		// endTransaction in the finally block rolls back unless setTransactionSuccessful was
		// reached, e.g. when serializing an account throws.
		db.beginTransaction();
		try
		{
			// Accounts missing from the list stay stored; only matching ids are replaced, and an
			// empty list changes nothing.
			for (Account account : accounts)
			{
				ContentValues values = new ContentValues();
				values.put("booking_account_id", account.getBookingAccountId());
				values.put("active", account.isActive() ? 1 : 0);
				values.put("json", GsonHelper.get().toJson(account));
				db.insertWithOnConflict("accounts", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}

	public static List<Account> getAccounts()
	{
		List<Account> accounts = new ArrayList<Account>();
		Cursor cursor = db().rawQuery("SELECT json, active FROM accounts ORDER BY booking_account_id", null);
		try
		{
			while (cursor.moveToNext())
			{
				Account account = GsonHelper.get().fromJson(cursor.getString(0), Account.class);
				// The active column overrides whatever the JSON holds, so the flag written by
				// writeAccounts decides.
				account.setActive(cursor.getInt(1) != 0);
				accounts.add(account);
			}
		}
		finally
		{
			cursor.close();
		}
		return accounts;
	}

	public static void deleteAccount(Account account)
	{
		db().delete("accounts", "booking_account_id = ?", new String[] { String.valueOf(account.getBookingAccountId()) });
	}

	public static void clearAccounts()
	{
		db().delete("accounts", null, null);
	}

	/*
	 * Popular places
	 */

	/**
	 * Replaces the stored popular places and notes the time of the update.
	 */
	public static void writePopularPOIs(List<PointOfInterest> pois)
	{
		SQLiteDatabase db = db();
		db.beginTransaction();
		try
		{
			// Deleting first and inserting in the same transaction swaps the whole list at once; a
			// null list leaves the table empty but still records the update time.
			db.delete("popular_pois", null, null);
			if (pois != null)
			{
				for (PointOfInterest poi : pois)
				{
					ContentValues values = new ContentValues();
					values.put("json", GsonHelper.get().toJson(poi));
					db.insert("popular_pois", null, values);
				}
			}
			putSetting(db, SETTING_POI_UPDATE, String.valueOf(System.currentTimeMillis()));
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}

	public static List<PointOfInterest> getPopularPOIs()
	{
		List<PointOfInterest> pois = new ArrayList<PointOfInterest>();
		// AUTOINCREMENT ids only grow, so ordering by _id returns the places in the order
		// writePopularPOIs received them.
		Cursor cursor = db().rawQuery("SELECT json FROM popular_pois ORDER BY _id", null);
		try
		{
			while (cursor.moveToNext())
			{
				pois.add(GsonHelper.get().fromJson(cursor.getString(0), PointOfInterest.class));
			}
		}
		finally
		{
			cursor.close();
		}
		return pois;
	}

	/**
	 * When the popular places were last fetched, or null if never.
	 */
	public static Calendar getLastPOIUpdate()
	{
		String millis = getSetting(SETTING_POI_UPDATE);
		if (millis == null)
		{
			return null;
		}
		Calendar updated = Calendar.getInstance();
		// The setting holds epoch milliseconds as text, as written by writePopularPOIs from
		// System.currentTimeMillis().
		updated.setTimeInMillis(Long.parseLong(millis));
		return updated;
	}

	/*
	 * Place categories
	 */

	/**
	 * The level 1 categories as a cursor over _id and name, in order.
	 */
	public static Cursor getLevel1POIs()
	{
		// The caller owns the returned cursor and must close it.
		return db().rawQuery("SELECT _id, name FROM level1_pois ORDER BY _id", null);
	}

	public static String getLevel1POIName(int level1Id)
	{
		Cursor cursor = db().rawQuery("SELECT name FROM level1_pois WHERE _id = ?", new String[] { String.valueOf(level1Id) });
		try
		{
			// An id with no row, such as 0 or 7, gives null.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		}
		finally
		{
			cursor.close();
		}
	}

	public static List<Level2POI> getLevel2POIs(int level1Id)
	{
		List<Level2POI> kinds = new ArrayList<Level2POI>();
		Cursor cursor = db().rawQuery("SELECT name, server_name FROM level2_pois WHERE level1_id = ? ORDER BY _id",
				new String[] { String.valueOf(level1Id) });
		try
		{
			while (cursor.moveToNext())
			{
				Level2POI kind = new Level2POI();
				kind.setName(cursor.getString(0));
				kind.setServerPOIName(cursor.getString(1));
				kinds.add(kind);
			}
		}
		finally
		{
			cursor.close();
		}
		return kinds;
	}

	/*
	 * Push notifications
	 */

	/**
	 * The stored push registration, or null if there is none.
	 */
	public static PushNotificationId pushNotificationGet()
	{
		String registrationId = getSetting(SETTING_PUSH_ID);
		if (registrationId == null)
		{
			return null;
		}
		PushNotificationId details = new PushNotificationId();
		details.setRegistrationId(registrationId);
		// The version is the one pushNotificationUpdate stored alongside the registration id.
		details.setVersion(Integer.parseInt(getSetting(SETTING_PUSH_VERSION)));
		return details;
	}

	public static void pushNotificationUpdate(PushNotificationId details)
	{
		SQLiteDatabase db = db();
		db.beginTransaction();
		try
		{
			// Both settings are written in one transaction so the registration id and its version
			// stay paired.
			putSetting(db, SETTING_PUSH_ID, details.getRegistrationId());
			putSetting(db, SETTING_PUSH_VERSION, String.valueOf(details.getVersion()));
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}

	private static String getSetting(String name)
	{
		Cursor cursor = db().rawQuery("SELECT value FROM settings WHERE name = ?", new String[] { name });
		try
		{
			// No row with this name gives null, which callers read as never set.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		}
		finally
		{
			cursor.close();
		}
	}

	private static void putSetting(SQLiteDatabase db, String name, String value)
	{
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("value", value);
		// Replaces any row with the same name, so each setting keeps only its latest value.
		db.insertWithOnConflict("settings", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
