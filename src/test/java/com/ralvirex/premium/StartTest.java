/*
 * Each test waits until the register overlay is current and attached before asserting anything,
 * because the overlay is not there yet when setup returns. The first test then checks the content
 * fragment, the drawer, the REGISTER state and which part of the overlay is visible. The second
 * turns the map off before building the activity and presses back to close the overlay, after
 * which SIMPLE_MAIN and the simple-mode content fragment are expected.
 */
package com.ralvirex.premium;

import android.view.View;
import android.view.ViewGroup;

import com.ralvirex.premium.fragment.MapModeFragment;
import com.ralvirex.premium.fragment.NavigationFragment;
import com.ralvirex.premium.fragment.RegisterFragment;
import com.ralvirex.premium.fragment.SimpleModeFragment;
import com.ralvirex.premium.util.AppStateController.AppState;
import com.ralvirex.premium.util.OverlayController;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * TaxiPro starts, reads Config.xml, shows the main screen and the drawer, and on a first
 * run opens the register overlay.
 */
public class StartTest extends AppTestCase
{
	@Test
	public void firstStartShowsMapDrawerAndRegisterForm()
	{
		TaxiPro activity = Robolectric.buildActivity(TaxiPro.class).setup().get();
		waitFor(() -> OverlayController.INSTANCE.getCurrentOverlayFragment() instanceof RegisterFragment
				&& OverlayController.INSTANCE.getCurrentOverlayFragment().getView() != null);

		// A value known to be in Config.xml shows that the file was read into the app's config.
		assertEquals("Leeds", TaxiProApp.getConfig().SEARCH_PART_1);
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frgContent) instanceof MapModeFragment);
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frmNavigationMenu) instanceof NavigationFragment);
		// A non-empty item container shows that the drawer built its entries, not only that its
		// fragment was attached.
		assertTrue(((ViewGroup) activity.findViewById(R.id.llNavigationItems)).getChildCount() > 0);
		assertEquals(AppState.REGISTER, activity.mAppStateController.getAppState());
		// First run: the register form, not the login inlay.
		View overlay = OverlayController.INSTANCE.getCurrentOverlayFragment().getView();
		assertEquals(View.VISIBLE, overlay.findViewById(R.id.sv_register_form).getVisibility());
		assertEquals(View.GONE, overlay.findViewById(R.id.frg_register_login_inlay).getVisibility());
	}

	@Test
	public void mainScreenIsTheSimpleModeWhenTheMapIsSwitchedOff()
	{
		// Set before the activity is built, so the main screen is chosen with the map already off.
		TaxiProApp.setShowMap(false);
		TaxiPro activity = Robolectric.buildActivity(TaxiPro.class).setup().get();
		waitFor(() -> OverlayController.INSTANCE.getCurrentOverlayFragment() instanceof RegisterFragment
				&& OverlayController.INSTANCE.getCurrentOverlayFragment().isAdded());

		// Closing the register overlay shows the main screen.
		activity.onBackPressed();
		waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frgContent) instanceof SimpleModeFragment);
		// SIMPLE_MAIN, not MAIN, is the expected state because the map is off.
		assertEquals(AppState.SIMPLE_MAIN, activity.mAppStateController.getAppState());
	}
}
