package com.ralvirex.premium.taxipro.model;

import android.location.Location;

import com.ralvirex.premium.taxipro.model.entities.Account;
import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.entities.BookingDescription;
import com.ralvirex.premium.taxipro.model.entities.DistanceComparator;
import com.ralvirex.premium.taxipro.model.entities.Login;
import com.ralvirex.premium.taxipro.model.entities.NewFormatAddress;
import com.ralvirex.premium.taxipro.model.entities.NewFormatPointOfInterest;
import com.ralvirex.premium.taxipro.model.entities.Profile;
import com.ralvirex.premium.taxipro.model.requests.GetBookingAccountsRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.GetBookingAccountsResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What the app knows of the logged-in user: the login (with its token), the profile, the latest
 * bookings, the favourites and recents, and the booking accounts (kept in the DAL).
 */
public class Session
{
	/** How near, in metres, a known address must be to stand for a point on the map. */
	private static final float NEAREST_ADDRESS_METRES = 20f;

	public Login LOGIN;
	public Profile PROFILE;
	public List<BookingDescription> LATEST_BOOKINGS;

	private List<NewFormatPointOfInterest> mFavourites;

	public void clear()
	{
		LOGIN = null;
		PROFILE = null;
		LATEST_BOOKINGS = null;
		mFavourites = null;
	}

	public void setFAVOURITES(List<NewFormatPointOfInterest> favourites)
	{
		mFavourites = favourites;
	}

	/**
	 * The favourites and recents, the nearest to the given point first.
	 */
	public List<NewFormatPointOfInterest> getFavouritesByLocation(double latitude, double longitude)
	{
		List<NewFormatPointOfInterest> result = new ArrayList<NewFormatPointOfInterest>();
		if (mFavourites != null)
		{
			result.addAll(mFavourites);
			Collections.sort(result, new DistanceComparator(latitude, longitude));
		}
		return result;
	}

	/**
	 * The favourite or recent nearest to the point, if it lies within the given distance in metres
	 * (or 20 m when null); otherwise null.
	 */
	public NewFormatAddress getNearestAddress(double latitude, double longitude, Float maxMetres)
	{
		float limit = maxMetres != null ? maxMetres : NEAREST_ADDRESS_METRES;
		NewFormatAddress nearest = null;
		float[] distance = new float[1];
		if (mFavourites != null)
		{
			for (NewFormatPointOfInterest favourite : mFavourites)
			{
				Location.distanceBetween(latitude, longitude, favourite.getLatitude(), favourite.getLongitude(), distance);
				if (distance[0] <= limit)
				{
					limit = distance[0];
					nearest = favourite;
				}
			}
		}
		return nearest;
	}

	/**
	 * The latest bookings whose car is on its way, so that it can be tracked.
	 */
	public List<BookingDescription> getTrackableBookings()
	{
		List<BookingDescription> result = new ArrayList<BookingDescription>();
		if (LATEST_BOOKINGS != null)
		{
			for (BookingDescription booking : LATEST_BOOKINGS)
			{
				if (booking.getStatus() == BookingDescription.BookingStatus.DISPATCHED)
				{
					result.add(booking);
				}
			}
		}
		return result;
	}

	/**
	 * Fetches the user's booking accounts from the server and keeps them, all active, in the DAL.
	 */
	public void retrieveAccounts()
	{
		ModelLibrary.getCommunicator().makeRequest(new GetBookingAccountsRequest(), new Action<BaseResponse>()
		{
			@Override
			public void run(BaseResponse response)
			{
				if (response == null || !response.isSuccess() || LOGIN == null)
				{
					return;
				}
				List<Account> accounts = ((GetBookingAccountsResponse) response).getResult().getAccounts();
				DAL.clearAccounts();
				if (accounts != null)
				{
					for (Account account : accounts)
					{
						account.setActive(true);
					}
					DAL.writeAccounts(accounts);
				}
			}
		});
	}

	public List<Account> getAccounts()
	{
		return DAL.getAccounts();
	}

	public List<Account> getPurseAccounts()
	{
		return getAccounts(true);
	}

	public List<Account> getNonPurseAccounts()
	{
		return getAccounts(false);
	}

	private List<Account> getAccounts(boolean purse)
	{
		List<Account> result = new ArrayList<Account>();
		for (Account account : DAL.getAccounts())
		{
			if (account.isPurseAccount() == purse)
			{
				result.add(account);
			}
		}
		return result;
	}
}
