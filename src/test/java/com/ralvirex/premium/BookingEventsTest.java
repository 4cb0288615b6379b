/*
 * Drives a booking through driver steps on the BookingServer and checks what TaxiPro shows the
 * user for each event. bookAndReload books through AppTestCase.book and reloads the session's
 * bookings, so that TaxiProApp.findBooking can see the new booking. advance reads that booking's
 * status, moves the booking on at the server, asks the events manager to fetch events, and then
 * polls the main looper until the status has changed or the booking has left the list. The second
 * test places bookings through the screens, using PlaceBookingTest's helpers, and checks that the
 * waiting-for-driver state ends on a cancel and on a dispatch.
 */
package com.ralvirex.premium;

import android.app.AlertDialog;

import com.ralvirex.premium.fragment.JourneyCompleteFragment;
import com.ralvirex.premium.fragment.WaitingForDriverFragment;
import com.ralvirex.premium.taxipro.model.entities.BookingDescription;
import com.ralvirex.premium.taxipro.model.requests.CancelBookingRequest;
import com.ralvirex.premium.util.AppStateController.AppState;
import com.ralvirex.premium.util.OverlayController;

import bookingserver.BookingServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The booking events that the server stand-in's driver steps raise, fetched by the app's
 * events manager and handled by TaxiPro.
 */
public class BookingEventsTest extends AppTestCase
{
	/** Books a pickup for now through the app's offer requests, then reloads the session's bookings. */
	static int bookAndReload()
	{
		int id = book().getBookingId();
		// Clearing the list first lets the wait below tell the fresh reply apart from a list that
		// was loaded before the booking existed.
		TaxiProApp.getSession().LATEST_BOOKINGS = null;
		TaxiProApp.getLatestBookings();
		waitFor(() -> TaxiProApp.getSession().LATEST_BOOKINGS != null);
		return id;
	}

	/** Moves the booking on at the server and has the events manager fetch and hand on the event it raised. */
	static void advance(BookingServer server, int bookingId, String step)
	{
		// findBooking must find the booking here, or getStatus fails, so the booking has to be in
		// the session's list before advance is called.
		BookingDescription.BookingStatus before = TaxiProApp.findBooking(bookingId).getStatus();
		server.driverAdvance(bookingId, step);
		// The fetch is asynchronous, and its reply is posted to the main looper, which waitFor
		// idles while it polls.
		TaxiProApp.getEventsManager().getBookingEvents();
		// A finished booking leaves the session's current bookings once they are reloaded.
		waitFor(() -> TaxiProApp.findBooking(bookingId) == null || TaxiProApp.findBooking(bookingId).getStatus() != before);
	}

	static String latestAlert()
	{
		// Only the most recent dialog that Robolectric recorded is read, so each assertion has to
		// follow the event that raised its dialog.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void eachEventReachesTheUser()
	{
		TaxiPro activity = Robolectric.buildActivity(TaxiPro.class).setup().get();
		logIn(activity);
		int id = bookAndReload();

		advance(server, id, "dispatched");
		assertEquals(BookingDescription.BookingStatus.DISPATCHED, TaxiProApp.findBooking(id).getStatus());
		assertEquals(activity.getString(R.string.status_taxi_dispatched_confirm), latestAlert());
		// Pressing the negative button closes the dispatched prompt before the next event raises a
		// dialog of its own.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		advance(server, id, "arrived");
		assertEquals(activity.getString(R.string.status_taxi_outside), latestAlert());

		// No alert is checked for this step; advance only waits until the status has changed.
		advance(server, id, "onboard");

		advance(server, id, "completed");
		assertEquals(activity.getString(R.string.status_complete_fmt, activity.getString(R.string.app_name)), latestAlert());
		// The journey-complete overlay arrives through the main looper, so the test waits for it
		// instead of asserting it right after the alert.
		waitFor(() -> OverlayController.INSTANCE.getCurrentOverlayFragment() instanceof JourneyCompleteFragment);
		assertEquals(AppState.JOURNEY_COMPLETE, activity.getAppStateController().getAppState());

		int missed = bookAndReload();
		advance(server, missed, "dispatched");
		advance(server, missed, "nofare");
		assertEquals(BookingDescription.BookingStatus.NOFARE, TaxiProApp.findBooking(missed).getStatus());

		// With no bookings list (its request failed), a dispatched booking is only told of.
		int unlisted = book().getBookingId();
		// With the list cleared and not reloaded, findBooking has nothing to find, so the test
		// cannot use advance; it drives the server and the events manager itself and waits for the
		// alert text instead.
		TaxiProApp.getSession().LATEST_BOOKINGS = null;
		server.driverAdvance(unlisted, "dispatched");
		TaxiProApp.getEventsManager().getBookingEvents();
		String told = activity.getString(R.string.status_taxi_dispatched) + "\n" + activity.getString(R.string.track_message);
		waitFor(() -> told.equals(latestAlert()));
	}

	@Test
	public void waitingForTheDriverEndsWhenTheBookingIsDispatchedOrCancelled()
	{
		TaxiPro activity = Robolectric.buildActivity(TaxiPro.class).setup().get();
		logIn(activity);
		PlaceBookingTest.openPlaceBooking(activity).getView().findViewById(R.id.btnPlaceBooking).performClick();
		waitFor(() -> activity.getAppStateController().getAppState() == AppState.CONTACTING_DRIVER);
		// The cancel goes straight to the server and not through the screens, so only the events
		// fetched next can tell the app about it.
		BookingDescription cancelled = PlaceBookingTest.serverBookings().get(0);
		CancelBookingRequest cancel = new CancelBookingRequest();
		cancel.setBookingId(cancelled.getBookingId());
		call(cancel);
		TaxiProApp.getEventsManager().getBookingEvents();
		waitFor(() -> activity.getAppStateController().getAppState() == AppState.MAIN);
		assertEquals(String.format(activity.getString(R.string.status_cancelled), TaxiProApp.trimBookingRef(cancelled.getBookingReference())), latestAlert());

		activity.onAddressSelected(PlaceBookingTest.address(53.7980, -1.5420), com.ralvirex.premium.fragment.QuickPickFragment.SelectionType.PICKUP);
		PlaceBookingTest.quoted(activity).getView().findViewById(R.id.btnPlaceBooking).performClick();
		waitFor(() -> OverlayController.INSTANCE.getCurrentOverlayFragment() instanceof WaitingForDriverFragment);
		int dispatched = PlaceBookingTest.serverBookings().get(0).getBookingId();
		// advance reads the status through findBooking, so the booking must be in the session's
		// list first.
		TaxiProApp.getLatestBookings();
		waitFor(() -> TaxiProApp.findBooking(dispatched) != null);
		advance(server, dispatched, "dispatched");
		waitFor(() -> activity.getAppStateController().getAppState() == AppState.MAIN);
		assertEquals(activity.getString(R.string.status_taxi_dispatched_confirm), latestAlert());
	}
}
