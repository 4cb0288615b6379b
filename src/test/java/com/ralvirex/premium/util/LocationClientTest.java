/*
 * Takes the LocationClient singleton through one location fix under Robolectric. The test grants
 * both location permissions, registers a callback that records each location, starts updates and
 * connects. It then has the shadow LocationManager report a GPS fix, and checks that exactly one
 * location reached the callback and that the client's current location matches it. The finally
 * block removes the callback and disconnects, so the shared INSTANCE keeps no listener from this
 * test.
 */
package com.ralvirex.premium.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationClientTest
{
	@Test
	public void locationGivenToTheLocationManagerReachesTheListener()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		final List<Location> seen = new ArrayList<>();
		LocationClient.LocationCallbacks callbacks = new LocationClient.LocationCallbacks()
		{
			@Override
			public void onLocationChanged(Location location)
			{
				seen.add(location);
			}

			@Override
			public void onConnected()
			{
			}

			@Override
			public void onConnectionFailed()
			{
			}
		};
		LocationClient.INSTANCE.init(activity);
		LocationClient.INSTANCE.registerLocationCallback(callbacks);
		try
		{
			LocationClient.INSTANCE.setRequestingLocationUpdates(true);
			LocationClient.INSTANCE.connect();
			// Runs the tasks queued on the main looper, so anything connect posted there has run
			// before the fix is simulated.
			ShadowLooper.idleMainLooper();

			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(53.8008);
			fix.setLongitude(-1.5491);
			fix.setTime(System.currentTimeMillis());
			shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
			// The looper is run again because delivery to the listener may be queued as well.
			ShadowLooper.idleMainLooper();

			assertEquals(1, seen.size());
			assertEquals(53.8008, seen.get(0).getLatitude(), 1e-9);
			assertEquals(-1.5491, LocationClient.INSTANCE.getCurrentLocation().getLongitude(), 1e-9);
		}
		finally
		{
			LocationClient.INSTANCE.removeLocationCallbacks(callbacks);
			LocationClient.INSTANCE.stopLocationUpdates();
			LocationClient.INSTANCE.disconnect();
		}
	}
}
