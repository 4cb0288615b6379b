/*
 * Provides the profile edit form. It prefills names, phone and email from the session profile and
 * splits the stored phone into a region code, chosen in the spinner, and the local part. On Save
 * it checks whether anything changed, validates, then goes through
 * TaxiPro.showConfirmPasswordDialogue, whose callbacks call saveProfile to send a
 * SaveProfileRequest. On a successful response the session profile and stored auto-login details
 * are updated, and the parent's proceed() returns to the manage inlay. The password fields sit in
 * a container that the check box shows or hides, and saveProfile includes a password only while
 * that container is visible.
 */
package com.ralvirex.premium.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.ralvirex.premium.R;
import com.ralvirex.premium.TaxiPro;
import com.ralvirex.premium.TaxiProApp;
import com.ralvirex.premium.taxipro.model.Extensions;
import com.ralvirex.premium.taxipro.model.Validation;
import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.entities.AutoLogin;
import com.ralvirex.premium.taxipro.model.entities.Profile;
import com.ralvirex.premium.taxipro.model.requests.SaveProfileRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.view.RegionCodeAdapter;

public class MyProfileInlayEdit extends MyProfileInlay implements View.OnClickListener {

    Button mSaveProfileBtn;

    CheckBox mChangePasswordChkBox;
    View mChangePasswordContainer;
    EditText mCurrentPasswordEdt;
    EditText mNewPasswordEdt;
    EditText mConfirmPasswordEdt;
    EditText mFirstNameEdt;
    EditText mLastNameEdt;

    Spinner mAreaCode;
    EditText mPhoneNo;
    EditText mEmail;

    View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_my_profile_edit_inlay, container, false);

        mSaveProfileBtn = (Button) mRootView.findViewById(R.id.btn_profile_save_changes);
        mSaveProfileBtn.setOnClickListener(this);

        mChangePasswordChkBox = (CheckBox) mRootView.findViewById(R.id.chk_box_profile_change_password);
        mChangePasswordChkBox.setOnClickListener(this);

        mChangePasswordContainer = mRootView.findViewById(R.id.ll_profile_edit_password);

        mFirstNameEdt = (EditText) mRootView.findViewById(R.id.edt_profile_first_name);
        mLastNameEdt = (EditText) mRootView.findViewById(R.id.edt_profile_last_name);
        mCurrentPasswordEdt = (EditText) mRootView.findViewById(R.id.edt_profile_current_password);
        mNewPasswordEdt = (EditText) mRootView.findViewById(R.id.edt_profile_new_password);
        mConfirmPasswordEdt = (EditText) mRootView.findViewById(R.id.edt_profile_confirm_password);

        mFirstNameEdt.setText(TaxiProApp.getSession().PROFILE.getFirstName());
        mLastNameEdt.setText(TaxiProApp.getSession().PROFILE.getLastName());

        mAreaCode = (Spinner)mRootView.findViewById(R.id.ddlPhoneCode);
        mPhoneNo = (EditText)mRootView.findViewById(R.id.txt_profile_phone);
        mEmail = (EditText)mRootView.findViewById(R.id.txt_profile_email);
        RegionCodeAdapter adapter = new RegionCodeAdapter(getActivity(), R.layout.spinner_register_code);
        adapter.setDropDownViewResource(R.layout.spinner_register_code_dropdown);
        // Normalises the stored number before the prefix search. For example, "0123" becomes
        // "123", and "44123" becomes "+44123". A number with a leading zero loses it but does not
        // gain a "+".
        String fullTelephone = TaxiProApp.getSession().PROFILE.getPhone();

        // check for a leading zero and get rid of it
        if (fullTelephone.startsWith("0")) {
            fullTelephone = fullTelephone.substring(1);
        } else if (!fullTelephone.startsWith("+")) {
            // if there isn't a leading 0 or an international prefix, add the prefix
            fullTelephone = "+" + fullTelephone;
        }

        // loop through the possible prefixes and strip off the matching one
        // (ignore anything not in the list)
        int i = 0;
        // The first adapter entry that is a prefix of the number wins and is removed. For example,
        // with "+44" in the list, "+44123" leaves "123" and i at that entry's index. When nothing
        // matches, the loop ends with i equal to getCount().
        for (; i < adapter.getCount(); i++) {
            String value = adapter.getItem(i);
            if (fullTelephone.startsWith(value)) {
                fullTelephone = fullTelephone.substring(value.length());
                break;
            }
        }

        mAreaCode.setAdapter(adapter);
        // With no matching prefix, the placeholder at 0 asks the user for the code.
        mAreaCode.setSelection(i < adapter.getCount() ? i : 0);
        mPhoneNo.setText(fullTelephone);
        // The profile's username is what the form presents and edits as the email address.
        mEmail.setText(TaxiProApp.getSession().PROFILE.getUsername());
        return mRootView;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_profile_save_changes :
                // With no edits, Save just returns to the manage inlay without any request.
                if (hasBeenEdited()) {
                    // An invalid entry stays on screen for the user to correct.
                    if (validateEntry()) {
                        saveProfileConfirm();
                    }
                } else {
                    // navigate back to manage profile
                    getParentInstance().proceed();
                }
                break;

            case R.id.chk_box_profile_change_password:
                // Only visibility changes here. saveProfile later reads the container's
                // visibility, not the check box, to decide whether to send a password.
                boolean isChecked = mChangePasswordChkBox.isChecked();
                mChangePasswordContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;

        }
    }

    /**
     * Checks run in order and only the first failure shows a toast. Spinner position 0 counts as
     * no region code chosen. Because && binds tighter than ||, the last branch fails when the
     * local number is empty, or when it fails isValidPhoneNumber while "+44" is selected. Other
     * codes skip the format check.
     */
    private boolean validateEntry() {
        boolean value = true;
        if (!Validation.isValidEmailAddress(mEmail.getText().toString())){
            value = false;
            Toast.makeText(getActivity(), R.string.error_invalid_email, Toast.LENGTH_LONG).show();
        }
        else if(mAreaCode.getSelectedItemPosition() == 0)
        {
            value = false;
            Toast.makeText(getActivity(), R.string.error_invalid_phone_number, Toast.LENGTH_LONG).show();
        } else if (!Validation.isValidPhoneNumber(mPhoneNo.getText().toString()) && mAreaCode.getSelectedItem().equals("+44") || mPhoneNo.getText().toString().equals("")) {
            value = false;
            Toast.makeText(getActivity(), R.string.error_invalid_phone_number, Toast.LENGTH_LONG).show();
        }
        return value;

    }

    /**
     * True when the name, email or phone differs from the session profile while the check box is
     * unticked, or when any password field holds text. The name is compared as first + " " + last
     * against getFullName(), and the phone as spinner code plus local part. For example, "+44" and
     * "123" match a stored "+44123". With the box ticked and all password fields empty, this
     * returns false even if other fields changed.
     */
    private boolean hasBeenEdited(){
        String firstName = mFirstNameEdt.getText().toString();
        String lastName = mLastNameEdt.getText().toString();
        String fullname = firstName + " " + lastName;
        String email = mEmail.getText().toString();
        String phone = mAreaCode.getSelectedItem().toString() + mPhoneNo.getText().toString();

        Profile profile = TaxiProApp.getSession().PROFILE;

        return  (
                    (!fullname.equals(profile.getFullName()) ||
                     !email.equals(profile.getUsername()) ||
                     !phone.equals(profile.getPhone())
                    )
                && !mChangePasswordChkBox.isChecked()
                )
                || (
                    !mCurrentPasswordEdt.getText().toString().isEmpty() ||
                    !mNewPasswordEdt.getText().toString().isEmpty() ||
                    !mConfirmPasswordEdt.getText().toString().isEmpty()
                );
    }

    private void confirmProfileChanges(){
        //Show a confirmation dialog
        AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CustomAlertDialogTheme)).create();
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                saveProfileConfirm();
                getParentInstance().proceed();
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }

        });
        dialog.setMessage(getString(R.string.warning_save_profile_changes));
        dialog.show();
    }

    /**
     * The two Runnables and the Action are handed to TaxiPro.showConfirmPasswordDialogue. The
     * Action forwards its string to saveProfile, and the success Runnable calls saveProfile with
     * an empty string.
     */
    private void saveProfileConfirm() {
        TaxiPro.showConfirmPasswordDialogue(onConfirmPasswordSuccess, onConfirmPasswordFail, new Action<String>() {

            @Override
            public void run(String value) {
                saveProfile(value);
            }
        });


    }

    private Runnable onConfirmPasswordSuccess = new Runnable() {

        @Override
        public void run() {
        saveProfile("");
        }
    };


    private Runnable onConfirmPasswordFail = new Runnable() {

        @Override
        public void run() {
        }
    };

    /**
     * Reads every field again at save time, checks the names and passwords, builds the request,
     * and applies the changes to the session only in the response callback.
     */
    private void saveProfile(String encryptedPassword) {
        final String firstName = mFirstNameEdt.getText().toString();
        final String lastName = mLastNameEdt.getText().toString();
        String fullname = firstName + " " + lastName;
        final String email = mEmail.getText().toString();
        final String phone = mAreaCode.getSelectedItem().toString() + mPhoneNo.getText().toString();

        // Both names are required; returning here sends nothing and leaves the form as it is.
        if(firstName.isEmpty() || lastName.isEmpty()){
            TaxiPro.showAlert(getString(R.string.all_fields_are_mandatory));
            return;
        }

        final String currentPassword = mCurrentPasswordEdt.getText().toString();
        final String newPassword = mNewPasswordEdt.getText().toString();
        String confirmPassword = mConfirmPasswordEdt.getText().toString();

        // The MD5 hash is computed even for an empty new password. It is put in the request only
        // inside the visible-container branch below.
        final String encryptedNewPassword = Extensions.getMD5String(newPassword);
        SaveProfileRequest request = new SaveProfileRequest();
        final Profile profile = TaxiProApp.getSession().PROFILE;

        // compile changed details
        if (mChangePasswordContainer.getVisibility() == View.VISIBLE){
            // A filled current password with an empty new one is rejected.
            if(newPassword.isEmpty() && !currentPassword.isEmpty()){
                TaxiPro.showAlert(getString(R.string.error_invalid_password));
                return;
            }
            // The confirmation must equal the new password, but only while its field is visible.
            if(mConfirmPasswordEdt.getVisibility() == View.VISIBLE && !newPassword.equals(confirmPassword)){
                TaxiPro.showAlert(getString(R.string.error_invalid_password_match));
                return;
            }

            // update password if requested; the session takes it once the server accepts it
            request.setPassword(encryptedNewPassword);
            request.setClearPassword(newPassword);

        }

        // Name, email and phone are sent on every save, changed or not.
        request.setFullName(fullname);
        request.setUserName(email);
        request.setTelephone(phone);

        // The progress dialog is dismissed first in the callback, whatever the response, so it
        // cannot outlive the request.
        TaxiPro.showProgressDialog(false);
        TaxiProApp.getCommunicator().makeRequest(request, new Action<BaseResponse>() {

            @Override
            public void run(BaseResponse value) {
                TaxiPro.dismissProgressDialog();
                // The new password hash reaches the stored auto-login and the profile only when
                // auto-login details exist and a new password was typed.
                if (value != null && value.isSuccess()) {
                    AutoLogin autoLogin = TaxiProApp.getLoginDetails(getActivity());
                    if (autoLogin != null){
                        if (!newPassword.isEmpty()){
                            autoLogin.setPassword(encryptedNewPassword);
                            profile.setPassword(encryptedNewPassword);
                        }
                    }

                    // When a successful response carries messages, the first one is shown and the
                    // email is not applied locally. Otherwise the email becomes the username in
                    // both auto-login and profile.
                    if (value.getResult().getInfo().getMessages() != null && value.getResult().getInfo().getMessages().size() > 0) {
                        Toast.makeText(getActivity(), value.getResult().getInfo().getMessages().get(0).getDetails(), Toast.LENGTH_LONG).show();
                    } else {
                        if (autoLogin != null) {
                            autoLogin.setUserName(email);
                        }
                        profile.setUsername(email);
                    }

                    // Phone and names are applied on every success, then the login details are
                    // stored and proceed() switches back. There, displayProfile() shows the new
                    // values.
                    profile.setPhone(phone);
                    profile.setFirstName(firstName);
                    profile.setLastName(lastName);
                    TaxiProApp.storeLoginDetails(getActivity(), autoLogin);
                    getParentInstance().proceed();
                }
                else if (value != null && value.getResult().getInfo().getMessages() != null && value.getResult().getInfo().getMessages().size() > 0) {
                    Toast.makeText(getActivity(), value.getResult().getInfo().getMessages().get(0).getDetails(), Toast.LENGTH_LONG).show();
                }

            }
        });
    }
}
