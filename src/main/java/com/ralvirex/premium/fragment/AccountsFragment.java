/*
 * Builds the accounts screen around a child list fragment and a hidden add form. onCreateView
 * wires the form's confirm button to onClick, which checks the two fields and then waits for the
 * authorisation dialog's success action before addAccount sends the request. addAccount's callback
 * writes the new account to the DAL and, if the fragment is still attached, clears and hides the
 * form and swaps in a fresh list inlay. The add form's visibility is the state goBack reads to
 * decide between closing the form and leaving the overlay.
 */
package com.ralvirex.premium.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvirex.premium.R;
import com.ralvirex.premium.TaxiPro;
import com.ralvirex.premium.TaxiProApp;
import com.ralvirex.premium.taxipro.model.DAL;
import com.ralvirex.premium.taxipro.model.entities.Account;
import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.entities.ResponseMessage;
import com.ralvirex.premium.taxipro.model.requests.AddBookingAccountRequest;
import com.ralvirex.premium.taxipro.model.respsonses.AddBookingAccountResponse;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;

import java.util.Collections;
import java.util.List;

/**
 * The MY_ACCOUNTS overlay: holds the accounts list inlay and, when its add button is pressed, a
 * form for the account's reference and password. After the user's authorisation the account is
 * added on the server and kept, active, in the DAL.
 */
public class AccountsFragment extends OverlayFragment implements View.OnClickListener {

    /**
     * The form container and its two fields are found once in onCreateView; addAccount's callback
     * and goBack read them later, so they hold the views of the current layout.
     */
    private View mAddAccountForm;
    private EditText mReferenceEdt;
    private EditText mPasswordEdt;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_accounts, container, false);

        mAddAccountForm = rootView.findViewById(R.id.llAddAccount);
        mReferenceEdt = (EditText) rootView.findViewById(R.id.txtAccountReference);
        mPasswordEdt = (EditText) rootView.findViewById(R.id.txtAccountPassword);
        rootView.findViewById(R.id.btnAddAccountConfirm).setOnClickListener(this);

        // The list is built on every view creation, so returning to this overlay always shows a
        // fresh list inlay.
        showList();

        return rootView;
    }

    /**
     * replace with a new instance rather than reusing the old one, so after an account is added
     * the inlay is created again.
     */
    private void showList() {
        getChildFragmentManager().beginTransaction()
                .replace(R.id.frgAccountsList, new AccountsFragmentInlayList())
                .commit();
    }

    /**
     * Only shows the form; nothing here hides the list, and the form is hidden again by a
     * successful add or by goBack.
     */
    public void btnAddAccount_Click() {
        mAddAccountForm.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The reference is trimmed but the password is taken exactly as typed, so a password of
        // spaces counts as filled in.
        final String reference = mReferenceEdt.getText().toString().trim();
        final String password = mPasswordEdt.getText().toString();
        if (reference.isEmpty() || password.isEmpty()) {
            Toast.makeText(getActivity(), R.string.all_fields_are_mandatory, Toast.LENGTH_LONG).show();
            return;
        }

        // Two of the dialog's callbacks are given this no-op; only the Action leads on, and the
        // string it receives is ignored.
        Runnable nothing = new Runnable() {
            @Override
            public void run() {
            }
        };
        TaxiPro.showAuthorisationDialogue(nothing, nothing, new Action<String>() {
            @Override
            public void run(String value) {
                addAccount(reference, password);
            }
        });
    }

    private void addAccount(String reference, String password) {
        AddBookingAccountRequest request = new AddBookingAccountRequest();
        request.setReferenceId(reference);
        request.setPassword(password);

        // Shown before the request and dismissed as the callback's first step, whatever the
        // outcome.
        TaxiPro.showProgressDialog(false);
        TaxiProApp.getCommunicator().makeRequest(request, new Action<BaseResponse>() {
            @Override
            public void run(BaseResponse value) {
                TaxiPro.dismissProgressDialog();
                if (value != null && value.isSuccess()) {
                    Account account = ((AddBookingAccountResponse) value).getResult().getAccount();
                    // Marked active before storing, and written as a one-element list.
                    account.setActive(true);
                    DAL.writeAccounts(Collections.singletonList(account));
                    // The DAL write above happens even if the fragment has gone; the views are
                    // touched only while it is attached.
                    if (isAdded()) {
                        mReferenceEdt.setText("");
                        mPasswordEdt.setText("");
                        mAddAccountForm.setVisibility(View.GONE);
                        showList();
                    }
                } else if (value != null && value.getResult() != null) {
                    // A failed response with a result shows the first message's details; with no
                    // messages, or details of null, nothing is shown.
                    List<ResponseMessage> messages = value.getResult().getInfo().getMessages();
                    if (messages != null && !messages.isEmpty() && messages.get(0).getDetails() != null) {
                        Toast.makeText(getActivity(), messages.get(0).getDetails(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Reached when the response is null, or failed with no result: the generic
                    // server error.
                    Toast.makeText(getActivity(), R.string.error_server, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Back closes the add form first, then leaves the overlay.
     */
    @Override
    public void goBack() {
        if (mAddAccountForm.getVisibility() == View.VISIBLE) {
            mAddAccountForm.setVisibility(View.GONE);
        } else {
            getActivity().getSupportFragmentManager().popBackStack();
            ((TaxiPro) getActivity()).showMainScreen();
        }
    }
}
