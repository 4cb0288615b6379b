/*
 * Shows the signed-in user's names, phone and email from the session profile, and hosts a child
 * "inlay" fragment that switches between a manage view and an edit view. The mState field records
 * which inlay is showing. proceed() swaps to the other inlay and hands this fragment to it through
 * setParentInstance, so the inlay can call back. handleBackButton either pops the edit inlay or
 * leaves the screen. Each swap is a child-fragment transaction with slide animations, run in
 * reverse when returning to the manage inlay.
 */
package com.ralvirex.premium.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvirex.premium.R;
import com.ralvirex.premium.TaxiPro;
import com.ralvirex.premium.TaxiProApp;

public class MyProfileFragment extends OverlayFragment {

    /***********************************************************************************************
     * View attributes
     */
    TextView mFirstNameTv;
    TextView mLastNameTv;
    TextView mPhoneNoTv;
    TextView mEmailTv;

    /**
     * Child fragment manager: every inlay transaction and back-stack pop goes through it, not
     * through the activity's manager.
     */
    private FragmentManager mFragmentManager;
    private MyProfileInlay mInlayFrg;

    /***********************************************************************************************
     * State variables
     */
    private MyProfileState mState;

    private enum MyProfileState {
        MANAGE,
        EDIT
    }

    /***********************************************************************************************
     * Animation attributes
     */
    private static final int[] swap_anim = new int[] {R.anim.extra_slide_left, R.anim.extra_push_left,
            R.anim.extra_push_right, R.anim.extra_slide_right};
    private static final int[] swap_reverse_anim = new int[] {R.anim.extra_push_right, R.anim.extra_slide_right,
            R.anim.extra_slide_left, R.anim.extra_push_left};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_my_profile, container, false);

        mFirstNameTv = (TextView) rootView.findViewById(R.id.lbl_profile_first_name);
        mLastNameTv = (TextView) rootView.findViewById(R.id.lbl_profile_last_name);
        mPhoneNoTv = (TextView) rootView.findViewById(R.id.lbl_profile_user_phone_no);
        mEmailTv = (TextView) rootView.findViewById(R.id.lbl_profile_user_email);

        // The header labels are filled before any inlay is attached, so they show session data as
        // soon as the view exists.
        displayProfile();

        // Starts in MANAGE. Even this first transaction goes onto the child back stack, as every
        // call to changeInlayFragment does.
        mState = MyProfileState.MANAGE;
        mFragmentManager = getChildFragmentManager();
        mInlayFrg = new MyProfileInlayManageProfile();
        changeInlayFragment(swap_anim);

        return rootView;
    }

    private void displayProfile() {
        mFirstNameTv.setText(TaxiProApp.getSession().PROFILE.getFirstName());
        mLastNameTv.setText(TaxiProApp.getSession().PROFILE.getLastName());
        String phone = TaxiProApp.getSession().PROFILE.getPhone();
        // Adds a "+" only when the stored number lacks one. For example, "44123" is shown as
        // "+44123", while "+44123" is shown unchanged.
        mPhoneNoTv.setText((phone.startsWith("+") ? "" : "+") + TaxiProApp.getSession().PROFILE.getPhone());
        mEmailTv.setText(TaxiProApp.getSession().PROFILE.getUsername());
    }

    /**
     * The parent reference is set before the transaction, so the new inlay can already reach
     * proceed() once it is attached. Each replace is added to the back stack under "My Profile",
     * which is what lets popBackStack() in handleBackButton restore the previous inlay.
     */
    private void changeInlayFragment(int[] anim) {
        // inject self into the inlay
        mInlayFrg.setParentInstance(this);

        // replace the inlay
        mFragmentManager
                .beginTransaction()
                .setCustomAnimations(anim[0], anim[1], anim[2], anim[3])
                .addToBackStack("My Profile")
                .replace(R.id.frg_profile_edit_inlay, mInlayFrg).commit();
    }

    /**
     * Called back by the inlays. In the edit inlay, this happens after a successful save or when
     * Save is pressed with nothing edited. It toggles between the two states, creating a fresh
     * inlay each time.
     */
    protected void proceed() {
        switch (mState) {
            case MANAGE:
                mInlayFrg = new MyProfileInlayEdit();
                mState = MyProfileState.EDIT;
                changeInlayFragment(swap_anim);
                break;

            case EDIT:
                // These two labels are set again by displayProfile() at the end of the method,
                // which re-reads all four fields from the session profile.
                mFirstNameTv.setText(TaxiProApp.getSession().PROFILE.getFirstName());
                mLastNameTv.setText(TaxiProApp.getSession().PROFILE.getLastName());
                mInlayFrg = new MyProfileInlayManageProfile();
                mState = MyProfileState.MANAGE;
                changeInlayFragment(swap_reverse_anim);
                break;
        }
        // Runs after every switch, so values written to the session profile by the edit inlay
        // before it calls proceed() appear in the header.
        displayProfile();
    }

    public void handleBackButton() {
        switch (mState) {
            case MANAGE:
                exitMyProfile();
                break;

            case EDIT:
                // Pops only the topmost child transaction, which brings back the manage inlay
                // without creating a new one.
                mFragmentManager.popBackStack();
                mState = MyProfileState.MANAGE;
                break;
        }
    }

    private void exitMyProfile() {

        // Pops the activity-level back stack first and then asks the host to show its main screen.
        // The cast in getTaxiProActivity requires the host activity to be a TaxiPro.
        getActivity().getSupportFragmentManager().popBackStack();
        getTaxiProActivity().showMainScreen();
    }

    /**
     * Always leaves the profile screen, whatever mState is, unlike handleBackButton.
     */
    @Override
    public void goBack() {
        exitMyProfile();
    }

    private TaxiPro getTaxiProActivity() {
        return (TaxiPro) getActivity();
    }
}
