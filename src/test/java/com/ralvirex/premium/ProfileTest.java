/*
 * Drives the My profile overlay through the inlays it swaps in one child container. openEdit opens
 * the overlay on its manage inlay, checks the shown email and moves to the edit inlay. Saving
 * raises a password dialog that confirmPassword finds by its "Auth" tag. The first test saves a
 * new first name and reads it back through a fresh login. The second checks that a missing
 * dialling code, a malformed email and a server refusal each leave the edit inlay in place. Each
 * test builds its own activity and logs in before any profile step.
 */
package com.ralvirex.premium;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvirex.premium.fragment.MyProfileFragment;
import com.ralvirex.premium.fragment.MyProfileInlayEdit;
import com.ralvirex.premium.fragment.MyProfileInlayManageProfile;
import com.ralvirex.premium.util.OverlayController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ProfileTest extends AppTestCase
{
	/**
	 * The current inlay is looked up by id on every call, so callers get whichever inlay holds the
	 * container at that moment. This is why the lambdas below call inlay again instead of keeping
	 * a reference.
	 */
	private static Fragment inlay(MyProfileFragment profile)
	{
		return profile.getChildFragmentManager().findFragmentById(R.id.frg_profile_edit_inlay);
	}

	/** Opens My profile on its manage view, checks the user shown and goes on to the edit view. */
	private static MyProfileFragment openEdit(TaxiPro activity, String user)
	{
		activity.onNavigationItemSelected(R.id.mnuMyProfile);
		// Both the fragment and its view must exist before its child fragment manager and its
		// views are read below.
		waitFor(() -> OverlayController.INSTANCE.getCurrentOverlayFragment() instanceof MyProfileFragment
				&& OverlayController.INSTANCE.getCurrentOverlayFragment().getView() != null);
		MyProfileFragment profile = (MyProfileFragment) OverlayController.INSTANCE.getCurrentOverlayFragment();
		// The manage inlay comes first, so the edit button can only be clicked once that inlay has
		// a view.
		waitFor(() -> inlay(profile) instanceof MyProfileInlayManageProfile && inlay(profile).getView() != null);
		assertEquals(user, ((TextView) profile.getView().findViewById(R.id.lbl_profile_user_email)).getText().toString());

		inlay(profile).getView().findViewById(R.id.btn_profile_edit).performClick();
		waitFor(() -> inlay(profile) instanceof MyProfileInlayEdit && inlay(profile).getView() != null);
		return profile;
	}

	/** The password confirmation that saving asks for, once it shows. */
	private static View confirmPassword(TaxiPro activity)
	{
		// The dialog is on the activity's own fragment manager, not the profile's child manager.
		// Its view appears after the fragment is found, so the second wait is needed before
		// findViewById can be called on it.
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("Auth") != null);
		DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Auth");
		waitFor(() -> confirm.getView() != null);
		return confirm.getView();
	}

	@Test
	public void opensOnManageViewThenEditsAndSavesAfterPasswordConfirmation()
	{
		// setup() takes the activity through create, start and resume, so its fragments are
		// attached before logIn runs.
		TaxiPro activity = Robolectric.buildActivity(TaxiPro.class).setup().get();
		String user = logIn(activity);

		MyProfileFragment profile = openEdit(activity, user);
		((EditText) inlay(profile).getView().findViewById(R.id.edt_profile_first_name)).setText("Tessa");
		inlay(profile).getView().findViewById(R.id.btn_profile_save_changes).performClick();

		// A wrong password is refused; the right one saves.
		View confirm = confirmPassword(activity);
		EditText password = confirm.findViewById(R.id.txtPassword);
		password.setText("wrong");
		confirm.findViewById(R.id.btnAuthorise).performClick();
		// The wrong password only raises a toast and the same dialog stays open, so the same
		// password field is reused for the second attempt.
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.error_incorrect_password)));
		password.setText("secret1");
		confirm.findViewById(R.id.btnAuthorise).performClick();

		// A save that succeeds swaps the inlay back to the manage view, whose first-name label
		// then shows the saved value.
		waitFor(() -> inlay(profile) instanceof MyProfileInlayManageProfile && inlay(profile).getView() != null);
		assertEquals("Tessa", ((TextView) profile.getView().findViewById(R.id.lbl_profile_first_name)).getText().toString());

		// The server keeps the new name: a fresh login reads it back.
		TaxiProApp.getSession().LOGIN = null;
		// LOGIN was cleared just before, so the wait below ends only when this new login has
		// filled it. PROFILE is then read from that reply.
		TaxiProApp.handleLogin(activity, user, "secret1", true, null);
		waitFor(() -> TaxiProApp.getSession().LOGIN != null);
		assertEquals("Tessa", TaxiProApp.getSession().PROFILE.getFirstName());
		// checkPassword confirms that the session holds the password used for the fresh login.
		assertTrue(TaxiProApp.checkPassword("secret1"));
	}

	@Test
	public void wrongEntriesStayOnTheEditViewAndARefusedSaveKeepsTheProfile()
	{
		TaxiPro activity = Robolectric.buildActivity(TaxiPro.class).setup().get();
		String user = logIn(activity);
		// The returned user name belongs to a second account. It is used further down as an email
		// that the server must refuse.
		String taken = registerOnServer();

		// A stored number without a dialling code from the list: no code is chosen, and saving asks for one.
		TaxiProApp.getSession().PROFILE.setPhone("01134960000");
		MyProfileFragment profile = openEdit(activity, user);
		View edit = inlay(profile).getView();
		Spinner code = edit.findViewById(R.id.ddlPhoneCode);
		// Position 0 is the unchosen state, so saving has to fail validation before any password
		// dialog is raised.
		assertEquals(0, code.getSelectedItemPosition());
		edit.findViewById(R.id.btn_profile_save_changes).performClick();
		assertEquals(activity.getString(R.string.error_invalid_phone_number), ShadowToast.getTextOfLatestToast());
		// Idling runs any pending fragment transaction, so the check that follows would see an
		// inlay swap if the failed save had started one.
		ShadowLooper.idleMainLooper();
		assertTrue(inlay(profile) instanceof MyProfileInlayEdit);

		// A wrong email is told of, and the edit view stays for the user to correct it.
		select(code, "+44");
		((EditText) edit.findViewById(R.id.txt_profile_email)).setText("not an email");
		edit.findViewById(R.id.btn_profile_save_changes).performClick();
		// The phone check passed once "+44" was chosen, so this toast comes from the email check
		// alone.
		assertEquals(activity.getString(R.string.error_invalid_email), ShadowToast.getTextOfLatestToast());
		ShadowLooper.idleMainLooper();
		assertTrue(inlay(profile) instanceof MyProfileInlayEdit);

		// A save that the server refuses (another user's email) leaves the session's profile as it was.
		((EditText) edit.findViewById(R.id.txt_profile_email)).setText(taken);
		((EditText) edit.findViewById(R.id.edt_profile_first_name)).setText("Tessa");
		edit.findViewById(R.id.btn_profile_save_changes).performClick();
		View confirm = confirmPassword(activity);
		((EditText) confirm.findViewById(R.id.txtPassword)).setText("secret1");
		confirm.findViewById(R.id.btnAuthorise).performClick();
		// The server's refusal arrives after the click returns, so the test waits on the toast
		// text instead of asserting straight away.
		waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("The user name"));
		// The form held a new first name, but the session keeps the name it had before the edit,
		// and the edit inlay stays on screen.
		assertEquals("Test", TaxiProApp.getSession().PROFILE.getFirstName());
		assertTrue(inlay(profile) instanceof MyProfileInlayEdit);
	}
}
