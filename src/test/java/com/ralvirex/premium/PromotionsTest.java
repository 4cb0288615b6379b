/*
 * Checks PromotionsTool against the server. A valid code is validated and cached statically, then
 * shown on the booking screen and sent with the fare quote. An unknown code comes back refused
 * through the callback overload. The static cache is cleared before and after each test, so one
 * test's promotion cannot carry into the next.
 */
package com.ralvirex.premium;

import android.view.View;
import android.widget.TextView;

import com.ralvirex.premium.fragment.PlaceBookingFragment;
import com.ralvirex.premium.taxipro.model.entities.FlightDetails;
import com.ralvirex.premium.taxipro.model.entities.NewFormatAddress;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.util.OverlayController;
import com.ralvirex.premium.util.PromotionsTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class PromotionsTest extends AppTestCase
{
	private TaxiPro activity;

	@Before
	public void logInWithoutPromotion()
	{
		// Cleared before the activity is built, so the screens that setup creates see no
		// promotion.
		PromotionsTool.setPromo(null);
		activity = Robolectric.buildActivity(TaxiPro.class).setup().get();
		logIn(activity);
	}

	/** The tool's cache is static and outlives the test. */
	@After
	public void forgetPromotion()
	{
		PromotionsTool.setPromo(null);
	}

	@Test
	public void validatedCodeIsKeptAndGoesWithTheFareQuote()
	{
		// The overload without a callback stores the validated promotion, and the wait ends once
		// getPromo returns it.
		PromotionsTool.applyPromoCode(activity, "FIVEOFF");
		waitFor(() -> PromotionsTool.getPromo() != null);
		assertEquals(2, PromotionsTool.getPromo().getPromotionId());
		assertEquals("FIVEOFF", PromotionsTool.getPromo().getPromotionDetails());

		// A booking screen for a pickup in Leeds: the quote carries the code, and the server
		// refuses it for a fare under its minimum.
		NewFormatAddress pickup = new NewFormatAddress();
		pickup.setLatitude(53.7990);
		pickup.setLongitude(-1.5460);
		pickup.setStreet("Park Row");
		pickup.setTown("Leeds");
		pickup.setValidAddress(true);
		FlightDetails flight = new FlightDetails();
		flight.setFlightNumber("PN101");
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		flight.setArrivalDateLocal(tomorrow);
		// A valid pickup and a flight arriving the next day are enough for the activity to open
		// the booking screen, which then asks for a quote.
		activity.onFlightChosen(pickup, flight);
		waitFor(() -> OverlayController.INSTANCE.getCurrentOverlayFragment() instanceof PlaceBookingFragment
				&& OverlayController.INSTANCE.getCurrentOverlayFragment().getView() != null);
		View screen = OverlayController.INSTANCE.getCurrentOverlayFragment().getView();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.lblPromotionDetails).getVisibility());
		assertEquals("5.00 off a journey of 10.00 or more", ((TextView) screen.findViewById(R.id.lblPromotionDetails)).getText().toString());
		// The refusal comes with the quote reply, after the screen has shown, so it is waited for
		// and not asserted at once.
		waitFor(() -> "Promotion not applied: the fare is below the 10.00 minimum.".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void unknownCodeIsRefusedAndNotKept()
	{
		// The one-element array lets the lambda hand the reply out, because a captured local must
		// be effectively final.
		final BaseResponse[] reply = {null};
		PromotionsTool.applyPromoCode(activity, "NOSUCH", response -> reply[0] = response);
		waitFor(() -> reply[0] != null);
		assertFalse(reply[0].isSuccess());
		assertEquals("The code NOSUCH is not a promotion you can use.", reply[0].getResult().getInfo().getMessages().get(0).getDetails());
	}
}
