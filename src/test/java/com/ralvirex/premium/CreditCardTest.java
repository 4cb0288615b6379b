/*
 * Tests the card screens that TaxiPro shows in its CcFragment overlay: adding a typed or a scanned
 * card, the form's checks, choosing the default card, swipe-to-delete, refreshing the list, and a
 * declined JudoPay registration. openCards opens the overlay from the navigation menu and waits
 * for the list inlay to finish loading; openAddCard taps the add button and waits for the add-card
 * inlay. type, error and text write and read the form's fields by view id. cards() asks the server
 * directly through call, so checks on the cards the server holds do not depend on what the screen
 * shows.
 */
package com.ralvirex.premium;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ralvirex.premium.fragment.CcFragment;
import com.ralvirex.premium.fragment.CcFragmentInlayAddCard;
import com.ralvirex.premium.fragment.CcFragmentInlayComplete;
import com.ralvirex.premium.fragment.CcFragmentInlayList;
import com.ralvirex.premium.taxipro.model.entities.CreditCard;
import com.ralvirex.premium.taxipro.model.requests.AddCreditCardRequest;
import com.ralvirex.premium.taxipro.model.requests.GetCreditCardsRequest;
import com.ralvirex.premium.taxipro.model.respsonses.AddCreditCardResponse;
import com.ralvirex.premium.taxipro.model.respsonses.GetCreditCardsResponse;
import com.ralvirex.premium.util.OverlayController;
import com.ralvirex.premium.view.CreditCardAdapter;
import com.judopay.RegisterCardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import io.card.payment.CardIOActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CreditCardTest extends AppTestCase
{
	/**
	 * Only the last two digits of next year are kept, and String.valueOf adds no leading zero, so
	 * the year after one ending in 99 gives "0".
	 */
	private static final String NEXT_YEAR = String.valueOf((Calendar.getInstance().get(Calendar.YEAR) + 1) % 100);

	private static Fragment inlay(CcFragment cc)
	{
		// The card screens swap child fragments inside frgCcDisplay, so every helper looks the
		// inlay up again instead of keeping one that may already have been replaced.
		return cc.getChildFragmentManager().findFragmentById(R.id.frgCcDisplay);
	}

	private static CcFragment openCards(TaxiPro activity)
	{
		OverlayController overlays = OverlayController.INSTANCE;
		// Keeping the overlay that was showing before the menu tap lets the wait tell a newly
		// opened CcFragment from one that is already on screen, as happens when a test opens the
		// cards a second time.
		Fragment before = overlays.getCurrentOverlayFragment();
		activity.onNavigationItemSelected(R.id.mnuCreditCard);
		waitFor(() -> overlays.getCurrentOverlayFragment() != before && overlays.getCurrentOverlayFragment() instanceof CcFragment
				&& overlays.getCurrentOverlayFragment().getView() != null);
		CcFragment cc = (CcFragment) overlays.getCurrentOverlayFragment();
		// The caller reads the list only after its progress view is GONE, which gives the list
		// inlay time to load.
		waitFor(() -> inlay(cc) instanceof CcFragmentInlayList && inlay(cc).getView() != null
				&& inlay(cc).getView().findViewById(R.id.progress).getVisibility() == View.GONE);
		return cc;
	}

	private static View openAddCard(CcFragment cc)
	{
		inlay(cc).getView().findViewById(R.id.btnAddCc).performClick();
		waitFor(() -> inlay(cc) instanceof CcFragmentInlayAddCard && inlay(cc).getView() != null);
		return inlay(cc).getView();
	}

	/** Types the text a key at a time, so that the fragment's watchers see each step. */
	private static void type(View form, int id, String text)
	{
		EditText field = form.findViewById(id);
		// Clearing first makes each call replace the field's text; appending one character at a
		// time is what lets the number field regroup its digits, as the check on the card number
		// after the first type call shows.
		field.setText("");
		for (char c : text.toCharArray()) field.append(String.valueOf(c));
	}

	private static void fillHolderAndAddress(View form, String postcode)
	{
		type(form, R.id.add_cc_name, "Test User");
		type(form, R.id.add_cc_address_line1, "1 Briggate");
		type(form, R.id.add_cc_address_city, "Leeds");
		type(form, R.id.add_cc_address_postal_code, postcode);
	}

	/** Lays the card list out as a screen of 480 by 800 would, then swipes its first card away. */
	private static void swipeFirst(ListView cards)
	{
		// A ListView made in a test has no size and no child views until it is measured and laid
		// out, and without this getChildAt(0) below would be null.
		cards.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		cards.layout(0, 0, 480, 800);
		// Every touch lands at half the first row's height, so all of them hit that row; x goes
		// 20, 200, 400 and the finger lifts at 400, a rightward drag of 380 px across a list 480
		// px wide.
		float y = cards.getChildAt(0).getHeight() / 2f;
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 20}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}})
		{
			cards.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], e[1], y, 0));
		}
	}

	private static List<CreditCard> cards()
	{
		return ((GetCreditCardsResponse) call(new GetCreditCardsRequest())).getResult().getCreditCards();
	}

	private static CharSequence error(View form, int id)
	{
		return ((EditText) form.findViewById(id)).getError();
	}

	private static String text(View form, int id)
	{
		return ((EditText) form.findViewById(id)).getText().toString();
	}

	@Test
	public void addsTypedCardThenSetsDefaultAndDeletes()
	{
		TaxiPro activity = Robolectric.buildActivity(TaxiPro.class).setup().get();
		logIn(activity);
		CcFragment cc = openCards(activity);
		// A newly registered user starts with no cards, so the list is empty.
		assertEquals(0, ((ListView) inlay(cc).getView().findViewById(R.id.listCc)).getAdapter().getCount());

		View form = openAddCard(cc);
		type(form, R.id.add_cc_card_number, "4111111111111111");
		assertEquals("4111 1111 1111 1111", text(form, R.id.add_cc_card_number));
		type(form, R.id.add_cc_expiry_month, "12");
		type(form, R.id.add_cc_expiry_year, NEXT_YEAR);
		type(form, R.id.add_cc_cvv, "123");
		fillHolderAndAddress(form, "LS1 6HB");
		form.findViewById(R.id.add_cc_add_card_btn).performClick();
		waitFor(() -> inlay(cc) instanceof CcFragmentInlayComplete && inlay(cc).getView() != null);
		// The helper's card id after the first add belongs to the new card, and it is compared
		// below to check that this card stays the default until the second card is tapped.
		int firstId = activity.getCreditCardHelper().getCreditCardId();
		inlay(cc).getView().findViewById(R.id.btnCcCompleteDone).performClick();

		// A second card; the list shows both with the first as default; tapping the second makes it the default.
		AddCreditCardRequest add = new AddCreditCardRequest();
		add.setCreditCardType("MC");
		add.setCreditCardNumber("5555555555554444");
		add.setExpirationMonth(11);
		// This request takes a four-digit year, built by adding 2000 to the two digits of
		// NEXT_YEAR.
		add.setExpirationYear(2000 + Integer.parseInt(NEXT_YEAR));
		add.setCVCCode("321");
		int secondId = ((AddCreditCardResponse) call(add)).getResult().getCreditCardId();
		CcFragment list = openCards(activity);
		ListView cards = inlay(list).getView().findViewById(R.id.listCc);
		waitFor(() -> cards.getAdapter().getCount() == 2);
		// The check for the default card rests on the first row's isForIPhone flag.
		assertTrue(((CreditCard) cards.getAdapter().getItem(0)).isForIPhone());
		assertEquals(firstId, activity.getCreditCardHelper().getCreditCardId());
		// The tap changes the default card asynchronously, so the change is waited for rather than
		// asserted.
		cards.performItemClick(null, 1, 1);
		waitFor(() -> activity.getCreditCardHelper().getCreditCardId() == secondId);

		// Swiping the first card away deletes it on the server.
		swipeFirst(cards);
		// The row leaves the adapter as soon as it is swiped, while the delete at the server is
		// polled for on the next line.
		assertEquals(1, cards.getAdapter().getCount());
		// Each poll calls cards() twice, and every call is a round trip to the server.
		waitFor(() -> cards().size() == 1 && cards().get(0).getId() == secondId);
	}

	@Test
	public void cardChecksRefuseBeforeAnythingIsSent()
	{
		TaxiPro activity = Robolectric.buildActivity(TaxiPro.class).setup().get();
		logIn(activity);
		CcFragment cc = openCards(activity);
		View form = openAddCard(cc);

		// Luhn, then an unsupported type (Discover is off in Config.xml), then a type that the
		// supported cards don't list.
		type(form, R.id.add_cc_card_number, "4111111111111112");
		assertEquals(activity.getString(R.string.error_invalid_card_number), error(form, R.id.add_cc_card_number));
		type(form, R.id.add_cc_card_number, "6011111111111117");
		assertEquals("This card type is not accepted.", error(form, R.id.add_cc_card_number));
		// With "UNKNOWN" taken out of SUPPORTED_CREDIT_CARDS, the next number draws the same type
		// error as the one before it.
		TaxiProApp.getConfig().SUPPORTED_CREDIT_CARDS.remove("UNKNOWN");
		type(form, R.id.add_cc_card_number, "9999999999999995");
		assertEquals("This card type is not accepted.", error(form, R.id.add_cc_card_number));

		// The year typed before the month is taken without complaint.
		type(form, R.id.add_cc_expiry_year, NEXT_YEAR);
		assertNull(error(form, R.id.add_cc_expiry_month));

		// An American Express card with a three-digit CV2, then an expired date, then a postcode that isn't British.
		type(form, R.id.add_cc_card_number, "378282246310005");
		type(form, R.id.add_cc_expiry_month, "12");
		type(form, R.id.add_cc_expiry_year, NEXT_YEAR);
		type(form, R.id.add_cc_cvv, "123");
		fillHolderAndAddress(form, "90210");
		// From here the test corrects one field after each click and expects the next field's
		// error, in the order CV2, expiry, name and postcode.
		form.findViewById(R.id.add_cc_add_card_btn).performClick();
		assertEquals(activity.getString(R.string.error_invalid_cv2), error(form, R.id.add_cc_cvv));
		type(form, R.id.add_cc_cvv, "1234");
		int lastYear = Calendar.getInstance().get(Calendar.YEAR) - 1;
		// Last year's two digits, again without a leading zero: a current year ending in 05 gives
		// "4".
		type(form, R.id.add_cc_expiry_year, String.valueOf(lastYear % 100));
		form.findViewById(R.id.add_cc_add_card_btn).performClick();
		assertEquals(activity.getString(R.string.error_invalid_card_expiry), error(form, R.id.add_cc_expiry_month));
		type(form, R.id.add_cc_expiry_year, NEXT_YEAR);
		// A holder's name of one word has no first and last name.
		type(form, R.id.add_cc_name, "Tess");
		form.findViewById(R.id.add_cc_add_card_btn).performClick();
		assertEquals(activity.getString(R.string.error_invalid_name), error(form, R.id.add_cc_name));
		type(form, R.id.add_cc_name, "Test User");
		form.findViewById(R.id.add_cc_add_card_btn).performClick();
		assertEquals(activity.getString(R.string.error_invalid_postcode), error(form, R.id.add_cc_address_postal_code));
		// After every refusal the form is still the add-card inlay and the server holds no cards,
		// so no add request went out.
		assertTrue(inlay(cc) instanceof CcFragmentInlayAddCard);
		assertEquals(0, cards().size());
	}

	@Test
	public void scannedCardFillsTheForm()
	{
		TaxiPro activity = Robolectric.buildActivity(TaxiPro.class).setup().get();
		logIn(activity);
		View form = openAddCard(openCards(activity));

		// card.io hands its result to TaxiPro under request 100, which passes it to the add-card form.
		form.findViewById(R.id.add_cc_scan_btn).performClick();
		// The scan button starts card.io for a result; the test takes that started intent and
		// answers it itself with receiveResult.
		ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(CardIOActivity.class.getName(), scan.intent.getComponent().getClassName());
		assertEquals(CcFragmentInlayAddCard.CC_SCAN_REQUEST_CODE, scan.requestCode);
		Intent result = new Intent().putExtra("io.card.payment.scanResult",
				new io.card.payment.CreditCard("5555555555554444", 3, 2031, "987", null, null));
		shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, result);
		// The expected string shows how the scanned card fills the form: the month 3 appears as
		// "03", the year only as its last two digits, and the number in groups of four.
		assertEquals("5555 5555 5555 4444 03/31 987", text(form, R.id.add_cc_card_number) + " " + text(form, R.id.add_cc_expiry_month)
				+ "/" + text(form, R.id.add_cc_expiry_year) + " " + text(form, R.id.add_cc_cvv));
		assertNull(error(form, R.id.add_cc_card_number));
	}

	@Test
	public void aRefreshAndADeleteThatFailsKeepTheListRight()
	{
		TaxiPro activity = Robolectric.buildActivity(TaxiPro.class).setup().get();
		logIn(activity);
		PlaceBookingTest.addCard("4111111111111111");
		ListView cards = inlay(openCards(activity)).getView().findViewById(R.id.listCc);
		waitFor(() -> cards.getAdapter().getCount() == 1);

		// A refresh empties the list at once; a layout before its reply finds the list told of that.
		cards.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		cards.layout(0, 0, 480, 800);
		((CreditCardAdapter) cards.getAdapter()).refreshList();
		cards.layout(0, 0, 480, 801);
		waitFor(() -> cards.getAdapter().getCount() == 1);

		// A card swiped away while the server can't be reached comes back, with the server error.
		server.stop();
		// The server was stopped, so the delete request fails; the row has to come back and the
		// server-error toast has to appear.
		swipeFirst(cards);
		waitFor(() -> ShadowToast.showedToast(activity.getString(R.string.error_server)));
		assertEquals(1, cards.getAdapter().getCount());
	}

	@Test
	public void judoPayDeclineAddsNoCard()
	{
		// With JudoPay on, adding goes to its register-card screen, whose decline adds no card.
		TaxiPro activity = Robolectric.buildActivity(TaxiPro.class).setup().get();
		logIn(activity);
		// The config is changed after the activity has started, and showCcView(true) then opens
		// JudoPay's register screen for a result instead of the add-card inlay.
		TaxiProApp.getConfig().JUDO_PAY_ENABLED = true;
		activity.showCcView(true);
		ShadowActivity.IntentForResult judo = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(RegisterCardActivity.class.getName(), judo.intent.getComponent().getClassName());
		shadowOf(activity).receiveResult(judo.intent, RegisterCardActivity.RESULT_DECLINED, null);
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.warning_credit_card_not_added)));
		assertEquals(0, cards().size());
	}
}
