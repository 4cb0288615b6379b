package com.ralvirex.premium.taxipro.model;

import com.google.gson.Gson;
import com.ralvirex.premium.AppTestCase;
import com.ralvirex.premium.TaxiProApp;
import com.ralvirex.premium.taxipro.model.entities.Address;
import com.ralvirex.premium.taxipro.model.entities.Booking;
import com.ralvirex.premium.taxipro.model.entities.BookingDescription;
import com.ralvirex.premium.taxipro.model.entities.BookingEvent;
import com.ralvirex.premium.taxipro.model.entities.BookingOffer;
import com.ralvirex.premium.taxipro.model.gson.GsonHelper;
import com.ralvirex.premium.taxipro.model.requests.BaseRequest;
import com.ralvirex.premium.taxipro.model.requests.BookingListRequest;
import com.ralvirex.premium.taxipro.model.requests.CancelBookingRequest;
import com.ralvirex.premium.taxipro.model.requests.ConfirmOfferRequest;
import com.ralvirex.premium.taxipro.model.requests.GetAirlinesRequest;
import com.ralvirex.premium.taxipro.model.requests.GetBookingEventsRequest;
import com.ralvirex.premium.taxipro.model.requests.LoginRequest;
import com.ralvirex.premium.taxipro.model.requests.RegisterRequest;
import com.ralvirex.premium.taxipro.model.requests.SearchBestOfferRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.BookingListResponse;
import com.ralvirex.premium.taxipro.model.respsonses.ConfirmOfferResponse;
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
	/** Sends the request through the app's Communicator and waits for the reply (null: the call failed). */
	public static BaseResponse send(BaseRequest request)
	{
		final BaseResponse[] reply = {null};
		final boolean[] done = {false};
		TaxiProApp.getCommunicator().makeRequest(request, response -> {
			reply[0] = response;
			done[0] = true;
		});
		waitFor(() -> done[0]);
		return reply[0];
	}

	/** Searches the best offer for a pickup in Leeds and confirms it; returns the booked offer. */
	public static BookingOffer book()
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
		confirm.setOfferId(((SearchBestOfferResponse) send(search)).getResult().getBestOffer().getOffer().getOfferId());
		return ((ConfirmOfferResponse) send(confirm)).getResult().getOffer().getOffer();
	}

	@Test
	public void replyComesBackAsTheRequestsResponseClassOrNullWhenRefused() throws Exception
	{
		GetAirlinesRequest request = new GetAirlinesRequest();
		request.setSearchText("LBA");
		request.setSearchType(2);
		request.setDirection(2);
		request.setDateTime(Calendar.getInstance());
		BaseResponse reply = send(request);
		assertTrue(reply instanceof GetAirlinesResponse);
		assertTrue(reply.isSuccess());
		assertEquals(3, ((GetAirlinesResponse) reply).getResult().getAirlineList().size());

		int closedPort;
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			closedPort = socket.getLocalPort();
		}
		TaxiProApp.getCommunicator().setServerUrl("http://127.0.0.1:" + closedPort + "/api/");
		assertNull(send(request));
	}

	@Test
	public void registerLogInBookListCancelAndReadTheDriversEvents()
	{
		RegisterRequest register = new RegisterRequest();
		register.setUserName("flow@example.com");
		register.setPassword(Extensions.getMD5String("secret1"));
		assertTrue(send(register).isSuccess());
		LoginRequest login = new LoginRequest();
		login.setUsername("flow@example.com");
		login.setPassword(Extensions.getMD5String("secret1"));
		LoginResponse loggedIn = (LoginResponse) send(login);
		assertTrue(loggedIn.isSuccess());
		TaxiProApp.getSession().LOGIN = loggedIn.getResult().getLogin();

		int bookingId = book().getBookingId();
		BookingListRequest list = new BookingListRequest();
		list.setPage(1);
		list.setPageSize(7);
		List<BookingDescription> bookings = ((BookingListResponse) send(list)).getResult().getBookings();
		assertEquals(1, bookings.size());
		assertEquals(bookingId, bookings.get(0).getBookingId().intValue());

		server.driverAdvance(bookingId, "dispatched");
		CancelBookingRequest cancel = new CancelBookingRequest();
		cancel.setBookingId(bookingId);
		assertTrue(send(cancel).isSuccess());
		List<BookingEvent> events = ((GetBookingEventsResponse) send(new GetBookingEventsRequest())).getResult().getEvents();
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
		for (int pass = 0; pass < 2; pass++)
		{
			BookingListResponse bookings = gson.fromJson(list, BookingListResponse.class);
			SearchBestOfferResponse best = gson.fromJson(offer, SearchBestOfferResponse.class);
			assertTrue(bookings.isSuccess() && best.isSuccess());
			BookingDescription booking = bookings.getResult().getBookings().get(0);
			assertEquals(1001, booking.getBookingId().intValue());
			assertEquals(BookingDescription.BookingStatus.DISPATCHED, booking.getStatus());
			assertEquals(1772389800000L, booking.getUtcPickUpTime().getTimeInMillis());
			assertEquals(53.799, booking.getPickup().getLatitude(), 1e-9);
			assertEquals(1000, best.getResult().getBestOffer().getOffer().getOfferId());
			assertEquals(7.8f, best.getResult().getBestOffer().getOffer().getPrice(), 1e-6);
			assertEquals(5.0f, best.getResult().getBestOffer().getPromotions().get(0).getAmountToDeduct(), 1e-6);
			list = gson.toJson(bookings);
			offer = gson.toJson(best);
		}
	}
}
