/*
 * Runs the Communicator against the test server. Each request comes back as its own response
 * class, and a refused connection yields null. A register, login, book, list, cancel and events
 * sequence runs on one new account. The Gson setup reads booking list and best offer replies and
 * reads its own output again. The second test stores the login result in the session by hand
 * before the booking calls that follow it.
 */
package com.ralvirex.premium.taxipro.model;

import com.google.gson.Gson;
import com.ralvirex.premium.AppTestCase;
import com.ralvirex.premium.TaxiProApp;
import com.ralvirex.premium.taxipro.model.entities.BookingDescription;
import com.ralvirex.premium.taxipro.model.entities.BookingEvent;
import com.ralvirex.premium.taxipro.model.gson.GsonHelper;
import com.ralvirex.premium.taxipro.model.requests.BookingListRequest;
import com.ralvirex.premium.taxipro.model.requests.CancelBookingRequest;
import com.ralvirex.premium.taxipro.model.requests.GetAirlinesRequest;
import com.ralvirex.premium.taxipro.model.requests.GetBookingEventsRequest;
import com.ralvirex.premium.taxipro.model.requests.LoginRequest;
import com.ralvirex.premium.taxipro.model.requests.RegisterRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.BookingListResponse;
import com.ralvirex.premium.taxipro.model.respsonses.GetAirlinesResponse;
import com.ralvirex.premium.taxipro.model.respsonses.GetBookingEventsResponse;
import com.ralvirex.premium.taxipro.model.respsonses.LoginResponse;
import com.ralvirex.premium.taxipro.model.respsonses.SearchBestOfferResponse;

import org.junit.Test;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CommunicatorTest extends AppTestCase
{
	@Test
	public void replyComesBackAsTheRequestsResponseClassOrNullWhenRefused() throws Exception
	{
		GetAirlinesRequest request = new GetAirlinesRequest();
		request.setSearchText("LBA");
		request.setSearchType(GetAirlinesRequest.SearchType.AIRPORT_CODE);
		request.setDirection(GetAirlinesRequest.FlightDirection.ARRIVAL);
		request.setDateTime(Calendar.getInstance());
		// call returns the base type; the instanceof check shows that the reply was parsed as the
		// response class that belongs to this request.
		BaseResponse reply = call(request);
		assertTrue(reply instanceof GetAirlinesResponse);
		assertTrue(reply.isSuccess());
		assertEquals(3, ((GetAirlinesResponse) reply).getResult().getAirlineList().size());

		int closedPort;
		// Port 0 lets the system pick a free loopback port, and closing the socket at the end of
		// the try leaves nothing listening there.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			closedPort = socket.getLocalPort();
		}
		// This changes the shared communicator's URL for the rest of this test.
		TaxiProApp.getCommunicator().setServerUrl("http://127.0.0.1:" + closedPort + "/api/");
		// A failed connection gives null, not an exception or an unsuccessful response object.
		assertNull(call(request));
	}

	@Test
	public void registerLogInBookListCancelAndReadTheDriversEvents()
	{
		RegisterRequest register = new RegisterRequest();
		register.setUserName("flow@example.com");
		// The password goes out as its MD5 string, computed the same way for register and login so
		// the two match.
		register.setPassword(Extensions.getMD5String("secret1"));
		assertTrue(call(register).isSuccess());
		LoginRequest login = new LoginRequest();
		login.setUsername("flow@example.com");
		login.setPassword(Extensions.getMD5String("secret1"));
		LoginResponse loggedIn = call(login);
		assertTrue(loggedIn.isSuccess());
		// The request was sent directly, not through the app's login flow, so the session's LOGIN
		// is set here.
		TaxiProApp.getSession().LOGIN = loggedIn.getResult().getLogin();

		int bookingId = book().getBookingId();
		BookingListRequest list = new BookingListRequest();
		list.setPage(1);
		// With a page size of 7 and only one booking on the new account, page 1 holds just that
		// booking.
		list.setPageSize(7);
		List<BookingDescription> bookings = ((BookingListResponse) call(list)).getResult().getBookings();
		assertEquals(1, bookings.size());
		assertEquals(bookingId, bookings.get(0).getBookingId().intValue());

		// The driver side dispatches the booking before the cancel, so the events list holds
		// dispatch first and cancel second.
		server.driverAdvance(bookingId, "dispatched");
		CancelBookingRequest cancel = new CancelBookingRequest();
		cancel.setBookingId(bookingId);
		assertTrue(call(cancel).isSuccess());
		List<BookingEvent> events = ((GetBookingEventsResponse) call(new GetBookingEventsRequest())).getResult().getEvents();
		// Exactly two events are expected, because the account was created in this test and has
		// only this booking.
		assertEquals(2, events.size());
		assertEquals(BookingEvent.EventType.BookingDispatched, events.get(0).getEventType());
		assertEquals(BookingEvent.EventType.BookingCancelled, events.get(1).getEventType());
		assertEquals(bookingId, events.get(1).getBookingId());
	}

	@Test
	public void bookingListAndBestOfferRepliesRoundTripThroughGson()
	{
		String list = "{\"GetBookingListResult\":{\"Bookings\":[{\"BookingId\":1001,\"BookingReference\":\"TP1001\","
				+ "\"Status\":\"DISPATCHED\",\"Price\":7.8,\"utcPickUpTime\":\"2026-03-01 18:30:00.000+0000\","
				+ "\"FromLatitude\":53.799,\"FromLongitude\":-1.546}],\"Info\":{\"Status\":\"Success\",\"Messages\":[]}}}";
		String offer = "{\"SearchBestOfferResult\":{\"BestOffer\":{\"Offer\":{\"OfferId\":1000,\"Available\":true,\"EtaSeconds\":240,"
				+ "\"Price\":7.8,\"Currency\":\"GBP\",\"PricingMethod\":\"fixed\"},\"Promotions\":[{\"PromotionId\":2,"
				+ "\"PromotionDetails\":\"FIVEOFF\",\"Reason\":\"\",\"AmountToDeduct\":5.0}]},\"Info\":{\"Status\":\"Success\",\"Messages\":[]}}}";
		Gson gson = GsonHelper.get();
		// The second pass parses the JSON that the first pass wrote, so the same assertions show
		// that writing and reading agree.
		for (int pass = 0; pass < 2; pass++)
		{
			BookingListResponse bookings = gson.fromJson(list, BookingListResponse.class);
			SearchBestOfferResponse best = gson.fromJson(offer, SearchBestOfferResponse.class);
			assertTrue(bookings.isSuccess() && best.isSuccess());
			BookingDescription booking = bookings.getResult().getBookings().get(0);
			assertEquals(1001, booking.getBookingId().intValue());
			assertEquals(BookingDescription.BookingStatus.DISPATCHED, booking.getStatus());
			// The pickup time string carries an explicit +0000 offset, so the expected
			// milliseconds do not depend on the machine's time zone.
			assertEquals(1772389800000L, booking.getUtcPickUpTime().getTimeInMillis());
			// The flat FromLatitude and FromLongitude fields end up in the booking's pickup
			// object, on both passes.
			assertEquals(53.799, booking.getPickup().getLatitude(), 1e-9);
			assertEquals(1000, best.getResult().getBestOffer().getOffer().getOfferId());
			// Price is a float, so 7.8 is compared with a small tolerance.
			assertEquals(7.8f, best.getResult().getBestOffer().getOffer().getPrice(), 1e-6);
			assertEquals(5.0f, best.getResult().getBestOffer().getPromotions().get(0).getAmountToDeduct(), 1e-6);
			list = gson.toJson(bookings);
			offer = gson.toJson(best);
		}
	}
}
