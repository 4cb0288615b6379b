/*
 * Robolectric tests drive the TaxiPro activity's navigation drawer. Each test builds the activity
 * through start(), which waits until the drawer's row container has children. titles() and row()
 * then read and click rows by their visible title. The tests cover the rows for a logged-out and a
 * logged-in user, the about sub-list with its back button, the website and share intents, the map
 * toggle that swaps the content fragment and flips TaxiProApp.isShowMap(), and the debug dialog
 * that moves the activity's position.
 */
package com.ralvirex.premium;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.maps.model.LatLng;
import com.ralvirex.premium.fragment.MapModeFragment;
import com.ralvirex.premium.fragment.SimpleModeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer, the about list, share and the show-map toggle, and the debug menu.
 */
public class NavigationTest extends AppTestCase
{
	@Test
	public void drawerListsTheItemsOfALoggedOutAndALoggedInUser()
	{
		TaxiPro activity = start();
		// A fresh activity has no user logged in, so only the two rows every user sees are listed.
		assertEquals(Arrays.asList("Show map", "About"), titles(activity));

		logIn(activity);
		// The drawer is refilled some time after login, so the test polls until there are more
		// than the two logged-out rows before it compares the full list.
		waitFor(() -> titles(activity).size() > 2);
		assertEquals(Arrays.asList("My bookings", "Track your car", "My profile", "Credit cards", "Accounts",
				"Show map", "About"), titles(activity));

		// No booking has been placed in this test, so tracking shows a toast instead of opening
		// anything.
		row(activity, "Track your car").performClick();
		assertEquals(activity.getString(R.string.no_bookings_to_track), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutListShowsTheContactsAndGoesBack()
	{
		TaxiPro activity = start();
		// The back button is fetched before the click so that the same view can be checked as it
		// appears and hides again.
		View back = activity.findViewById(R.id.mnuBack);
		row(activity, "About").performClick();
		assertEquals(View.VISIBLE, back.getVisibility());
		assertEquals(Arrays.asList("Website", "Twitter", "Facebook", "Phone", "Email"), titles(activity));
		// The Phone row's summary label must hold the number from the app config, not a fixed
		// string.
		assertEquals(TaxiProApp.getConfig().PHONE,
				((TextView) row(activity, "Phone").findViewById(R.id.lblNavigationSummary)).getText().toString());

		row(activity, "Website").performClick();
		// Website starts a view intent instead of changing the list, and Robolectric records that
		// intent as the next started activity.
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(TaxiProApp.getConfig().WEBSITE, web.getDataString());

		back.performClick();
		assertEquals(View.GONE, back.getVisibility());
		assertEquals(Arrays.asList("Show map", "About"), titles(activity));

		activity.findViewById(R.id.btn_menu_share).performClick();
		// The started activity is a chooser, and the share intent itself travels in its
		// EXTRA_INTENT extra, where the text is checked.
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Book your taxi with TaxiPro - https://www.example.com/app", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void showMapToggleSwitchesBetweenMapAndSimpleMode()
	{
		TaxiPro activity = start();
		ToggleButton toggle = (ToggleButton) row(activity, "Show map").findViewById(R.id.btnToggle);
		// Map mode is on at start, so the toggle begins checked.
		assertTrue(toggle.isChecked());

		// The switch is posted 100 ms after the click.
		toggle.performClick();
		// Idling the main looper by 100 ms runs the posted switch, and the fragment swap is then
		// polled for.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frgContent) instanceof SimpleModeFragment);
		assertFalse(TaxiProApp.isShowMap());

		toggle.performClick();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frgContent) instanceof MapModeFragment);
		assertTrue(TaxiProApp.isShowMap());
	}

	@Test
	public void debugMenuOpensAndMovesTheMap()
	{
		TaxiPro activity = start();
		// The debug button is checked only once the activity has a position, because the final
		// comparison reads that position.
		waitFor(() -> activity.getPosition() != null);
		View debug = activity.findViewById(R.id.btn_martin_debug);
		assertEquals(View.VISIBLE, debug.getVisibility());

		debug.performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Use staging server", ((ListView) menu.findViewById(R.id.dialog_list_view)).getAdapter().getItem(0));
		((EditText) menu.findViewById(R.id.debug_lat_edit)).setText("53.8");
		((EditText) menu.findViewById(R.id.debug_lng_edit)).setText("-1.55");
		menu.findViewById(R.id.debug_go_to_latlng_btn).performClick();
		// LatLng equality compares both coordinates, so the wait ends only when the position is
		// exactly the typed point.
		waitFor(() -> activity.getPosition().equals(new LatLng(53.8, -1.55)));
	}

	/**
	 * Builds the activity through its whole lifecycle, then waits until the drawer container
	 * exists and holds rows, because titles() and row() read it directly.
	 */
	private static TaxiPro start()
	{
		TaxiPro activity = Robolectric.buildActivity(TaxiPro.class).setup().get();
		waitFor(() -> activity.findViewById(R.id.llNavigationItems) != null
				&& ((ViewGroup) activity.findViewById(R.id.llNavigationItems)).getChildCount() > 0);
		return activity;
	}

	/**
	 * Reads each drawer row's title label in child order. That order is what the tests compare
	 * against.
	 */
	private static List<String> titles(TaxiPro activity)
	{
		ViewGroup rows = (ViewGroup) activity.findViewById(R.id.llNavigationItems);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < rows.getChildCount(); i++)
		{
			titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.lblNavigationTitle)).getText().toString());
		}
		return titles;
	}

	private static View row(TaxiPro activity, String title)
	{
		ViewGroup rows = (ViewGroup) activity.findViewById(R.id.llNavigationItems);
		// Finds the row by its title's index. An absent title gives -1, getChildAt returns null,
		// and the caller's click throws.
		return rows.getChildAt(titles(activity).indexOf(title));
	}
}
