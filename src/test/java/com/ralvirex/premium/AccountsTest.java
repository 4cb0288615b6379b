/*
 * One Robolectric test of the booking accounts screen. After logging in, it waits for the
 * session's two accounts and opens the accounts overlay from the navigation menu. It then adds an
 * account by reference and account password and confirms in the "Auth" dialog with the user's own
 * password. Finally it deletes the first row and checks both the inlay's list and a direct server
 * request. names turns an adapter's Account rows into their names so that the order can be
 * compared as a string.
 */
package com.ralvirex.premium;

import android.app.AlertDialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralvirex.premium.fragment.AccountsFragment;
import com.ralvirex.premium.fragment.AccountsFragmentInlayList;
import com.ralvirex.premium.taxipro.model.entities.Account;
import com.ralvirex.premium.taxipro.model.requests.GetBookingAccountsRequest;
import com.ralvirex.premium.taxipro.model.respsonses.GetBookingAccountsResponse;
import com.ralvirex.premium.util.OverlayController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class AccountsTest extends AppTestCase
{
	private static List<String> names(ListAdapter adapter)
	{
		List<String> names = new ArrayList<>();
		// Every item is cast to Account, so the helper only works for lists of accounts.
		for (int i = 0; i < adapter.getCount(); i++) names.add(((Account) adapter.getItem(i)).getAccountName());
		return names;
	}

	@Test
	public void listsAddsWithAuthorisationAndDeletesAnAccount()
	{
		TaxiPro activity = Robolectric.buildActivity(TaxiPro.class).setup().get();
		logIn(activity);
		// The accounts load after the login, asynchronously.
		waitFor(() -> TaxiProApp.getSession().getAccounts().size() == 2);

		activity.onNavigationItemSelected(R.id.mnuAccounts);
		waitFor(() -> OverlayController.INSTANCE.getCurrentOverlayFragment() instanceof AccountsFragment
				&& OverlayController.INSTANCE.getCurrentOverlayFragment().getView() != null);
		AccountsFragment accounts = (AccountsFragment) OverlayController.INSTANCE.getCurrentOverlayFragment();
		ListView list = accounts.getView().findViewById(R.id.lstAccounts);
		// The rows come in this order.
		assertEquals("[Leeds Office, Travel Purse]", names(list.getAdapter()).toString());

		// Add: reference and account password, then the user's own password in the authorisation dialog.
		accounts.getView().findViewById(R.id.btnAddAccount).performClick();
		((EditText) accounts.getView().findViewById(R.id.txtAccountReference)).setText("HDL-EVENTS");
		((EditText) accounts.getView().findViewById(R.id.txtAccountPassword)).setText("2468");
		accounts.getView().findViewById(R.id.btnAddAccountConfirm).performClick();
		// The authorisation dialog is found through the fragment manager by its tag, and its view
		// exists only after it has been added.
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("Auth") != null);
		DialogFragment auth = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Auth");
		waitFor(() -> auth.getView() != null);
		((EditText) auth.getView().findViewById(R.id.txtAuthorisation)).setText("secret1");
		auth.getView().findViewById(R.id.btnAuthorisationOk).performClick();
		// The session gaining the third account does not mean the list shows it; the list lives in
		// a child inlay fragment, so the next wait checks that fragment's adapter separately.
		waitFor(() -> TaxiProApp.getSession().getAccounts().size() == 3);
		waitFor(() -> {
			Fragment inlay = accounts.getChildFragmentManager().findFragmentById(R.id.frgAccountsList);
			return inlay.getView() != null && ((ListView) inlay.getView().findViewById(R.id.lstAccounts)).getAdapter().getCount() == 3;
		});

		// Delete the first row after confirming; the server and the list both lose it.
		AccountsFragmentInlayList inlay = (AccountsFragmentInlayList) accounts.getChildFragmentManager().findFragmentById(R.id.frgAccountsList);
		ListView rows = inlay.getView().findViewById(R.id.lstAccounts);
		// The new account appears under the name the server gives it, in second place.
		assertEquals("[Leeds Office, Headingley Events, Travel Purse]", names(rows.getAdapter()).toString());
		// The adapter's getView builds the first row with its listeners, so its delete button can
		// be clicked directly.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.btnDeleteAccount).performClick();
		// The delete only goes ahead after the confirmation's positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> rows.getAdapter().getCount() == 2);
		assertEquals("[Headingley Events, Travel Purse]", names(rows.getAdapter()).toString());
		// Asks the server directly, apart from the app's list, so this checks that the deletion
		// reached the server.
		GetBookingAccountsResponse onServer = call(new GetBookingAccountsRequest());
		assertEquals(2, onServer.getResult().getAccounts().size());
		assertEquals("Headingley Events", onServer.getResult().getAccounts().get(1).getAccountName());
	}
}
