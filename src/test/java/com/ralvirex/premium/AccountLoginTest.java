/*
 * Robolectric tests of the account flows that start from the register overlay of TaxiPro:
 * registering, logging in through the login inlay, the stored login used at the next start, the
 * error toasts, and logging out from the drawer. Each test starts the activity and waits until the
 * RegisterFragment overlay has its view and its login button. It then fills fields and clicks, and
 * polls with waitFor because the requests complete asynchronously. Assertions read TaxiProApp's
 * session, the activity's app state controller and the stored login details.
 */
package com.ralvirex.premium;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvirex.premium.fragment.RegisterFragment;
import com.ralvirex.premium.taxipro.model.DAL;
import com.ralvirex.premium.taxipro.model.Extensions;
import com.ralvirex.premium.util.AppStateController.AppState;
import com.ralvirex.premium.util.OverlayController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Register, log in (and the automatic login of the next start), log out.
 */
public class AccountLoginTest extends AppTestCase
{
	@Test
	public void newUserRegistersAndIsLoggedIn()
	{
		TaxiPro activity = start();
		View form = overlay();
		type(form, R.id.edt_register_first_name, "Ada");
		type(form, R.id.edt_register_last_name, "Lovelace");
		type(form, R.id.edt_register_email, "ada@example.com");
		Spinner code = (Spinner) form.findViewById(R.id.ddlPhoneCode);
		// The stored phone joins the chosen code to the typed digits: "+44" with "0113 496 0123"
		// becomes "+441134960123", as asserted below, so the spaces and the leading zero are
		// dropped.
		select(code, "+44");
		type(form, R.id.edt_register_phone, "0113 496 0123");
		type(form, R.id.edt_register_password, "pa55word");
		type(form, R.id.edt_register_confirm_password, "pa55word");
		form.findViewById(R.id.btn_register).performClick();

		waitFor(() -> TaxiProApp.getSession().LOGIN != null && activity.mAppStateController.getAppState() == AppState.MAIN);
		assertEquals("Ada", TaxiProApp.getSession().PROFILE.getFirstName());
		assertEquals("+441134960123", TaxiProApp.getSession().PROFILE.getPhone());
		// The stored password is what Extensions.getMD5String gives for the typed one, not the
		// typed text itself.
		assertEquals(Extensions.getMD5String("pa55word"), TaxiProApp.getLoginDetails(activity).getPassword());
	}

	@Test
	public void knownUserLogsInAndTheNextStartLogsInAutomatically()
	{
		// The account created here logs in below with the password secret1.
		String user = registerOnServer();
		ActivityController<TaxiPro> first = Robolectric.buildActivity(TaxiPro.class).setup();
		// setup does not show the overlay at once, so the test waits for it.
		waitForRegisterOverlay();
		logInThroughInlay(user, "secret1");
		waitFor(() -> TaxiProApp.getSession().LOGIN != null && first.get().mAppStateController.getAppState() == AppState.MAIN);
		assertEquals(user, TaxiProApp.getSession().PROFILE.getUsername());

		// The next start: a new session, the stored login.
		first.pause().stop().destroy();
		// With the session cleared, the second start can only log in from the stored details.
		TaxiProApp.getSession().clear();
		TaxiPro second = Robolectric.buildActivity(TaxiPro.class).setup().get();
		waitFor(() -> TaxiProApp.getSession().LOGIN != null);
		assertEquals(user, TaxiProApp.getSession().PROFILE.getUsername());
		assertEquals(AppState.MAIN, second.mAppStateController.getAppState());
	}

	@Test
	public void emptyFieldsAndAWrongPasswordShowTheMessages()
	{
		String user = registerOnServer();
		TaxiPro activity = start();
		// The empty password is rejected with the mandatory-fields toast straight away, so no
		// waiting is needed before the assertion.
		logInThroughInlay(user, "");
		assertEquals(activity.getString(R.string.all_fields_are_mandatory), ShadowToast.getTextOfLatestToast());

		logInThroughInlay(user, "wrong");
		// The wrong password's message comes from the server's reply, so the test polls until that
		// toast is the latest.
		waitFor(() -> ("The password does not match the one for " + user + ".").equals(ShadowToast.getTextOfLatestToast()));
		assertNull(TaxiProApp.getSession().LOGIN);
		assertEquals(AppState.REGISTER, activity.mAppStateController.getAppState());
	}

	@Test
	public void logOutFromTheDrawerEndsTheSessionAndTheUserLogsInAgain()
	{
		TaxiPro activity = start();
		String user = logIn(activity);
		TextView logInOut = (TextView) activity.findViewById(R.id.btn_menu_log_in_out);
		// The drawer entry reads logout only once the login has completed.
		waitFor(() -> activity.getString(R.string.logout).contentEquals(logInOut.getText()));

		logInOut.performClick();
		// Logging out asks for confirmation first, and the positive button agrees to it.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		waitFor(() -> TaxiProApp.getSession().LOGIN == null
				&& activity.mAppStateController.getAppState() == AppState.REGISTER);
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.logout_message)));
		// Logging out also erases the stored login, so a later start would not log in
		// automatically.
		assertNull(TaxiProApp.getLoginDetails(activity));
		assertEquals(activity.getString(R.string.navigation_login), logInOut.getText().toString());

		// Logging in again unregisters the push id that the log out already removed, then registers it.
		waitForRegisterOverlay();
		// The count taken here lets the final assertion prove that the second login showed no new
		// toast.
		int toasts = ShadowToast.shownToastCount();
		logInThroughInlay(user, "secret1");
		waitFor(() -> server.pushIds(user).contains(DAL.pushNotificationGet().getRegistrationId()));
		// Runs the tasks still queued on the main looper, so a toast posted after the push
		// registration would be counted.
		ShadowLooper.idleMainLooper();
		assertEquals(AppState.MAIN, activity.mAppStateController.getAppState());
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	private static TaxiPro start()
	{
		TaxiPro activity = Robolectric.buildActivity(TaxiPro.class).setup().get();
		waitForRegisterOverlay();
		return activity;
	}

	private static void waitForRegisterOverlay()
	{
		// Requires all three: the overlay is the RegisterFragment, its view exists, and the login
		// button has been inflated.
		waitFor(() -> OverlayController.INSTANCE.getCurrentOverlayFragment() instanceof RegisterFragment
				&& overlay() != null && overlay().findViewById(R.id.btn_login) != null);
	}

	private static View overlay()
	{
		return OverlayController.INSTANCE.getCurrentOverlayFragment().getView();
	}

	private static void type(View root, int id, String text)
	{
		((EditText) root.findViewById(id)).setText(text);
	}

	private static void logInThroughInlay(String user, String password)
	{
		overlay().findViewById(R.id.btn_register_show_login).performClick();
		// isShown is true only when the view and all its parents are visible, so this proves the
		// login inlay is open.
		assertTrue(overlay().findViewById(R.id.btn_login).isShown());
		type(overlay(), R.id.edt_login_username, user);
		type(overlay(), R.id.edt_login_password, password);
		overlay().findViewById(R.id.btn_login).performClick();
	}
}
