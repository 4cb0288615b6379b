package com.ralvirex.premium;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.concurrent.Callable;

import android.content.Context;
import android.widget.Spinner;

import com.ralvirex.premium.taxipro.model.Extensions;
import com.ralvirex.premium.taxipro.model.entities.Address;
import com.ralvirex.premium.taxipro.model.entities.Booking;
import com.ralvirex.premium.taxipro.model.entities.BookingOffer;
import com.ralvirex.premium.taxipro.model.requests.BaseRequest;
import com.ralvirex.premium.taxipro.model.requests.ConfirmOfferRequest;
import com.ralvirex.premium.taxipro.model.requests.RegisterRequest;
import com.ralvirex.premium.taxipro.model.requests.SearchBestOfferRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.ConfirmOfferResponse;
import com.ralvirex.premium.taxipro.model.respsonses.SearchBestOfferResponse;

import bookingserver.BookingServer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Starts the booking server stand-in on a free loopback port for each test and points the app's
 * Communicator at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase
{
	protected BookingServer server;

	@Before
	public void startServer() throws IOException
	{
		server = BookingServer.start(0);
		TaxiProApp.getCommunicator().setServerUrl("http://127.0.0.1:" + server.getPort() + "/api/");
	}

	@After
	public void stopServer()
	{
		server.stop();
	}

	/**
	 * Runs the main looper until the condition holds: the Communicator's replies come from another
	 * thread and are posted to it.
	 */
	protected static void waitFor(Callable<Boolean> condition)
	{
		long end = System.currentTimeMillis() + 10000;
		try
		{
			while (!condition.call())
			{
				if (System.currentTimeMillis() > end)
				{
					fail("timed out waiting");
				}
				Thread.sleep(20);
				ShadowLooper.idleMainLooper();
			}
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
	}

	/** Registers a new user, password "secret1", with the server stand-in; returns the user name. */
	protected static String registerOnServer()
	{
		String user = "user" + System.nanoTime() + "@example.com";
		RegisterRequest register = new RegisterRequest();
		register.setUserName(user);
		register.setFirstName("Test");
		register.setLastName("User");
		register.setTelephone("+44 113 496 0000");
		register.setPassword(Extensions.getMD5String("secret1"));
		assertTrue(call(register).isSuccess());
		return user;
	}

	/**
	 * Registers a new user with the server stand-in and logs in through TaxiProApp (TaxiPro must be
	 * started); returns the user name.
	 */
	protected static String logIn(Context context)
	{
		String user = registerOnServer();
		TaxiProApp.handleLogin(context, user, "secret1", true, null);
		waitFor(() -> TaxiProApp.getSession().LOGIN != null);
		return user;
	}

	/** Selects the spinner's entry that shows the text, as a user picks it. */
	protected static void select(Spinner spinner, String text)
	{
		for (int i = 0; i < spinner.getCount(); i++)
		{
			if (text.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
		}
	}

	/** Sends a request through the app's Communicator and waits for its reply. */
	@SuppressWarnings("unchecked")
	protected static <T extends BaseResponse> T call(BaseRequest request)
	{
		final BaseResponse[] reply = {null};
		final boolean[] done = {false};
		TaxiProApp.getCommunicator().makeRequest(request, value -> {
			reply[0] = value;
			done[0] = true;
		});
		waitFor(() -> done[0]);
		return (T) reply[0];
	}

	/** Searches the best offer for a pickup in Leeds and confirms it; returns the booked offer. */
	protected static BookingOffer book()
	{
		Address pickup = new Address();
		pickup.setHouseNumberOrBusinessName("1");
		pickup.setStreetName("Park Row");
		pickup.setAddressText("1 Park Row, Leeds");
		pickup.setLatitude(53.7990);
		pickup.setLongitude(-1.5460);
		Booking booking = new Booking();
		booking.setPickup(pickup);
		SearchBestOfferRequest search = new SearchBestOfferRequest();
		search.setBooking(booking);
		ConfirmOfferRequest confirm = new ConfirmOfferRequest();
		confirm.setOfferId(((SearchBestOfferResponse) call(search)).getResult().getBestOffer().getOffer().getOfferId());
		return ((ConfirmOfferResponse) call(confirm)).getResult().getOffer().getOffer();
	}
}
