/*
 * Builds one input whose prompt and keyboard depend on the security-check setting, checks it in
 * onClick and hands the result to the Action set through setOnComplete. That Action has to be set
 * before the dialog can be clicked or cancelled, since onClick and onCancel call it without a null
 * check. On success the dialog dismisses itself; a failed check leaves it open with a toast so the
 * user can try again.
 */
package com.ralvirex.premium.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvirex.premium.R;
import com.ralvirex.premium.TaxiProApp;
import com.ralvirex.premium.taxipro.model.Config;
import com.ralvirex.premium.taxipro.model.Extensions;
import com.ralvirex.premium.taxipro.model.entities.Action;

/**
 * The security dialog that TaxiPro.showAuthorisationDialogue shows before a card booking. With
 * the CV2 security check it asks for the card's CV2 and reports it. Otherwise it asks for the
 * user's password and, once it matches, reports the hashed password, as ConfirmPasswordFragment
 * does. Cancelling reports "fail".
 */
public class AuthorisationFragment extends DialogFragment implements View.OnClickListener {
    private Action<String> mOnComplete;
    private EditText mInput;
    private boolean mAskCv2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_authorisation, container, false);

        // Read once per view creation; onClick uses this saved flag, so both methods follow the
        // same mode.
        mAskCv2 = TaxiProApp.getConfig().CREDIT_CARD_SECURITY_CHECK == Config.CreditCardSecurityCheck.CV2;

        TextView prompt = (TextView) rootView.findViewById(R.id.lblAuthorisationPrompt);
        mInput = (EditText) rootView.findViewById(R.id.txtAuthorisation);
        if (mAskCv2) {
            prompt.setText(R.string.authorisation_cv2_prompt);
            mInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        } else {
            prompt.setText(R.string.authorisation_password_prompt);
            mInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        rootView.findViewById(R.id.btnAuthorisationOk).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Not trimmed, so a space counts as input and fails the CV2 pattern or the password check.
        String value = mInput.getText().toString();

        if (value.equals("")) {
            Toast.makeText(getActivity(), R.string.all_fields_are_mandatory, Toast.LENGTH_LONG).show();
        } else if (mAskCv2) {
            // A CV2 has three digits, or four on AMEX cards.
            if (!value.matches("\\d{3,4}")) {
                Toast.makeText(getActivity(), R.string.error_invalid_cv2, Toast.LENGTH_LONG).show();
            } else {
                // The CV2 is passed on as typed, unhashed.
                mOnComplete.run(value);
                dismiss();
            }
        } else if (!TaxiProApp.checkPassword(value)) {
            Toast.makeText(getActivity(), R.string.error_incorrect_password, Toast.LENGTH_LONG).show();
        } else {
            // Only the password path hashes its value; the CV2 path above passes the digits
            // through.
            mOnComplete.run(Extensions.getMD5String(value));
            dismiss();
        }
    }

    public void setOnComplete(Action<String> onComplete) {
        mOnComplete = onComplete;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling reports the fixed string "fail" through the same Action, so the receiver has
        // to tell it apart from a CV2 or hash.
        mOnComplete.run("fail");
    }
}
