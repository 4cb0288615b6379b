/*
 * Tests the My Bookings screens: paging of the current and previous tabs, the plain
 * BookingListFragment shown when airport bookings are off, and the detail screen's cancel, call,
 * track, pick-up, receipt and recreation. book makes bookings straight through the offer requests.
 * complete moves a booking through its driver steps at the server only. onServer reads a booking's
 * state back from the server. openBookings reloads the session's list, opens the overlay from the
 * menu and waits until the list shows the expected number of rows, so each check runs against the
 * bookings just made.
 */
package com.ralvirex.premium;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvirex.premium.fragment.BookingListFragment;
import com.ralvirex.premium.fragment.MyBookingsDetailInlayFragment;
import com.ralvirex.premium.fragment.MyBookingsFragment;
import com.ralvirex.premium.fragment.TrackingFragment;
import com.ralvirex.premium.taxipro.model.entities.Address;
import com.ralvirex.premium.taxipro.model.entities.Booking;
import com.ralvirex.premium.taxipro.model.entities.BookingDescription;
import com.ralvirex.premium.taxipro.model.entities.FlightDetails;
import com.ralvirex.premium.taxipro.model.requests.AddCreditCardRequest;
import com.ralvirex.premium.taxipro.model.requests.ConfirmOfferRequest;
import com.ralvirex.premium.taxipro.model.requests.GetBookingRequest;
import com.ralvirex.premium.taxipro.model.requests.SearchBestOfferRequest;
import com.ralvirex.premium.taxipro.model.respsonses.AddCreditCardResponse;
import com.ralvirex.premium.taxipro.model.respsonses.ConfirmOfferResponse;
import com.ralvirex.premium.taxipro.model.respsonses.GetBookingResponse;
import com.ralvirex.premium.taxipro.model.respsonses.SearchBestOfferResponse;
import com.ralvirex.premium.util.OverlayController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyBookingsTest extends AppTestCase
{
	/** Books a Leeds pickup through the app's offer requests, minutes ahead, paid by the card or cash. */
	private static int book(int minutesAhead, int cardId, FlightDetails flight)
	{
		Address pickup = new Address();
		pickup.setAddressText("1 Briggate, Leeds");
		pickup.setLatitude(53.7980);
		pickup.setLongitude(-1.5420);
		Booking booking = new Booking();
		booking.setPickup(pickup);
		Calendar at = Calendar.getInstance();
		// minutesAhead sets the pickup time from now: 0 books for now, and 60 * i in the tests
		// spaces bookings an hour apart.
		at.add(Calendar.MINUTE, minutesAhead);
		booking.setTimeStamp(at);
		// A cardId of 0 leaves the payment unset; any other value pays by Account with that card.
		if (cardId != 0)
		{
			booking.setPayment(Booking.PaymentType.Account);
			booking.setCreditCardId(cardId);
		}
		SearchBestOfferRequest search = new SearchBestOfferRequest();
		search.setBooking(booking);
		ConfirmOfferRequest confirm = new ConfirmOfferRequest();
		confirm.setOfferId(((SearchBestOfferResponse) call(search)).getResult().getBestOffer().getOffer().getOfferId());
		// Flight details go on the confirm request rather than the search; null gives a plain
		// booking.
		confirm.setFlightDetails(flight);
		return ((ConfirmOfferResponse) call(confirm)).getResult().getOffer().getOffer().getBookingId();
	}

	private int complete(int bookingId)
	{
		// The steps go to the server one after another and the app is never asked for events, so
		// it sees the result only when it reloads its bookings.
		for (String step : new String[] {"dispatched", "onboard", "completed"}) server.driverAdvance(bookingId, step);
		return bookingId;
	}

	private static BookingDescription onServer(int bookingId)
	{
		GetBookingRequest request = new GetBookingRequest();
		request.setBookingId(bookingId);
		return ((GetBookingResponse) call(request)).getResult().getBooking();
	}

	private static Fragment inlay(MyBookingsFragment bookings)
	{
		return bookings.getChildFragmentManager().findFragmentById(R.id.my_bookings_inlay_container);
	}

	private static MyBookingsFragment openBookings(TaxiPro activity, int expectedRows)
	{
		// Clearing first lets the wait tell the new list apart from an older one that lacks the
		// bookings just made.
		TaxiProApp.getSession().LATEST_BOOKINGS = null;
		TaxiProApp.getLatestBookings();
		waitFor(() -> TaxiProApp.getSession().LATEST_BOOKINGS != null);
		OverlayController overlays = OverlayController.INSTANCE;
		// The overlay that was showing before is kept so that a MyBookingsFragment already on
		// screen isn't taken as the newly opened one.
		Fragment before = overlays.getCurrentOverlayFragment();
		activity.onNavigationItemSelected(R.id.mnuMyBookings);
		waitFor(() -> overlays.getCurrentOverlayFragment() != before && overlays.getCurrentOverlayFragment() instanceof MyBookingsFragment
				&& overlays.getCurrentOverlayFragment().getView() != null);
		MyBookingsFragment bookings = (MyBookingsFragment) overlays.getCurrentOverlayFragment();
		// The rows are counted as well because the list fills after the inlay's view has been
		// created.
		waitFor(() -> inlay(bookings) != null && inlay(bookings).getView() != null && rows(bookings).getAdapter().getCount() == expectedRows);
		return bookings;
	}

	private static ListView rows(MyBookingsFragment bookings)
	{
		return inlay(bookings).getView().findViewById(R.id.my_bookings_list);
	}

	private static View openDetail(MyBookingsFragment bookings, int bookingId)
	{
		ListView list = rows(bookings);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			// Only the row with the matching id is clicked; if there is none, the wait below times
			// out.
			if (((BookingDescription) list.getAdapter().getItem(i)).getBookingId() == bookingId) list.performItemClick(null, i, i);
		}
		waitFor(() -> inlay(bookings) instanceof MyBookingsDetailInlayFragment && inlay(bookings).getView() != null);
		return inlay(bookings).getView();
	}

	/** The status icon of the booking's row, drawn as the list draws it. */
	private static Drawable icon(ListView list, int bookingId)
	{
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			if (((BookingDescription) list.getAdapter().getItem(i)).getBookingId() == bookingId)
			{
				// getView with a null convertView builds a new row through the adapter, the same
				// way the list builds its rows.
				return ((ImageView) list.getAdapter().getView(i, null, list).findViewById(R.id.booking_item_status_icon)).getDrawable();
			}
		}
		throw new AssertionError("no row for booking " + bookingId);
	}

	@Test
	public void listsCurrentAndPreviousBookingsPageByPage()
	{
		TaxiPro activity = Robolectric.buildActivity(TaxiPro.class).setup().get();
		logIn(activity);
		// Eight bookings one to eight hours ahead and one for now that is then completed: nine
		// bookings, eight of them current.
		for (int i = 1; i <= 8; i++) book(60 * i, 0, null);
		int done = complete(book(0, 0, null));

		// The current tab starts with the session's first page of seven; reaching its end asks for the next.
		MyBookingsFragment bookings = openBookings(activity, 7);
		ListView list = rows(bookings);
		// A list 4000 px tall shows all seven rows, so the list reaches its end and asks for the
		// eighth booking.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		waitFor(() -> list.getAdapter().getCount() == 8);

		inlay(bookings).getView().findViewById(R.id.my_bookings_tab_previous).performClick();
		// The previous tab holds only the completed booking.
		waitFor(() -> list.getAdapter().getCount() == 1 && ((BookingDescription) list.getAdapter().getItem(0)).getBookingId() == done);
		inlay(bookings).getView().findViewById(R.id.my_bookings_tab_current).performClick();
		assertEquals(7, list.getAdapter().getCount());
	}

	@Test
	public void plainBookingListShowsTheNextPageAfterSwitchingTabs()
	{
		TaxiPro activity = Robolectric.buildActivity(TaxiPro.class).setup().get();
		logIn(activity);
		for (int i = 1; i <= 8; i++) book(60 * i, 0, null);
		// With AIRPORT_MY_BOOKINGS off, the menu opens BookingListFragment instead of
		// MyBookingsFragment.
		TaxiProApp.getConfig().AIRPORT_MY_BOOKINGS = false;
		TaxiProApp.getSession().LATEST_BOOKINGS = null;
		TaxiProApp.getLatestBookings();
		waitFor(() -> TaxiProApp.getSession().LATEST_BOOKINGS != null);
		activity.onNavigationItemSelected(R.id.mnuMyBookings);
		waitFor(() -> OverlayController.INSTANCE.getCurrentOverlayFragment() instanceof BookingListFragment
				&& OverlayController.INSTANCE.getCurrentOverlayFragment().getView() != null);
		View root = OverlayController.INSTANCE.getCurrentOverlayFragment().getView();
		ListView rows = root.findViewById(R.id.lstMyBookings);
		assertEquals(8, rows.getAdapter().getCount()); // seven and the show-more row

		root.findViewById(R.id.tabPrevious).performClick();
		waitFor(() -> rows.getAdapter().getCount() == 0);
		root.findViewById(R.id.tabCurrent).performClick();

		// The next page's reply, arriving once the user has switched tabs, leaves the other tab alone.
		rows.getAdapter().getView(7, null, rows).performClick();
		root.findViewById(R.id.tabPrevious).performClick();
		waitFor(() -> rows.getAdapter().getCount() == 0);
		// The looper's clock is run on for a second so that any pending reply is delivered before
		// the previous tab is checked again.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(0, rows.getAdapter().getCount());
		root.findViewById(R.id.tabCurrent).performClick();
		rows.getAdapter().getView(7, null, rows).performClick();
		// Asked again from the current tab, the page does arrive, and row 7 becomes a booking
		// instead of the show-more row.
		waitFor(() -> rows.getAdapter().getCount() == 8 && rows.getAdapter().getItem(7) instanceof BookingDescription);
	}

	@Test
	public void detailCancelsCallsAndTracks()
	{
		TaxiPro activity = Robolectric.buildActivity(TaxiPro.class).setup().get();
		logIn(activity);
		int later = book(120, 0, null);
		int now = book(0, 0, null);
		int booked = book(0, 0, null);
		// The booking is dispatched at the server before the list loads, so the list shows one
		// dispatched booking and one that is only booked.
		server.driverAdvance(now, "dispatched");

		// The taxi icons of a dispatched and a booked journey keep their own colours.
		MyBookingsFragment bookings = openBookings(activity, 3);
		Drawable dispatched = icon(rows(bookings), now), waiting = icon(rows(bookings), booked);
		assertNotEquals(dispatched.getColorFilter(), waiting.getColorFilter());

		View detail = openDetail(bookings, later);
		// The booking two hours ahead has no track button.
		assertEquals(View.GONE, detail.findViewById(R.id.booking_detail_track_btn).getVisibility());
		detail.findViewById(R.id.booking_detail_cancel_btn).performClick();
		// Cancelling asks for confirmation first, and the positive button confirms it; the
		// server's status is then polled until it reads CANCELLED.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> onServer(later).getStatus() == BookingDescription.BookingStatus.CANCELLED);

		// Two rows are expected now, because the cancelled booking is no longer among the current
		// ones.
		detail = openDetail(openBookings(activity, 2), now);
		detail.findViewById(R.id.booking_detail_call_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The call intent is started through the main looper, so the looper is idled before the
		// started activity is read.
		ShadowLooper.idleMainLooper();
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+44 113 496 0001", call.getData().toString());
		detail.findViewById(R.id.booking_detail_track_btn).performClick();
		waitFor(() -> OverlayController.INSTANCE.getCurrentOverlayFragment() instanceof TrackingFragment);
	}

	@Test
	public void detailReleasesAFlightBookingAndEmailsAReceipt()
	{
		ActivityController<TaxiPro> controller = Robolectric.buildActivity(TaxiPro.class).setup();
		TaxiPro activity = controller.get();
		logIn(activity);
		FlightDetails flight = new FlightDetails();
		flight.setFlightNumber("PN101");
		int waiting = book(180, 0, flight);
		AddCreditCardRequest card = new AddCreditCardRequest();
		card.setCreditCardNumber("4111111111111111");
		card.setExpirationMonth(12);
		// This request takes a four-digit year, so next year is used in full.
		card.setExpirationYear(Calendar.getInstance().get(Calendar.YEAR) + 1);
		card.setCVCCode("123");
		// The card goes straight to the server, and a booking for now paid with it is completed
		// there, so it appears only on the previous tab.
		int paid = complete(book(0, ((AddCreditCardResponse) call(card)).getResult().getCreditCardId(), null));

		// Only the flight booking is current, because the card-paid one has been completed.
		View detail = openDetail(openBookings(activity, 1), waiting);
		detail.findViewById(R.id.booking_detail_pick_up_btn).performClick();
		waitFor(() -> ShadowToast.showedToast(activity.getString(R.string.booking_pick_me_up_success_response)));
		assertEquals(BookingDescription.BookingStatus.BOOKEDACTIVE, onServer(waiting).getStatus());

		MyBookingsFragment bookings = openBookings(activity, 1);
		inlay(bookings).getView().findViewById(R.id.my_bookings_tab_previous).performClick();
		waitFor(() -> rows(bookings).getAdapter().getCount() == 1
				&& ((BookingDescription) rows(bookings).getAdapter().getItem(0)).getBookingId() == paid);
		detail = openDetail(bookings, paid);
		// For the card-paid booking, the cost line is checked only for a "(" in its text.
		assertTrue(((TextView) detail.findViewById(R.id.booking_detail_cost)).getText().toString().contains("("));
		detail.findViewById(R.id.booking_detail_receipt_btn).performClick();
		waitFor(() -> ShadowToast.showedToast(activity.getString(R.string.email_receipt_sent)));
		// The server records each receipt it sends, so exactly one receipt must be recorded.
		assertEquals(1, server.receipts.size());

		// Turning the device makes the flight booking's detail and its flight details again from
		// their saved state.
		openDetail(openBookings(activity, 1), waiting);
		// recreate destroys and rebuilds the activity with the flight booking's detail open; the
		// test checks nothing after it, so it fails only if restoring throws.
		controller.recreate();
	}
}
