package com.ralvirex.premium;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvirex.premium.fragment.MyProfileFragment;
import com.ralvirex.premium.fragment.MyProfileInlayEdit;
import com.ralvirex.premium.fragment.MyProfileInlayManageProfile;
import com.ralvirex.premium.util.OverlayController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ProfileTest extends AppTestCase
{
	private static Fragment inlay(MyProfileFragment profile)
	{
		return profile.getChildFragmentManager().findFragmentById(R.id.frg_profile_edit_inlay);
	}

	@Test
	public void opensOnManageViewThenEditsAndSavesAfterPasswordConfirmation()
	{
		TaxiPro activity = Robolectric.buildActivity(TaxiPro.class).setup().get();
		String user = logIn(activity);

		activity.onNavigationItemSelected(R.id.mnuMyProfile);
		waitFor(() -> OverlayController.INSTANCE.getCurrentOverlayFragment() instanceof MyProfileFragment
				&& OverlayController.INSTANCE.getCurrentOverlayFragment().getView() != null);
		MyProfileFragment profile = (MyProfileFragment) OverlayController.INSTANCE.getCurrentOverlayFragment();
		waitFor(() -> inlay(profile) instanceof MyProfileInlayManageProfile && inlay(profile).getView() != null);
		assertEquals(user, ((TextView) profile.getView().findViewById(R.id.lbl_profile_user_email)).getText().toString());

		inlay(profile).getView().findViewById(R.id.btn_profile_edit).performClick();
		waitFor(() -> inlay(profile) instanceof MyProfileInlayEdit && inlay(profile).getView() != null);
		((EditText) inlay(profile).getView().findViewById(R.id.edt_profile_first_name)).setText("Tessa");
		inlay(profile).getView().findViewById(R.id.btn_profile_save_changes).performClick();

		// A wrong password is refused; the right one saves.
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("Auth") != null);
		DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Auth");
		waitFor(() -> confirm.getView() != null);
		EditText password = confirm.getView().findViewById(R.id.txtPassword);
		password.setText("wrong");
		confirm.getView().findViewById(R.id.btnAuthorise).performClick();
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.error_incorrect_password)));
		password.setText("secret1");
		confirm.getView().findViewById(R.id.btnAuthorise).performClick();

		waitFor(() -> inlay(profile) instanceof MyProfileInlayManageProfile && inlay(profile).getView() != null);
		assertEquals("Tessa", ((TextView) profile.getView().findViewById(R.id.lbl_profile_first_name)).getText().toString());

		// The server keeps the new name: a fresh login reads it back.
		TaxiProApp.getSession().LOGIN = null;
		TaxiProApp.handleLogin(activity, user, "secret1", true, null);
		waitFor(() -> TaxiProApp.getSession().LOGIN != null);
		assertEquals("Tessa", TaxiProApp.getSession().PROFILE.getFirstName());
		assertTrue(TaxiProApp.checkPassword("secret1"));
	}
}
