/*
 * Robolectric tests of choosing a pickup address: a typed search, quick-pick rows that lead to
 * places, the inline house-number edit, and onSetPOI used before any booking exists. The static
 * helpers open the SearchFragment overlay, wait for a given fragment kind in its frgSearchPOI
 * container and return that fragment's lstPickList. They also click a row the way a tap would, and
 * read the pickup line of the PlaceBookingFragment that choosing an address leads to. Each test
 * starts from MapPickupTest.startCentred and checks the pickup text at the end.
 */
package com.ralvirex.premium;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvirex.premium.fragment.Level1POIFragment;
import com.ralvirex.premium.fragment.Level2POIFragment;
import com.ralvirex.premium.fragment.PlaceBookingFragment;
import com.ralvirex.premium.fragment.QuickPickFragment;
import com.ralvirex.premium.fragment.SearchFragment;
import com.ralvirex.premium.taxipro.model.entities.NewFormatPointOfInterest;
import com.ralvirex.premium.util.OverlayController;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Finding an address (search, quick pick, popular places, edit address) for the pickup. */
public class AddressSearchTest extends AppTestCase
{
	static SearchFragment openSearch(TaxiPro activity)
	{
		activity.findViewById(R.id.btnSearch).performClick();
		waitFor(() -> OverlayController.INSTANCE.getCurrentOverlayFragment() instanceof SearchFragment
				&& OverlayController.INSTANCE.getCurrentOverlayFragment().getView() != null);
		return (SearchFragment) OverlayController.INSTANCE.getCurrentOverlayFragment();
	}

	/** The list in the search's quick pick container (quick pick, level 1 or level 2 POIs) once it shows. */
	static ListView pickList(SearchFragment search, Class<? extends Fragment> kind)
	{
		// Waits for both the fragment kind and its view, because the child fragment is swapped in
		// asynchronously.
		waitFor(() -> kind.isInstance(search.getChildFragmentManager().findFragmentById(R.id.frgSearchPOI))
				&& search.getChildFragmentManager().findFragmentById(R.id.frgSearchPOI).getView() != null);
		return (ListView) search.getChildFragmentManager().findFragmentById(R.id.frgSearchPOI).getView().findViewById(R.id.lstPickList);
	}

	static void clickRow(ListView list, int position)
	{
		// Passes a freshly built row, its position and the adapter's id, the same arguments the
		// list gives its item click listener on a tap.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
	}

	/** Clicks the quick pick row with the id that QuickPickFragment gives it. */
	static void clickQuickPickRow(SearchFragment search, long id)
	{
		ListView quickPick = pickList(search, QuickPickFragment.class);
		int row = 0;
		// Scans the rows in order until the adapter's id equals the wanted one.
		while (quickPick.getAdapter().getItemId(row) != id)
		{
			row++;
		}
		clickRow(quickPick, row);
	}

	static String placeBookingPickup()
	{
		waitFor(() -> OverlayController.INSTANCE.getCurrentOverlayFragment() instanceof PlaceBookingFragment
				&& OverlayController.INSTANCE.getCurrentOverlayFragment().getView() != null);
		return ((TextView) OverlayController.INSTANCE.getCurrentOverlayFragment().getView().findViewById(R.id.lblPickupAddress1)).getText().toString();
	}

	@Test
	public void typedSearchFindsTheStreetAndItBecomesThePickup()
	{
		TaxiPro activity = MapPickupTest.startCentred();
		SearchFragment search = openSearch(activity);
		// Waiting for the quick pick first means the search screen is ready before the text is
		// typed.
		pickList(search, QuickPickFragment.class);

		((EditText) search.getView().findViewById(R.id.txtSearch)).setText("otley road");
		ListView results = (ListView) search.getView().findViewById(R.id.lstSearchResults);
		// Typed results hide the quick pick container, so its being GONE shows that the results
		// list is in use.
		waitFor(() -> search.getView().findViewById(R.id.frgSearchPOI).getVisibility() == View.GONE);
		SimpleModeTest.pick(results, "Otley Road");
		assertTrue(placeBookingPickup().contains("Otley Road"));
	}

	@Test
	public void popularPlacesRowLeadsThroughBothLevelsToThePlaces()
	{
		TaxiPro activity = MapPickupTest.startCentred();
		SearchFragment search = openSearch(activity);
		clickQuickPickRow(search, 2131623956L);
		// The first level-1 row leads to the level-2 list.
		clickRow(pickList(search, Level1POIFragment.class), 0);
		// Travel: airports, then railway stations.
		clickRow(pickList(search, Level2POIFragment.class), 1);

		ListView results = (ListView) search.getView().findViewById(R.id.lstSearchResults);
		waitFor(() -> search.getView().findViewById(R.id.frgSearchPOI).getVisibility() == View.GONE);
		SimpleModeTest.pick(results, "Leeds Station");
		assertTrue(placeBookingPickup().contains("Leeds Station"));
	}

	@Test
	public void nearbyRowListsThePlacesAndBackReturnsToTheQuickPick()
	{
		TaxiPro activity = MapPickupTest.startCentred();
		SearchFragment search = openSearch(activity);
		View quickPick = search.getView().findViewById(R.id.frgSearchPOI);
		clickQuickPickRow(search, 2131623955L);
		// The nearby places replace the quick pick, which is then hidden.
		waitFor(() -> quickPick.getVisibility() == View.GONE);
		// goBack from the results brings the quick pick back inside the same overlay instead of
		// closing the search.
		search.goBack();
		assertEquals(View.VISIBLE, quickPick.getVisibility());
		assertTrue(OverlayController.INSTANCE.getCurrentOverlayFragment() == search);

		// Clicking the same row again shows that it still works after going back.
		clickQuickPickRow(search, 2131623955L);
		waitFor(() -> quickPick.getVisibility() == View.GONE);
		SimpleModeTest.pick((ListView) search.getView().findViewById(R.id.lstSearchResults), "Kirkgate Market");
		assertTrue(placeBookingPickup().contains("Kirkgate Market"));
	}

	@Test
	public void editedHouseNumberGoesIntoThePickup()
	{
		TaxiPro activity = MapPickupTest.startCentred();
		activity.findViewById(R.id.cvEditAddress).performClick();
		// The editor opens with a half-second animation.
		waitFor(() -> {
			// Moves the main looper clock on by 100 ms on each poll, so the half-second animation
			// ends within a few polls.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return activity.findViewById(R.id.rlEditRegion).getVisibility() == View.VISIBLE;
		});
		((EditText) activity.findViewById(R.id.txtHouseNo)).setText("7A");
		activity.findViewById(R.id.btnPickup).performClick();

		// The street stays: only some countries edit it, not this one (GB).
		assertEquals("7A Briggate", placeBookingPickup());
	}

	/** A place set while there is no booking yet becomes the pickup; the same address found twice is one. */
	@Test
	public void aPlaceSetBeforeAnyBookingBecomesThePickup()
	{
		TaxiPro activity = MapPickupTest.startCentred();
		SearchFragment search = openSearch(activity);
		clickQuickPickRow(search, 2131623955L);
		ListView results = (ListView) search.getView().findViewById(R.id.lstSearchResults);
		// A one-element array, so the lambda can store the row it finds.
		NewFormatPointOfInterest[] market = {null};
		waitFor(() -> {
			for (int i = 0; i < results.getAdapter().getCount(); i++)
			{
				Object item = results.getAdapter().getItem(i);
				if (item instanceof NewFormatPointOfInterest && ((NewFormatPointOfInterest) item).getFirstLine(true).contains("Kirkgate Market"))
				{
					market[0] = (NewFormatPointOfInterest) item;
				}
			}
			return market[0] != null;
		});
		// Calls onSetPOI directly with the found place, without clicking its row.
		activity.onSetPOI(market[0]);
		assertTrue(placeBookingPickup().contains("Kirkgate Market"));

		// The set keeps one element only if the two addresses built from the same coordinates are
		// equal and share a hash code.
		assertEquals(1, new HashSet<>(Arrays.asList(PlaceBookingTest.address(53.7980, -1.5420), PlaceBookingTest.address(53.7980, -1.5420))).size());
	}
}
