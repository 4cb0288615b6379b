/*
 * Follows a booking from dispatch to completion, with the server moved on through
 * BookingEventsTest helpers. Once the dispatch alert is accepted, the tracking overlay must show
 * the car details that a direct CarDetailsRequest returns, the vendor and an ETA. The car's map
 * marker, read by reflection from TaxiPro's static dispatch field, must move nearer a fixed
 * latitude on a later poll. Completion must then open the journey-complete overlay with a cost.
 */
package com.ralvirex.premium;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.ralvirex.premium.fragment.JourneyCompleteFragment;
import com.ralvirex.premium.fragment.TrackingFragment;
import com.ralvirex.premium.taxipro.model.entities.CarDetails;
import com.ralvirex.premium.taxipro.model.requests.CarDetailsRequest;
import com.ralvirex.premium.taxipro.model.respsonses.CarDetailsResponse;
import com.ralvirex.premium.util.AppStateController.AppState;
import com.ralvirex.premium.util.OverlayController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A dispatched booking is tracked (car details, the car's marker moving, the
 * route's ETA), then the journey-complete overlay shows when it completes.
 */
public class TrackingTest extends AppTestCase
{
	private static LatLng car() throws Exception
	{
		// dispatch is a private static field of TaxiPro holding the car's marker. Reflection lets
		// the test read it, and get(null) works because the field is static.
		Field dispatch = TaxiPro.class.getDeclaredField("dispatch");
		dispatch.setAccessible(true);
		Marker marker = (Marker) dispatch.get(null);
		// null means no marker yet, which the wait further down relies on before any position is
		// compared.
		return marker == null ? null : marker.getPosition();
	}

	private static String text(View view, int id)
	{
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void tracksTheDispatchedCarUntilTheJourneyIsComplete() throws Exception
	{
		TaxiPro activity = Robolectric.buildActivity(TaxiPro.class).setup().get();
		logIn(activity);
		int id = BookingEventsTest.bookAndReload();
		BookingEventsTest.advance(server, id, "dispatched");
		// The dispatch alert must be accepted through its positive button before the tracking
		// overlay is waited for.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> OverlayController.INSTANCE.getCurrentOverlayFragment() instanceof TrackingFragment
				&& OverlayController.INSTANCE.getCurrentOverlayFragment().getView() != null);
		View tracking = OverlayController.INSTANCE.getCurrentOverlayFragment().getView();

		CarDetailsRequest request = new CarDetailsRequest();
		request.setBookingId(id);
		// The expected driver and registration come from the server itself, so the assertions do
		// not rest on fixed driver data.
		CarDetails details = ((CarDetailsResponse) call(request)).getResult().getCarDetails();
		waitFor(() -> details.getDriverName().equals(text(tracking, R.id.lblTrackingDriver)));
		assertEquals(details.getVehicleRegistration(), text(tracking, R.id.lblTrackingRegistration));
		assertEquals("Aire Cars", text(tracking, R.id.lblTrackingVendor));
		// The ETA comes from the route between the car and the pickup.
		waitFor(() -> text(tracking, R.id.lblTrackingEtaTime).endsWith("mins"));

		// The car drives towards the pickup; the next location poll moves its marker.
		waitFor(() -> car() != null);
		LatLng before = car();
		// The real sleep gives the car time to move, and idling five seconds of main-looper time
		// runs delayed work such as the next location poll.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		waitFor(() -> car().latitude != before.latitude || car().longitude != before.longitude);
		// Nearer means a smaller latitude gap. For example, moving from 53.8000 to 53.7990 cuts
		// the gap from 0.0020 to 0.0010.
		assertTrue(Math.abs(car().latitude - 53.7980) < Math.abs(before.latitude - 53.7980));

		BookingEventsTest.advance(server, id, "onboard");
		// The state is checked right after advance returns, with no wait.
		assertEquals(AppState.MAIN, activity.getAppStateController().getAppState());
		BookingEventsTest.advance(server, id, "completed");
		// The cost label is filled in after the overlay first shows, so the wait also requires it
		// to be non-empty.
		waitFor(() -> OverlayController.INSTANCE.getCurrentOverlayFragment() instanceof JourneyCompleteFragment
				&& OverlayController.INSTANCE.getCurrentOverlayFragment().getView() != null
				&& !text(OverlayController.INSTANCE.getCurrentOverlayFragment().getView(), R.id.lblJourneyCost).isEmpty());
		View complete = OverlayController.INSTANCE.getCurrentOverlayFragment().getView();
		assertEquals("Aire Cars", text(complete, R.id.lblJourneyVendor));
	}
}
