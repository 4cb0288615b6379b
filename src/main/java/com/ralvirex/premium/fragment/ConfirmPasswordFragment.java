/*
 * Asks the user to retype their password in a cancelable dialog and reports the result through the
 * callback given to setOnComplete. The entry is hashed with Extensions.getMD5String and compared
 * with the password held in the session profile. A match passes the hash on and dismisses the
 * dialog, while a cancel passes the literal "FAIL". The callback must be set before the dialog is
 * shown, since both paths call it without a null check.
 */
package com.ralvirex.premium.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvirex.premium.R;
import com.ralvirex.premium.TaxiProApp;
import com.ralvirex.premium.taxipro.model.Extensions;
import com.ralvirex.premium.taxipro.model.entities.Action;

public class ConfirmPasswordFragment extends DialogFragment implements View.OnClickListener
{
    private Action<String>  mOnComplete;
    private EditText        mPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  {
        View rootView = inflater.inflate(R.layout.fragment_validate_user, container, false);

        mPassword = (EditText)rootView.findViewById(R.id.txtPassword);
        rootView.findViewById(R.id.btnAuthorise).setOnClickListener(this);

        setCancelable(true);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        String password = mPassword.getText().toString();
        String hashedPassword = Extensions.getMD5String(password);

        // The empty check comes first, so a blank field shows the mandatory-fields message rather
        // than the wrong-password one.
        if (password.equals(""))
            Toast.makeText(getActivity(), R.string.all_fields_are_mandatory, Toast.LENGTH_LONG).show();
        else if (!hashedPassword.equals(TaxiProApp.getSession().PROFILE.getPassword()))
            Toast.makeText(getActivity(), getString(R.string.error_incorrect_password), Toast.LENGTH_LONG).show();
        else {
            // The caller receives the hash, never the typed text.
            mOnComplete.run(hashedPassword);
            ConfirmPasswordFragment.this.dismiss();
        }
    }

    public void setOnComplete(Action<String> onComplete) {
        mOnComplete = onComplete;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        mOnComplete.run("FAIL");
    }
}
