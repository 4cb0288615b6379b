/*
 * Walks the airport search overlay from its floating button through the airport, date, airline and
 * flight inlays, which FlightSearchFragment swaps inside one container, and ends in a flight
 * booking on the place-booking screen. The first test checks the flight number and pickup that the
 * chosen flight gives the booking and the flight row shown on screen. The second test drives a
 * FlightViewModel on its own with the server stopped, and expects the server-error toast and no
 * finished search.
 */
package com.ralvirex.premium;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvirex.premium.fragment.FlightSearchAirlineInlayFragment;
import com.ralvirex.premium.fragment.FlightSearchFlightInlayFragment;
import com.ralvirex.premium.fragment.FlightSearchFragment;
import com.ralvirex.premium.fragment.FlightSearchSelectDateInlayFragment;
import com.ralvirex.premium.fragment.PlaceBookingFragment;
import com.ralvirex.premium.taxipro.model.entities.AirlineResponseData;
import com.ralvirex.premium.taxipro.model.entities.Booking;
import com.ralvirex.premium.util.FlightViewModel;
import com.ralvirex.premium.util.OverlayController;
import com.ralvirex.premium.widget.datetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class FlightSearchTest extends AppTestCase
{
	private static Fragment inlay(FlightSearchFragment search)
	{
		// Each step of the search replaces the child fragment in flight_search_container, so the
		// tests look it up again after every step.
		return search.getChildFragmentManager().findFragmentById(R.id.flight_search_container);
	}

	@Test
	public void chosenFlightBecomesThePickupOfAFlightBooking()
	{
		final TaxiPro activity = Robolectric.buildActivity(TaxiPro.class).setup().get();
		logIn(activity);
		activity.findViewById(R.id.fab_airport_search).performClick();
		waitFor(() -> OverlayController.INSTANCE.getCurrentOverlayFragment() instanceof FlightSearchFragment
				&& OverlayController.INSTANCE.getCurrentOverlayFragment().getView() != null);
		final FlightSearchFragment search = (FlightSearchFragment) OverlayController.INSTANCE.getCurrentOverlayFragment();

		// Airport: the one airport of Config.xml. Date: tomorrow, so no flight has landed yet.
		waitFor(() -> inlay(search) != null && inlay(search).getView() != null);
		((ListView) inlay(search).getView().findViewById(R.id.list_aiport_selection)).performItemClick(null, 0, 0);
		waitFor(() -> inlay(search) instanceof FlightSearchSelectDateInlayFragment && inlay(search).getView() != null);
		inlay(search).getView().findViewById(R.id.btn_flight_date_change).performClick();
		// The date picker is a dialog fragment that the search fragment's child manager holds by
		// DATEPICKER_TAG, so the test looks it up by that tag.
		waitFor(() -> search.getChildFragmentManager().findFragmentByTag(FlightSearchFragment.DATEPICKER_TAG) != null);
		DatePickerDialog picker = (DatePickerDialog) search.getChildFragmentManager().findFragmentByTag(FlightSearchFragment.DATEPICKER_TAG);
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// Calendar.MONTH counts from zero and is passed on unchanged; the day is set directly and
		// done is then pressed, as a user would.
		picker.onDayOfMonthSelected(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		picker.getView().findViewById(R.id.date_picker_done).performClick();
		inlay(search).getView().findViewById(R.id.btn_flight_date_search).performClick();

		// Airline, then the flight: Pennine Air's PN101 from Amsterdam lands first.
		waitFor(() -> inlay(search) instanceof FlightSearchAirlineInlayFragment && inlay(search).getView() != null);
		ListView airlines = inlay(search).getView().findViewById(R.id.list_airlines);
		// The loop taps the row whose airline code is "PN"; if no row has it, the wait that
		// follows times out.
		for (int i = 0; i < airlines.getAdapter().getCount(); i++)
		{
			if ("PN".equals(((AirlineResponseData) airlines.getAdapter().getItem(i)).getAirlineCode()))
			{
				airlines.performItemClick(null, i, i);
			}
		}
		waitFor(() -> inlay(search) instanceof FlightSearchFlightInlayFragment && inlay(search).getView() != null);
		// The flight inlay reuses the list_airlines id for its list of flights.
		ListView flights = inlay(search).getView().findViewById(R.id.list_airlines);
		assertEquals(2, flights.getAdapter().getCount());
		flights.performItemClick(null, 0, 0);
		waitFor(() -> OverlayController.INSTANCE.getCurrentOverlayFragment() instanceof PlaceBookingFragment
				&& OverlayController.INSTANCE.getCurrentOverlayFragment().getView() != null);

		Booking booking = activity.getBooking();
		assertEquals("PN101", booking.getFlightDetails().getFlightNumber());
		// The pickup takes its coordinates from the chosen flight, checked here by latitude within
		// 1e-6.
		assertEquals(53.8659, booking.getPickup().getLatitude(), 1e-6);
		assertEquals("PN101", ((TextView) activity.findViewById(R.id.lblFlightNum)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rlFlight).getVisibility());
	}

	@Test
	public void airlineSearchWithoutAServerShowsTheServerError()
	{
		TaxiPro activity = Robolectric.buildActivity(TaxiPro.class).setup().get();
		FlightViewModel model = new FlightViewModel(activity);
		// The listener fails the test if a search ever finishes, because with the server stopped
		// no airlines can come back.
		model.setOnSearchFinishedListener(() -> fail("no airlines without a server"));
		model.setArrivalAirportCode("LBA");
		model.setArrivalDate(Calendar.getInstance());
		// The server is stopped only after the model is set up, so it is the request that fails;
		// the toast is polled for because the reply comes back through the main looper.
		server.stop();
		model.searchAirlines();
		waitFor(() -> activity.getString(R.string.error_server).equals(ShadowToast.getTextOfLatestToast()));
	}
}
