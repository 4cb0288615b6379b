/*
 * Shows the user's active accounts and lets them delete one after confirming. The list is built
 * from the session's non-purse and purse account lists, depending on which config flags are on.
 * The add button hands off to the parent fragment. A confirmed delete sends a request through the
 * shared communicator. Only after the server agrees is the account removed from local storage and
 * from the displayed list. onResume rebuilds the same list from the session, so accounts added or
 * removed elsewhere appear when the fragment returns.
 */
package com.ralvirex.premium.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.ralvirex.premium.R;
import com.ralvirex.premium.TaxiPro;
import com.ralvirex.premium.TaxiProApp;
import com.ralvirex.premium.taxipro.model.DAL;
import com.ralvirex.premium.taxipro.model.entities.Account;
import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.requests.DeleteBookingAccountRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.view.AccountsAdapter;

import java.util.ArrayList;
import java.util.List;

public class AccountsFragmentInlayList extends Fragment implements View.OnClickListener, AccountsAdapter.OnDeleteClickListener {

    private AccountsAdapter mAdapter;
    /**
     * Backing list of the adapter; the adapter is notified after every change to it. Null until
     * onCreateView has run.
     */
    private List<Account> mAccounts;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_accounts_list_inlay, container, false);

        Button addAccountBtn = (Button) rootView.findViewById(R.id.btnAddAccount);
        // Adding accounts is only offered when non-purse accounts are enabled; otherwise the
        // button is removed from the layout (GONE takes no space).
        if (TaxiProApp.getConfig().NON_PURSE_ACCOUNTS_ENABLED) {
            addAccountBtn.setOnClickListener(this);
            } else {
                addAccountBtn.setVisibility(View.GONE);
            }
		
        // Non-purse accounts go first, then purse accounts, skipping inactive ones; onResume
        // repeats this same order and filter.
        mAccounts = new ArrayList<>();
        if (TaxiProApp.getConfig().NON_PURSE_ACCOUNTS_ENABLED)
        {
            for (Account acc : TaxiProApp.getSession().getNonPurseAccounts()) {
                if (acc.isActive()) {
                    mAccounts.add(acc);
                }
            }
        }
        if (TaxiProApp.getConfig().PURSE_ACCOUNTS_ENABLED)
        {
            for (Account acc : TaxiProApp.getSession().getPurseAccounts()) {
                if (acc.isActive()) {
                    mAccounts.add(acc);
                }
            }
        }

        // The adapter is given mAccounts itself, so edits to that list show up once the adapter is
        // notified.
        mAdapter = new AccountsAdapter(getActivity(), R.layout.list_item_account, mAccounts);
        mAdapter.setOnDeleteClickListener(this);
        ListView accounts = (ListView) rootView.findViewById(R.id.lstAccounts);
        accounts.setAdapter(mAdapter);

        // The "no accounts" label is shown whenever the filtered list is empty, for example when
        // both account kinds are disabled.
        accounts.setEmptyView(rootView.findViewById(R.id.lblNoAccounts));

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAddAccount:
                ((AccountsFragment) getParentFragment()).btnAddAccount_Click();
                break;
        }
    }



    @Override
    public void onDeleteClick(final int position, final Account item) {
        // The dialog is built on a themed wrapper so it uses CustomAlertDialogTheme rather than
        // the activity's theme.
        final ContextThemeWrapper ctw = new ContextThemeWrapper( getActivity(), R.style.CustomAlertDialogTheme );
        final AlertDialog dlg = new AlertDialog.Builder(ctw).create();
        dlg.setMessage(getString(R.string.confirm_delete_account));

        dlg.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dlg.dismiss();
            }
        });
        dlg.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dlg.dismiss();

                DeleteBookingAccountRequest request = new DeleteBookingAccountRequest();
                request.setBookingAccountId(item.getBookingAccountId());

                // The progress dialog is dismissed first in the callback, whatever the outcome, so
                // it cannot stay on screen after a reply.
                TaxiPro.showProgressDialog(false);
                TaxiProApp.getCommunicator().makeRequest(request, new Action<BaseResponse>() {
                    @Override
                    public void run(BaseResponse value) {
                        TaxiPro.dismissProgressDialog();
                        if (value != null && value.isSuccess()) {
                            // Local storage, the list entry at the tapped position and the view
                            // are updated only on a successful reply.
                            DAL.deleteAccount(item);
                            mAccounts.remove(position);
                            mAdapter.notifyDataSetInvalidated();
                        } else if (value != null){
                            // On a failed reply, only the first message's details are shown; if
                            // there are no messages or no details, no toast appears.
                            if (value.getResult().getInfo().getMessages() != null &&
                                !value.getResult().getInfo().getMessages().isEmpty() &&
                                value.getResult().getInfo().getMessages().get(0).getDetails() != null) {

                                Toast.makeText(getActivity(), value.getResult().getInfo().getMessages().get(0).getDetails(), Toast.LENGTH_LONG).show();
                            }
                        }  else {
                            // A null reply is treated as a server error.
                            Toast.makeText(getActivity(), R.string.error_server, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });

        dlg.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guards against onResume running before the view, and so the list, has been created.
        if(mAccounts != null) {
            mAccounts.clear();
            if (TaxiProApp.getConfig().NON_PURSE_ACCOUNTS_ENABLED) {
                for (Account acc : TaxiProApp.getSession().getNonPurseAccounts()) {
                    if (acc.isActive()) {
                        mAccounts.add(acc);
                    }
                }
            }
            if (TaxiProApp.getConfig().PURSE_ACCOUNTS_ENABLED) {
                for (Account acc : TaxiProApp.getSession().getPurseAccounts()) {
                    if (acc.isActive()) {
                        mAccounts.add(acc);
                    }
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }
}
