/*
 * Robolectric tests walk the place-booking overlay from a chosen pickup to a placed booking. Each
 * result is checked against the server itself through call() and a booking list, not only the
 * screen. address() turns coordinates into the app's address type with a nearest-address request.
 * openPlaceBooking() feeds that address in as the pickup, and quoted() waits until the overlay in
 * front shows a quote. The tests need logIn() before place booking opens, and addCard() before
 * payByCard(). Shared static state, the promotion and the config's cash flag, is reset after use
 * so later tests start clean.
 */
package com.ralvirex.premium;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.JsonObject;
import com.ralvirex.premium.fragment.BookingConfirmationFragment;
import com.ralvirex.premium.fragment.BookingRequirementsFragment;
import com.ralvirex.premium.fragment.DateTimePickerFragment;
import com.ralvirex.premium.fragment.PlaceBookingFragment;
import com.ralvirex.premium.fragment.QuickPickFragment;
import com.ralvirex.premium.fragment.ThreeDSecureFragment;
import com.ralvirex.premium.fragment.WaitingForDriverFragment;
import com.ralvirex.premium.taxipro.model.entities.Booking;
import com.ralvirex.premium.taxipro.model.entities.BookingDescription;
import com.ralvirex.premium.taxipro.model.entities.NewFormatAddress;
import com.ralvirex.premium.taxipro.model.entities.Offer;
import com.ralvirex.premium.taxipro.model.entities.PromotionDetail;
import com.ralvirex.premium.taxipro.model.entities.SagePay3DAuth;
import com.ralvirex.premium.taxipro.model.gson.GsonHelper;
import com.ralvirex.premium.taxipro.model.requests.AddCreditCardRequest;
import com.ralvirex.premium.taxipro.model.requests.BookingListRequest;
import com.ralvirex.premium.taxipro.model.requests.NearestAddressRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BookingListResponse;
import com.ralvirex.premium.taxipro.model.respsonses.NearestAddressResponse;
import com.ralvirex.premium.util.AppStateController;
import com.ralvirex.premium.util.OverlayController;
import com.ralvirex.premium.util.PromotionsTool;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Placing a booking from the place-booking overlay, and its payment-method rules. */
public class PlaceBookingTest extends AppTestCase
{
	/** The server's address nearest the point, as the app's own lookup gets it. */
	static NewFormatAddress address(double lat, double lng)
	{
		// The request goes through the test's call() helper. The old-format reply is converted
		// because onAddressSelected takes a NewFormatAddress.
		NearestAddressRequest request = new NearestAddressRequest();
		request.setLatitude(lat);
		request.setLongitude(lng);
		return NewFormatAddress.parseFromOldAddress(((NearestAddressResponse) call(request)).getAddress());
	}

	/** Picks a Briggate pickup and waits for place booking to show its first quote. */
	static PlaceBookingFragment openPlaceBooking(TaxiPro activity)
	{
		// The coordinates resolve to an address on Briggate, which the first test checks on the
		// pickup label.
		activity.onAddressSelected(address(53.7980, -1.5420), QuickPickFragment.SelectionType.PICKUP);
		return quoted(activity);
	}

	/** The overlay in front once it shows a quote (popping back to it leaves OverlayController's current one behind). */
	static PlaceBookingFragment quoted(TaxiPro activity)
	{
		// The overlay must be a PlaceBookingFragment, must have a view, and must show its quote
		// label. Checking the view before calling findViewById keeps the wait from throwing while
		// the overlay is still being built.
		waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frgOverlay) instanceof PlaceBookingFragment
				&& activity.getSupportFragmentManager().findFragmentById(R.id.frgOverlay).getView() != null
				&& activity.getSupportFragmentManager().findFragmentById(R.id.frgOverlay).getView().findViewById(R.id.lblQuote).getVisibility() == View.VISIBLE);
		return (PlaceBookingFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frgOverlay);
	}

	static List<BookingDescription> serverBookings()
	{
		BookingListRequest list = new BookingListRequest();
		list.setRetrieveOptions(0);
		// Callers take entry 0 as the booking they have just placed.
		return ((BookingListResponse) call(list)).getResult().getBookings();
	}

	@Test
	public void placesABookingWithItsChoicesAndWaitsForTheDriver()
	{
		TaxiPro activity = Robolectric.buildActivity(TaxiPro.class).setup().get();
		logIn(activity);
		// The promotion and account steps below need both of the user's accounts loaded into the
		// session first.
		waitFor(() -> TaxiProApp.getSession().getAccounts().size() == 2);
		PromotionsTool.applyPromoCode(activity, "WELCOME10");
		// Applying the code finishes later, so place booking is opened only once the promotion is
		// stored, letting its details label be filled.
		waitFor(() -> PromotionsTool.getPromo() != null);
		View view = openPlaceBooking(activity).getView();
		assertEquals("10% off your next journey", ((TextView) view.findViewById(R.id.lblPromotionDetails)).getText().toString());
		assertTrue(((TextView) view.findViewById(R.id.lblPickupAddress1)).getText().toString().contains("Briggate"));

		// A promotion that isn't for account bookings leaves while an account pays and comes back
		// with cash; the account chosen stays chosen.
		JsonObject notForAccounts = GsonHelper.get().toJsonTree(PromotionsTool.getPromo()).getAsJsonObject();
		notForAccounts.addProperty("ForAccountBookings", false);
		PromotionsTool.setPromo(GsonHelper.get().fromJson(notForAccounts, PromotionDetail.class));
		view.findViewById(R.id.btnAccount).performClick();
		assertEquals(View.GONE, view.findViewById(R.id.lblPromotionDetails).getVisibility());
		Spinner accounts = view.findViewById(R.id.spnChosenAccount);
		select(accounts, "Travel Purse");
		// The wait covers both the spinner and the booking, because the chosen account reaches the
		// booking's account id only after the spinner's selection changes.
		waitFor(() -> "Travel Purse".equals(accounts.getSelectedItem()) && "502".equals(activity.getBooking().getAccountId()));
		view.findViewById(R.id.btnCash).performClick();
		assertEquals(View.VISIBLE, view.findViewById(R.id.lblPromotionDetails).getVisibility());
		view.findViewById(R.id.btnAccount).performClick();
		assertEquals("502", activity.getBooking().getAccountId());
		// The booking is left on cash, so the promotion applies when it is placed, which the
		// server check of the promotion amount confirms.
		view.findViewById(R.id.btnCash).performClick();

		// Dropoff through the dropoff search, as the fare-quote row opens it.
		view.findViewById(R.id.rlFareQuote).performClick();
		waitFor(() -> activity.getAppStateController().getAppState() == AppStateController.AppState.QUICK_PICK_DROPOFF);
		activity.onAddressSelected(address(53.8250, -1.5840), QuickPickFragment.SelectionType.DROPOFF);
		// The view is fetched again through quoted(), which waits for the quote that includes the
		// dropoff.
		view = quoted(activity).getView();
		assertTrue(((TextView) view.findViewById(R.id.lblDropoffAddress1)).getText().toString().contains("Otley Road"));
		// With both pickup and dropoff known, the quote text is expected to be marked as fixed.
		assertTrue(((TextView) view.findViewById(R.id.lblQuote)).getText().toString().contains("(fixed)"));

		// Passengers through the picker: the list's first visible row is the count.
		view.findViewById(R.id.rlPassengers).performClick();
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("PASSENGERPICKER") != null
				&& activity.getSupportFragmentManager().findFragmentByTag("PASSENGERPICKER").getView() != null);
		View picker = activity.getSupportFragmentManager().findFragmentByTag("PASSENGERPICKER").getView();
		((ListView) picker.findViewById(R.id.listNumber)).setSelection(4);
		waitFor(() -> ((ListView) picker.findViewById(R.id.listNumber)).getFirstVisiblePosition() == 4);
		picker.findViewById(R.id.btnOK).performClick();

		// Vehicle: the requirements overlay writes into the booking.
		quoted(activity).getView().findViewById(R.id.rlRequirements).performClick();
		waitFor(() -> OverlayController.INSTANCE.getCurrentOverlayFragment() instanceof BookingRequirementsFragment
				&& OverlayController.INSTANCE.getCurrentOverlayFragment().getView() != null);
		View requirements = OverlayController.INSTANCE.getCurrentOverlayFragment().getView();
		((RadioGroup) requirements.findViewById(R.id.rgVehicleTypes)).check(3);
		((TextView) requirements.findViewById(R.id.txtDriverNote)).setText("Ring the bell");
		requirements.findViewById(R.id.btnRequirementsDone).performClick();
		// The note reaches the booking as soon as Done is clicked, so it is checked before the
		// place-booking view is fetched again.
		assertEquals("Ring the bell", activity.getBooking().getNote());
		view = quoted(activity).getView();
		assertEquals("5", ((TextView) view.findViewById(R.id.lblPassengers)).getText().toString());
		assertTrue(((TextView) view.findViewById(R.id.lblRequirementsDescription)).getText().toString().contains("People carrier"));

		view.findViewById(R.id.btnPlaceBooking).performClick();
		waitFor(() -> OverlayController.INSTANCE.getCurrentOverlayFragment() instanceof WaitingForDriverFragment);
		// Status, vehicle, passengers, dropoff and discount are read from the server's copy, so
		// each must have been sent with the booking.
		BookingDescription booked = serverBookings().get(0);
		assertEquals(BookingDescription.BookingStatus.BOOKEDACTIVE, booked.getStatus());
		assertEquals(Booking.VehicleType.MPV, booked.getVehicle());
		assertEquals(Integer.valueOf(5), booked.getPassengers());
		assertTrue(booked.getDropoff().getAddressText().contains("Otley Road"));
		assertTrue(booked.getTotalPromotionsAmount() > 0);
	}

	/** The promotion is kept in a static; later tests start without it. */
	@After
	public void forgetPromotion()
	{
		PromotionsTool.setPromo(null);
	}

	/**
	 * Saves a Visa card for the logged-in user straight through the server. Expiring in December
	 * of next year keeps the card in date whenever the test runs.
	 */
	static void addCard(String number)
	{
		AddCreditCardRequest card = new AddCreditCardRequest();
		card.setCreditCardType("VISA");
		card.setCreditCardNumber(number);
		card.setExpirationMonth(12);
		card.setExpirationYear(Calendar.getInstance().get(Calendar.YEAR) + 1);
		card.setCVCCode("123");
		call(card);
	}

	/** Card: the default card is looked up, then placing asks for the password. */
	static void payByCard(TaxiPro activity, PlaceBookingFragment placeBooking)
	{
		placeBooking.getView().findViewById(R.id.btnCreditCard).performClick();
		// quoted() waits for the overlay to show a quote again after the card choice, and only
		// then is Place booking clicked.
		quoted(activity).getView().findViewById(R.id.btnPlaceBooking).performClick();
		// The auth fragment is found by its tag, and it needs a view before its password field can
		// be filled.
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("Auth") != null
				&& activity.getSupportFragmentManager().findFragmentByTag("Auth").getView() != null);
		View auth = activity.getSupportFragmentManager().findFragmentByTag("Auth").getView();
		((TextView) auth.findViewById(R.id.txtAuthorisation)).setText("secret1");
		auth.findViewById(R.id.btnAuthorisationOk).performClick();
	}

	@Test
	public void booksByCardForLaterAfterThePasswordCheck()
	{
		// The controller is kept so that the activity can be recreated later in the test.
		ActivityController<TaxiPro> controller = Robolectric.buildActivity(TaxiPro.class).setup();
		TaxiPro activity = controller.get();
		logIn(activity);
		addCard("4111111111111111");
		PlaceBookingFragment placeBooking = openPlaceBooking(activity);

		// Tomorrow, through the date and time picker.
		placeBooking.getView().findViewById(R.id.rlTime).performClick();
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("TIMEPICKER") != null
				&& activity.getSupportFragmentManager().findFragmentByTag("TIMEPICKER").getView() != null);
		DateTimePickerFragment picker = (DateTimePickerFragment) activity.getSupportFragmentManager().findFragmentByTag("TIMEPICKER");
		((ListView) picker.getView().findViewById(R.id.listDates)).setSelection(1);
		waitFor(() -> ((ListView) picker.getView().findViewById(R.id.listDates)).getFirstVisiblePosition() == 1);
		picker.getView().findViewById(R.id.btnOK).performClick();
		quoted(activity);
		assertFalse(activity.getString(R.string.asap).equals(
				((TextView) placeBooking.getView().findViewById(R.id.lblDateTime)).getText().toString()));

		payByCard(activity, placeBooking);
		// This card booking for later ends in a confirmation dialog with status CONFIRMED. The
		// cash booking for now in the first test instead goes on to wait for a driver.
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof BookingConfirmationFragment);
		BookingDescription booked = serverBookings().get(0);
		assertEquals(BookingDescription.BookingStatus.CONFIRMED, booked.getStatus());
		assertTrue(booked.getPaidByCreditCard());
		assertTrue(booked.getCreditCardNo().endsWith("1111"));

		// Turning the device recreates the confirmation, which still shows the booking.
		controller.recreate();
		waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag("dialog") instanceof BookingConfirmationFragment
				&& controller.get().getSupportFragmentManager().findFragmentByTag("dialog").getView() != null);
		View confirmation = controller.get().getSupportFragmentManager().findFragmentByTag("dialog").getView();
		assertEquals(booked.getVendorName(), ((TextView) confirmation.findViewById(R.id.lblVendorName)).getText().toString());
	}

	/** Placing without a held offer searches first; when that fails the user can place again. */
	@Test
	public void aFailedSearchLeavesPlacingOpen()
	{
		TaxiPro activity = Robolectric.buildActivity(TaxiPro.class).setup().get();
		logIn(activity);
		View view = openPlaceBooking(activity).getView();
		// With the test server stopped, every later request fails.
		server.stop();
		// Cash is clicked after the stop, so the quote it starts cannot return an offer. The test
		// waits for the quote's progress bar to hide before placing.
		view.findViewById(R.id.btnCash).performClick();
		waitFor(() -> view.findViewById(R.id.prgQuote).getVisibility() == View.GONE);
		view.findViewById(R.id.btnPlaceBooking).performClick();
		waitFor(() -> ShadowToast.showedToast(activity.getString(R.string.error_booking_error)));
		// After the failure toast, the button must still be enabled so that the user can retry.
		assertTrue(view.findViewById(R.id.btnPlaceBooking).isEnabled());
	}

	/** The user leaves (the activity goes) while the booking is confirmed: its reply finds no screen to touch. */
	@Test
	public void leavingWhileTheOfferIsConfirmed()
	{
		ActivityController<TaxiPro> controller = Robolectric.buildActivity(TaxiPro.class).setup();
		logIn(controller.get());
		openPlaceBooking(controller.get()).getView().findViewById(R.id.btnPlaceBooking).performClick();
		// The activity is paused, stopped and destroyed right after placing, while the request may
		// still be in flight.
		controller.pause().stop().destroy();
		// The server still records the booking. Idling the main looper for a second then runs any
		// reply callbacks with no activity, and the test passes if none of them throws.
		waitFor(() -> serverBookings().size() == 1);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	@Test
	public void threeDSecureConfirmsACardBookingWhenTheIssuerAsks() throws Exception
	{
		TaxiPro activity = Robolectric.buildActivity(TaxiPro.class).setup().get();
		logIn(activity);
		addCard("4000000000003063");
		payByCard(activity, openPlaceBooking(activity));
		waitFor(() -> OverlayController.INSTANCE.getCurrentOverlayFragment() instanceof ThreeDSecureFragment
				&& OverlayController.INSTANCE.getCurrentOverlayFragment().getView() != null);
		ThreeDSecureFragment secure = (ThreeDSecureFragment) OverlayController.INSTANCE.getCurrentOverlayFragment();
		secure.getView().findViewById(R.id.btnThreeDSecureContinue).performClick();

		// The issuer's password form posts to its ACS, which sends the web view on to the booking.
		SagePay3DAuth auth = GsonHelper.get().fromJson(secure.getArguments().getString(ThreeDSecureFragment.BOOKING_OFFER_KEY), Offer.class)
				.getOffer().getSagePay3DAuth();
		HttpURLConnection acs = (HttpURLConnection) new URL(auth.getAcsUrl()).openConnection();
		// Redirects are not followed, so the 303 status and its Location header can be read here.
		acs.setInstanceFollowRedirects(false);
		acs.setDoOutput(true);
		// The issuer form's post is made directly over HTTP with the PaReq and the password, not
		// through the web view.
		acs.getOutputStream().write(("PaReq=" + auth.getPaReq() + "&password=secret1").getBytes(StandardCharsets.UTF_8));
		assertEquals(HttpURLConnection.HTTP_SEE_OTHER, acs.getResponseCode());
		WebView web = secure.getView().findViewById(R.id.wvCcThreeDSecure);
		// The Location header is resolved against the ACS URL in case it is relative. It is then
		// handed to the web view's client as a finished page, which moves the fragment on to the
		// booking.
		shadowOf(web).getWebViewClient().onPageFinished(web, new URL(new URL(auth.getAcsUrl()), acs.getHeaderField("Location")).toString());
		waitFor(() -> OverlayController.INSTANCE.getCurrentOverlayFragment() instanceof WaitingForDriverFragment);
		assertTrue(serverBookings().get(0).getPaidByCreditCard());
	}

	/** Without cash (Config) the card is the default; the user's accounts add the account button and pay by the one chosen. */
	@Test
	public void paymentMethodsFollowConfigAndTheChosenAccount()
	{
		// The config object is shared, so cash is switched off here and restored in finally even
		// when an assertion fails.
		TaxiProApp.getConfig().CASH_PAYMENT_ENABLED = false;
		try
		{
			TaxiPro activity = Robolectric.buildActivity(TaxiPro.class).setup().get();
			logIn(activity);
			waitFor(() -> TaxiProApp.getSession().getAccounts().size() == 2);
			View view = openPlaceBooking(activity).getView();
			assertEquals(View.GONE, view.findViewById(R.id.btnCash).getVisibility());
			assertTrue(((ToggleButton) view.findViewById(R.id.btnCreditCard)).isChecked());
			assertEquals(View.VISIBLE, view.findViewById(R.id.btnAccount).getVisibility());

			// Card without a saved card: placing sends the user to add one.
			view.findViewById(R.id.btnPlaceBooking).performClick();
			waitFor(() -> activity.getAppStateController().getAppState() == AppStateController.AppState.CREDIT_CARD
					&& OverlayController.INSTANCE.getCurrentOverlayFragment().getView() != null);
			assertEquals(activity.getString(R.string.no_credit_card_attached), ShadowToast.getTextOfLatestToast());
			// Back leaves the card screen and returns to place booking.
			activity.onBackPressed();

			// Account: the purse account, then the invoiced one, is chosen; the booking goes on the last chosen.
			view = quoted(activity).getView();
			view.findViewById(R.id.btnAccount).performClick();
			// quoted() is called here only for its wait. The spinner is read from the view fetched
			// just above.
			quoted(activity);
			Spinner accounts = view.findViewById(R.id.spnChosenAccount);
			for (String name : new String[] {"Travel Purse", "Leeds Office"})
			{
				select(accounts, name);
				waitFor(() -> name.equals(accounts.getSelectedItem()));
				// Only the first account's id is waited for on the booking. The second is checked
				// after placing, by the account name the server returns.
				if (name.equals("Travel Purse")) waitFor(() -> "502".equals(activity.getBooking().getAccountId()));
			}
			quoted(activity).getView().findViewById(R.id.btnPlaceBooking).performClick();
			waitFor(() -> OverlayController.INSTANCE.getCurrentOverlayFragment() instanceof WaitingForDriverFragment);
			assertEquals("Leeds Office", serverBookings().get(0).getAccountName());
		}
		finally
		{
			TaxiProApp.getConfig().CASH_PAYMENT_ENABLED = true;
		}
	}
}
