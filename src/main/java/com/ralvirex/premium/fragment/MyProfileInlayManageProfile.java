/*
 * Inflates the manage view and wires its edit button to onClick. It holds no state of its own and
 * relies on MyProfileFragment having set the parent before the button can be pressed.
 */
package com.ralvirex.premium.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvirex.premium.R;

/**
 * The view MyProfileFragment shows first, under the profile details; its button moves on to
 * MyProfileInlayEdit.
 */
public class MyProfileInlayManageProfile extends MyProfileInlay implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_profile_manage_inlay, container, false);
        rootView.findViewById(R.id.btn_profile_edit).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // The parent decides what proceed shows next.
        getParentInstance().proceed();
    }
}
