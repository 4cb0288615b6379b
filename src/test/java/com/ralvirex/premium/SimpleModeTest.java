/*
 * Books in simple mode: with the map off, the pickup is chosen from the main screen's list of
 * places and the dropoff from a destination overlay, and both must reach the place-booking screen
 * and the booking. Before starting the activity, the test changes process-wide state: destination
 * mode, the map switch, the debug menu, location permissions and a fixed location. It restores the
 * two config settings in finally. pick and overlay are static helpers with package access.
 */
package com.ralvirex.premium;

import android.Manifest;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvirex.premium.fragment.PlaceBookingFragment;
import com.ralvirex.premium.fragment.SimpleDestinationSelection;
import com.ralvirex.premium.fragment.SimpleModeFragment;
import com.ralvirex.premium.taxipro.model.entities.NewFormatAddress;
import com.ralvirex.premium.util.AppStateController.AppState;
import com.ralvirex.premium.util.OverlayController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Simple mode, with no map: the pickup and the dropoff chosen from lists of places. */
public class SimpleModeTest extends AppTestCase
{
	/** Waits for the named place in the list and clicks it. */
	static void pick(ListView list, String title)
	{
		// The lambda both searches and clicks, so the click happens on the first pass where the
		// list holds the place. Returning false lets the wait go on.
		waitFor(() -> {
			for (int i = 0; i < list.getAdapter().getCount(); i++)
			{
				Object item = list.getAdapter().getItem(i);
				if (item instanceof NewFormatAddress && ((NewFormatAddress) item).getFirstLine(true).contains(title))
				{
					// performItemClick needs a row view, which is built from the adapter for that
					// position; the position is also passed as the row id.
					list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
					return true;
				}
			}
			return false;
		});
	}

	static View overlay(Class<?> kind)
	{
		// Returns only once the current overlay is of the given class and has a view, so callers
		// can call findViewById on the result straight away.
		waitFor(() -> kind.isInstance(OverlayController.INSTANCE.getCurrentOverlayFragment())
				&& OverlayController.INSTANCE.getCurrentOverlayFragment().getView() != null);
		return OverlayController.INSTANCE.getCurrentOverlayFragment().getView();
	}

	@Test
	public void pickupAndDropoffChosenFromTheListsReachPlaceBooking()
	{
		// The old mode is saved so that finally can put it back, because the config object
		// outlives this test.
		String destinationMode = TaxiProApp.getConfig().DESTINATION_MODE;
		TaxiProApp.getConfig().DESTINATION_MODE = "STANDARD_DESTINATION_MODE";
		TaxiProApp.setShowMap(false);
		// The debug menu forces the map; it stays on from an earlier start in this process.
		MARTIN.INIT_MARTIN_DEBUG(false, new View(RuntimeEnvironment.getApplication()), null);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// Permissions and a fixed location are set before the activity is built, so they are
		// already in place when it starts.
		MapPickupTest.locateAt(53.7970, -1.5422);
		try
		{
			TaxiPro activity = Robolectric.buildActivity(TaxiPro.class).setup().get();
			logIn(activity);
			activity.showMainScreen();
			waitFor(() -> activity.getAppStateController().getAppState() == AppState.SIMPLE_MAIN
					&& activity.getSupportFragmentManager().findFragmentById(R.id.frgContent) instanceof SimpleModeFragment);
			SimpleModeFragment simple = (SimpleModeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frgContent);

			// Picking a place moves the app from SIMPLE_MAIN to SIMPLE_CONFIRM, and the pickup
			// button then opens place booking.
			pick((ListView) simple.getView().findViewById(R.id.lstSearchResults), "Queens Hotel");
			assertEquals(AppState.SIMPLE_CONFIRM, activity.getAppStateController().getAppState());
			simple.getView().findViewById(R.id.btnSimplePickup).performClick();
			View booking = overlay(PlaceBookingFragment.class);
			assertTrue(((TextView) booking.findViewById(R.id.lblPickupAddress1)).getText().toString().contains("Queens Hotel"));

			// A tap on the fare quote area leads to the destination selection overlay that the
			// next line waits for.
			booking.findViewById(R.id.rlFareQuote).performClick();
			pick((ListView) overlay(SimpleDestinationSelection.class).findViewById(R.id.lstSearchResults), "Town Hall");
			// The drop-off pops its overlay, back to place booking.
			waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frgOverlay) instanceof PlaceBookingFragment
					&& ((TextView) activity.findViewById(R.id.lblDropoffAddress1)).getText().toString().contains("Town Hall"));
			// The chosen place's name is kept in the pickup's house-number-or-business-name field.
			assertEquals("Queens Hotel", activity.getBooking().getPickup().getHouseNumberOrBusinessName());
		}
		finally
		{
			TaxiProApp.getConfig().DESTINATION_MODE = destinationMode;
			// The map switch is set back to on, not to a saved value.
			TaxiProApp.setShowMap(true);
		}
	}
}
