package com.ralvirex.premium;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.google.android.gms.maps.model.Circle;
import com.ralvirex.premium.entities.POIMarker;
import com.ralvirex.premium.util.AppStateController.AppState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing the pickup on the map (centre on me, nearest address, taxis and ETA, coverage). */
public class MapPickupTest extends AppTestCase
{
	static TaxiPro startLoggedIn()
	{
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		TaxiProApp.setShowMap(true);
		TaxiPro activity = Robolectric.buildActivity(TaxiPro.class).setup().get();
		logIn(activity);
		// Logged in behind the register overlay: back to the main screen, as the overlay does.
		activity.showMainScreen();
		waitFor(() -> activity.getAppStateController().getAppState() == AppState.MAIN);
		return activity;
	}

	/** Hands the device position to Android's LocationManager, where the fused-location stand-in reads it. */
	static void locateAt(double lat, double lng)
	{
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	/** Logs in and centres the map on the device, on Briggate, through the centre-on-me button. */
	static TaxiPro startCentred()
	{
		TaxiPro activity = startLoggedIn();
		activity.findViewById(R.id.btnCenterOnMe).performClick();
		// The fix is given again until the location client, which connects on its own, hands it
		// on; the address lookup waits 500 ms after the camera stops: the looper's clock runs on.
		waitFor(() -> {
			locateAt(53.7970, -1.5422);
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
			return ((TextView) activity.findViewById(R.id.txtAddressLine1)).getText().toString().contains("Briggate");
		});
		return activity;
	}

	@Test
	public void centreOnMeShowsTheNearestAddressNearbyTaxisAndTheirEta()
	{
		TaxiPro activity = startCentred();
		waitFor(() -> ((TextView) activity.findViewById(R.id.lblEtaMins)).getText().toString().matches("\\d+"));
		List<POIMarker> taxis = ReflectionHelpers.getField(activity, "taxis");
		assertTrue(taxis.size() >= 3);
		assertTrue(activity.findViewById(R.id.btnPickup).isEnabled());
	}

	@Test
	public void coverageStateDrawsOneCirclePerVendor()
	{
		TaxiPro activity = startLoggedIn();
		activity.getAppStateController().setAppState(AppState.SHOW_COVERAGE);
		List<Circle> circles = ReflectionHelpers.getField(activity, "kabx_vendor_coverage");
		waitFor(() -> circles.size() == 2);
		assertTrue(circles.get(0).isVisible());

		activity.getAppStateController().setAppState(AppState.MAIN);
		assertTrue(!circles.get(0).isVisible() && !circles.get(1).isVisible());
	}
}
