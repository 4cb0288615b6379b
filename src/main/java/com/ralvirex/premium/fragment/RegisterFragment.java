/*
 * onCreateView wires the form, fills the dialling-code spinner, adds the login inlay once and
 * picks which of the two panes shows through showLogin. register checks the fields in a fixed
 * order, stopping at the first failure with a toast. It then builds the request with a hashed
 * password and the joined telephone number, and on success logs the user in through
 * TaxiProApp.handleLogin with the plain password. exitRegister is shared by the login callback and
 * goBack, so both leave the overlay the same way.
 */
package com.ralvirex.premium.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.ralvirex.premium.R;
import com.ralvirex.premium.TaxiPro;
import com.ralvirex.premium.TaxiProApp;
import com.ralvirex.premium.taxipro.model.Extensions;
import com.ralvirex.premium.taxipro.model.Validation;
import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.requests.RegisterRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.view.RegionCodeAdapter;

/**
 * The register overlay. A new user gives first and last name, e-mail (the user name), phone with
 * its dialling code and the password twice; once the server has registered them they are logged
 * in. Users with an account switch to the login inlay. FIRST_TIME_USER opens on the register
 * form, otherwise the login inlay shows first.
 */
public class RegisterFragment extends OverlayFragment implements View.OnClickListener {
    /**
     * Read with getBoolean, which gives false when the key is absent, so only an explicit true
     * opens the register form.
     */
    public static final String FIRST_TIME_USER_KEY = "FIRST_TIME_USER";

    /**
     * The register form and login container are shown one at a time; showLogin always sets them to
     * opposite visibilities.
     */
    private View mRegisterForm;
    private View mLoginContainer;
    private EditText mFirstNameEdt;
    private EditText mLastNameEdt;
    private EditText mEmailEdt;
    private Spinner mAreaCode;
    private EditText mPhoneNoEdt;
    private EditText mPasswordEdt;
    private EditText mConfirmPasswordEdt;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_register, container, false);

        mRegisterForm = root.findViewById(R.id.sv_register_form);
        mLoginContainer = root.findViewById(R.id.frg_register_login_inlay);
        mFirstNameEdt = (EditText) root.findViewById(R.id.edt_register_first_name);
        mLastNameEdt = (EditText) root.findViewById(R.id.edt_register_last_name);
        mEmailEdt = (EditText) root.findViewById(R.id.edt_register_email);
        mAreaCode = (Spinner) root.findViewById(R.id.ddlPhoneCode);
        mPhoneNoEdt = (EditText) root.findViewById(R.id.edt_register_phone);
        mPasswordEdt = (EditText) root.findViewById(R.id.edt_register_password);
        mConfirmPasswordEdt = (EditText) root.findViewById(R.id.edt_register_confirm_password);
        root.findViewById(R.id.btn_register).setOnClickListener(this);
        root.findViewById(R.id.btn_register_show_login).setOnClickListener(this);

        RegionCodeAdapter adapter = new RegionCodeAdapter(getActivity(), R.layout.spinner_register_code);
        adapter.setDropDownViewResource(R.layout.spinner_register_code_dropdown);
        mAreaCode.setAdapter(adapter);

        // The inlay is added once; after a restore the child fragment manager brings it back.
        if (getChildFragmentManager().findFragmentById(R.id.frg_register_login_inlay) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.frg_register_login_inlay, new RegisterFragmentInlayLogin())
                    .commit();
        }

        Bundle args = getArguments();
        // No arguments, or a false flag, both lead to the login pane.
        showLogin(args == null || !args.getBoolean(FIRST_TIME_USER_KEY));

        return root;
    }

    /**
     * true shows the login inlay, false the register form.
     */
    void showLogin(boolean login) {
        mRegisterForm.setVisibility(login ? View.GONE : View.VISIBLE);
        mLoginContainer.setVisibility(login ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register:
                register();
                break;

            case R.id.btn_register_show_login:
                showLogin(true);
                break;
        }
    }

    private void register() {
        final String firstName = mFirstNameEdt.getText().toString().trim();
        final String lastName = mLastNameEdt.getText().toString().trim();
        final String email = mEmailEdt.getText().toString().trim();
        // Spaces are removed from the phone number, but other characters are kept; names and
        // e-mail are trimmed, and both passwords are taken as typed.
        String phoneNo = mPhoneNoEdt.getText().toString().replace(" ", "");
        final String password = mPasswordEdt.getText().toString();
        String confirmPassword = mConfirmPasswordEdt.getText().toString();

        // All six fields are required before any other check runs.
        if (firstName.isEmpty() || lastName.isEmpty() || email.isEmpty() || phoneNo.isEmpty()
                || password.isEmpty() || confirmPassword.isEmpty()) {
            Toast.makeText(getActivity(), R.string.all_fields_are_mandatory, Toast.LENGTH_LONG).show();
            return;
        }
        if (!Validation.isValidEmailAddress(email)) {
            Toast.makeText(getActivity(), R.string.error_invalid_email, Toast.LENGTH_LONG).show();
            return;
        }
        // Position 0 is the "none chosen" entry; UK numbers are checked in full.
        if (mAreaCode.getSelectedItemPosition() == 0
                || (mAreaCode.getSelectedItem().equals("+44") && !Validation.isValidPhoneNumber(phoneNo))) {
            // For other dialling codes only the empty check above applies to the number.
            Toast.makeText(getActivity(), R.string.error_invalid_phone_number, Toast.LENGTH_LONG).show();
            return;
        }
        // Compared exactly, so a trailing space in one field fails the match.
        if (!password.equals(confirmPassword)) {
            Toast.makeText(getActivity(), R.string.error_invalid_password_match, Toast.LENGTH_LONG).show();
            return;
        }

        // The trunk 0 goes once the dialling code is in front.
        if (phoneNo.startsWith("0")) {
            phoneNo = phoneNo.substring(1);
        }

        RegisterRequest request = new RegisterRequest();
        request.setFirstName(firstName);
        request.setLastName(lastName);
        request.setUserName(email);
        // For example, with +44 chosen and "0123 456" typed, the spaces go to give 0123456, the
        // leading 0 goes to give 123456, and +44123456 is sent.
        request.setTelephone(mAreaCode.getSelectedItem().toString() + phoneNo);
        // Only the request carries the MD5 hash; handleLogin below is given the plain password.
        request.setPassword(Extensions.getMD5String(password));

        // The application context is taken now, so the toasts in the callback use a context that
        // outlives this fragment.
        final Context context = getActivity().getApplicationContext();
        TaxiPro.showProgressDialog(false);
        TaxiProApp.getCommunicator().makeRequest(request, new Action<BaseResponse>() {

            @Override
            public void run(BaseResponse value) {
                // Dismissed first on every outcome.
                TaxiPro.dismissProgressDialog();
                if (value != null && value.isSuccess()) {
                    TaxiProApp.handleLogin(context, email, password, false, new Runnable() {

                        @Override
                        public void run() {
                            // The session is checked so the overlay closes only once a login is
                            // actually stored; otherwise the user stays on the form.
                            if (TaxiProApp.getSession().LOGIN != null) {
                                // The activity is told only if it implements the listener.
                                if (getActivity() instanceof RegisterFragmentInlayLogin.LoginSuccessfulListener) {
                                    ((RegisterFragmentInlayLogin.LoginSuccessfulListener) getActivity()).onLoginSuccess();
                                }
                                exitRegister();
                            }
                        }
                    });
                } else if (value != null && value.getResult().getInfo().getMessages() != null
                        && !value.getResult().getInfo().getMessages().isEmpty()) {
                    Toast.makeText(context, value.getResult().getInfo().getMessages().get(0).getDetails(), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, R.string.error_server, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Closes the overlay for the main screen; does nothing once the overlay is gone.
     */
    void exitRegister() {
        // isRemoving covers a removal already in progress, so a second call does not pop another
        // back stack entry.
        if (!isAdded() || isRemoving()) {
            return;
        }
        getActivity().getSupportFragmentManager().popBackStack();
        ((TaxiPro) getActivity()).showMainScreen();
    }

    @Override
    public void goBack() {
        // Back leaves the overlay directly, from either pane.
        exitRegister();
    }
}
