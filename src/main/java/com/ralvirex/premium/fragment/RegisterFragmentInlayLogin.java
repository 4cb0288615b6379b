/*
 * Validates the typed credentials, passes them to TaxiProApp.handleLogin and, in its completion
 * callback, treats a non-null session LOGIN as success. The register link instead asks the parent
 * RegisterFragment to switch inlays. The activity reference is captured in onAttach and used only
 * after a successful login.
 */
package com.ralvirex.premium.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvirex.premium.R;
import com.ralvirex.premium.TaxiProApp;

/**
 * The login inlay of RegisterFragment for users with an account: user name and password. A
 * successful login is reported to the activity, which must implement LoginSuccessfulListener, and
 * closes the register overlay; a refused one shows the server's message.
 */
public class RegisterFragmentInlayLogin extends Fragment implements View.OnClickListener {

    public interface LoginSuccessfulListener {
        void onLoginSuccess();
    }

    private LoginSuccessfulListener mListener;
    private EditText mUserNameEdt;
    private EditText mPasswordEdt;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws a ClassCastException at attach time if the host activity does not
        // implement LoginSuccessfulListener.
        mListener = (LoginSuccessfulListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_register_login_inlay, container, false);

        mUserNameEdt = (EditText) root.findViewById(R.id.edt_login_username);
        mPasswordEdt = (EditText) root.findViewById(R.id.edt_login_password);
        root.findViewById(R.id.btn_login).setOnClickListener(this);
        root.findViewById(R.id.btn_login_show_register).setOnClickListener(this);

        return root;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;

            // Assumes this inlay is nested in a RegisterFragment; any other parent makes the cast
            // throw.
            case R.id.btn_login_show_register:
                ((RegisterFragment) getParentFragment()).showLogin(false);
                break;
        }
    }

    private void login() {
        // The user name is trimmed but the password is kept as typed, so leading or trailing
        // spaces count in the password.
        String userName = mUserNameEdt.getText().toString().trim();
        String password = mPasswordEdt.getText().toString();

        // Checked after trimming, so a user name of only spaces is refused here without a server
        // call.
        if (userName.isEmpty() || password.isEmpty()) {
            Toast.makeText(getActivity(), R.string.all_fields_are_mandatory, Toast.LENGTH_LONG).show();
            return;
        }

        // handleLogin shows the server's message when the login is refused.
        TaxiProApp.handleLogin(getActivity().getApplicationContext(), userName, password, false, new Runnable() {

            @Override
            public void run() {
                // The callback runs whatever the outcome, so the session's LOGIN being set is what
                // marks success.
                if (TaxiProApp.getSession().LOGIN != null) {
                    mListener.onLoginSuccess();
                    // Without a RegisterFragment parent the listener is still told, but nothing is
                    // closed.
                    if (getParentFragment() instanceof RegisterFragment) {
                        ((RegisterFragment) getParentFragment()).exitRegister();
                    }
                }
            }
        });
    }
}
